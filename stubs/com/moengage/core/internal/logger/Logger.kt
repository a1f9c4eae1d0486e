// Stand-in for the core SDK's logger, which no registry serves: writes to android.util.Log.
package com.moengage.core.internal.logger

import android.util.Log

class Logger {

    fun log(logLevel: Int = 5, throwable: Throwable? = null, message: () -> String) =
        print(logLevel, throwable, message)

    companion object {

        /**
         * Levels run from 1 (error) to 5 (verbose), as in [LOG_LEVEL_TO_TYPE_MAPPING].
         */
        fun print(logLevel: Int = 5, throwable: Throwable? = null, message: () -> String) {
            val text = if (throwable == null) message() else "${message()}\n${Log.getStackTraceString(throwable)}"
            Log.println(Log.ASSERT - logLevel, "MoEngage", text)
        }
    }
}
