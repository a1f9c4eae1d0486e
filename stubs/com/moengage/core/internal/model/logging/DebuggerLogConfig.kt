// Stand-in for the core SDK's debugger config, which no registry serves.
package com.moengage.core.internal.model.logging

data class DebuggerLogConfig(val logLevel: Int, val isLoggingEnabled: Boolean, val expiryTime: Long) {

    companion object {

        /**
         * Logging off, with no level and no expiry time.
         */
        fun defaultConfig() = DebuggerLogConfig(-1, false, -1L)
    }
}
