// Stand-in for the core SDK's storage helper, which no registry serves: keeps each instance's
// debugger config, debugger session id, device id and user unique id in SharedPreferences.
package com.moengage.core.internal

import android.content.Context
import android.content.SharedPreferences
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.logging.DebuggerLogConfig
import java.util.UUID

internal const val KEY_DEBUGGER_LOG_LEVEL = "debugger_log_level"
internal const val KEY_DEBUGGER_LOGGING_ENABLED = "debugger_logging_enabled"
internal const val KEY_DEBUGGER_EXPIRY_TIME = "debugger_expiry_time"
internal const val KEY_DEBUGGER_SESSION_ID = "debugger_session_id"
internal const val KEY_DEVICE_ID = "device_id"
internal const val KEY_USER_UNIQUE_ID = "user_unique_id"

object CoreInternalHelper {

    internal fun preferences(context: Context, sdkInstance: SdkInstance): SharedPreferences =
        context.getSharedPreferences(
            "moe_core_${sdkInstance.instanceMeta.instanceId}",
            Context.MODE_PRIVATE
        )

    fun getDebuggerLogConfig(context: Context, sdkInstance: SdkInstance): DebuggerLogConfig {
        val preferences = preferences(context, sdkInstance)
        val default = DebuggerLogConfig.defaultConfig()
        return DebuggerLogConfig(
            preferences.getInt(KEY_DEBUGGER_LOG_LEVEL, default.logLevel),
            preferences.getBoolean(KEY_DEBUGGER_LOGGING_ENABLED, default.isLoggingEnabled),
            preferences.getLong(KEY_DEBUGGER_EXPIRY_TIME, default.expiryTime)
        )
    }

    fun storeDebuggerLogConfig(context: Context, sdkInstance: SdkInstance, config: DebuggerLogConfig) {
        preferences(context, sdkInstance).edit()
            .putInt(KEY_DEBUGGER_LOG_LEVEL, config.logLevel)
            .putBoolean(KEY_DEBUGGER_LOGGING_ENABLED, config.isLoggingEnabled)
            .putLong(KEY_DEBUGGER_EXPIRY_TIME, config.expiryTime)
            .apply()
    }

    fun storeDebuggerSessionId(context: Context, sdkInstance: SdkInstance, sessionId: String) {
        preferences(context, sdkInstance).edit().putString(KEY_DEBUGGER_SESSION_ID, sessionId).apply()
    }

    fun removeDebuggerSessionId(context: Context, sdkInstance: SdkInstance) {
        preferences(context, sdkInstance).edit().remove(KEY_DEBUGGER_SESSION_ID).apply()
    }

    /**
     * The device id: made on the first call and kept.
     */
    @Synchronized
    fun getCurrentUserId(context: Context, sdkInstance: SdkInstance): String {
        val preferences = preferences(context, sdkInstance)
        return preferences.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(KEY_DEVICE_ID, it).apply()
            }
    }

    /**
     * Null until the app sets the user's unique id.
     */
    fun getUserUniqueId(context: Context, sdkInstance: SdkInstance): String? =
        preferences(context, sdkInstance).getString(KEY_USER_UNIQUE_ID, null)
}
