/*
 * Backs LocalRepository with the core SDK for one Context and SdkInstance. Identifiers, the
 * debugger log config and the session id go through CoreInternalHelper, while enabling and
 * disabling logs go to RemoteLogManager. Every method passes the same context and instance pair
 * given at construction.
 */
package com.moengage.sdk.debugger.internal.repository.local

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.logger.RemoteLogManager
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.logging.DebuggerLogConfig
import com.moengage.core.internal.model.logging.RemoteLogSource

internal class LocalRepositoryImpl(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : LocalRepository {

    override fun getUserUniqueId(): String? {
        // Nullable, unlike getCurrentUserId, and returned as is without a fallback.
        return CoreInternalHelper.getUserUniqueId(context, sdkInstance)
    }

    override fun getCurrentUserId(): String {
        return CoreInternalHelper.getCurrentUserId(context, sdkInstance)
    }

    override fun getDebuggerLogConfig(): DebuggerLogConfig {
        return CoreInternalHelper.getDebuggerLogConfig(context, sdkInstance)
    }

    override fun storeDebuggerLogConfig(debuggerLogConfig: DebuggerLogConfig) {
        CoreInternalHelper.storeDebuggerLogConfig(context, sdkInstance, debuggerLogConfig)
    }

    override fun enableDebuggerLogs() {
        // Starts remote logging tagged with the SDK_DEBUGGER source. It does not store a config,
        // so DebuggerViewModel stores one separately before calling it.
        RemoteLogManager.setupLogger(context, sdkInstance, RemoteLogSource.SDK_DEBUGGER)
    }

    override fun disableDebuggerLogs() {
        // Only stops the logger; the stored config and session id are cleared by separate calls.
        RemoteLogManager.disableLogger(context, sdkInstance)
    }

    override fun storeDebuggerSessionId(sessionId: String) {
        CoreInternalHelper.storeDebuggerSessionId(context, sdkInstance, sessionId)
    }

    override fun removeDebuggerSessionId() {
        CoreInternalHelper.removeDebuggerSessionId(context, sdkInstance)
    }
}
