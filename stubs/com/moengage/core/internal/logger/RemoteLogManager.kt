// Stand-in for the core SDK's remote logging, which no registry serves. Uploading the logs is a
// server's work, so this only records, per instance id, that remote logging is on and for which
// source.
package com.moengage.core.internal.logger

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.logging.RemoteLogSource
import java.util.concurrent.ConcurrentHashMap

object RemoteLogManager {

    val activeLoggers: MutableMap<String, RemoteLogSource> = ConcurrentHashMap()

    fun setupLogger(context: Context, sdkInstance: SdkInstance, source: RemoteLogSource) {
        activeLoggers[sdkInstance.instanceMeta.instanceId] = source
    }

    fun disableLogger(context: Context, sdkInstance: SdkInstance) {
        activeLoggers.remove(sdkInstance.instanceMeta.instanceId)
    }
}
