/*
 * Holds the debugger screen's state as LiveData (status, current log config, device id and user
 * unique id) and drives DebuggerRepository to turn debugger logging on, turn it off or extend it.
 * Each operation runs as a runnable on the SDK task handler and publishes results with postValue,
 * so observers see updates asynchronously. On creation it loads the saved config, and if that
 * config is not active at the current time it queues enabling at defaultLogLevel. Exceptions are
 * caught and logged, leaving the LiveData at earlier values, so status can stay LOADING.
 */
package com.moengage.sdk.debugger.internal.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.moengage.core.internal.logger.isDebuggerLoggingEnabled
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.logging.DebuggerLogConfig
import com.moengage.core.internal.utils.currentMillis
import com.moengage.sdk.debugger.internal.MAXIMUM_DEBUGGER_TIME_MILLIS
import com.moengage.sdk.debugger.internal.MODULE_TAG
import com.moengage.sdk.debugger.internal.model.DebuggerStatus
import com.moengage.sdk.debugger.internal.repository.DebuggerRepository
import java.util.UUID

internal class DebuggerViewModel(
    private val defaultLogLevel: Int,
    private val sdkInstance: SdkInstance,
    private val repository: DebuggerRepository
) : ViewModel() {

    private val tag = "${MODULE_TAG}_DebuggerViewModel"

    /**
     * Starts at LOADING until init() or an enable task posts ENABLED, or a disable task posts
     * DISABLED.
     */
    private val _debuggerStatus = MutableLiveData<DebuggerStatus>(DebuggerStatus.LOADING)

    /**
     * Has no initial value, so its value is null until the first post.
     */
    private val _debuggerLogConfig: MutableLiveData<DebuggerLogConfig> = MutableLiveData()

    private val _deviceId: MutableLiveData<String> = MutableLiveData()

    /**
     * May hold null, because getUserUniqueId returns String? and its result is posted as is.
     */
    private val _userId: MutableLiveData<String> = MutableLiveData()

    init {
        init()
    }

    private fun init() {
        sdkInstance.taskHandler.submitRunnable {
            try {
                sdkInstance.logger.log { "$tag init(): " }
                val savedDebuggerLogConfig = repository.getDebuggerLogConfig()
                val isDebuggerLoggingEnabled =
                    isDebuggerLoggingEnabled(savedDebuggerLogConfig, currentMillis())
                // When the saved config is inactive, enabling is queued as a separate task, which
                // later posts ENABLED and a fresh config itself.
                if (isDebuggerLoggingEnabled) {
                    _debuggerStatus.postValue(DebuggerStatus.ENABLED)
                } else {
                    enableDebuggerLogs(defaultLogLevel)
                }
                // The saved, possibly expired config is posted here even when enabling was queued
                // above; the enable task posts its own config when it runs.
                _debuggerLogConfig.postValue(savedDebuggerLogConfig)
                _deviceId.postValue(repository.getCurrentUserId())
                _userId.postValue(repository.getUserUniqueId())
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag init(): " }
            }
        }
    }

    /**
     * Persists a new session id and an enabled config at logLevel, starts remote logging, then
     * publishes the config and ENABLED.
     */
    fun enableDebuggerLogs(logLevel: Int) {
        sdkInstance.taskHandler.submitRunnable {
            try {
                sdkInstance.logger.log { "$tag enableDebuggerLogs(): logLevel = $logLevel" }
                // Debugger logging expires two hours from now.
                val debuggerConfig = DebuggerLogConfig(
                    logLevel,
                    true,
                    currentMillis() + MAXIMUM_DEBUGGER_TIME_MILLIS
                )
                // Each enable stores a new session id, so a previous session is not reused.
                repository.storeDebuggerSessionId(sessionId = generateSdkDebuggerSessionId())
                repository.storeDebuggerLogConfig(debuggerConfig)
                repository.enableDebuggerLogs()
                _debuggerLogConfig.postValue(debuggerConfig)
                _debuggerStatus.postValue(DebuggerStatus.ENABLED)
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag enableDebuggerLogs(): " }
            }
        }
    }

    /**
     * Stops the logger, stores the default config, deletes the session id, then publishes that
     * config and DISABLED.
     */
    fun disableDebuggerLogs() {
        sdkInstance.taskHandler.submitRunnable {
            try {
                sdkInstance.logger.log { "$tag disableDebuggerLogs(): " }
                // Observers receive the default config rather than the last active one, and it is
                // stored, so that a saved config no longer counts as enabled.
                val debuggerConfig = DebuggerLogConfig.defaultConfig()
                repository.disableDebuggerLogs()
                repository.storeDebuggerLogConfig(debuggerConfig)
                repository.removeDebuggerSessionId()
                _debuggerLogConfig.postValue(debuggerConfig)
                _debuggerStatus.postValue(DebuggerStatus.DISABLED)
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag disableDebuggerLogs(): " }
            }
        }
    }

    /**
     * Status and remote logger are left as they are; only the published config, the stored config
     * and the session id change.
     */
    fun updateDebuggerExpiry(logLevel: Int) {
        sdkInstance.taskHandler.submitRunnable {
            try {
                sdkInstance.logger.log { "$tag updateDebuggerExpiry(): " }
                // Extend debugger logging by two hours from now.
                val expiryTime = currentMillis() + MAXIMUM_DEBUGGER_TIME_MILLIS
                _debuggerLogConfig.postValue(
                    DebuggerLogConfig(
                        logLevel,
                        true,
                        expiryTime
                    )
                )
                _debuggerLogConfig.value?.let {
                    repository.storeDebuggerLogConfig(
                        DebuggerLogConfig(
                            logLevel,
                            true,
                            expiryTime
                        )
                    )
                    repository.storeDebuggerSessionId(sessionId = generateSdkDebuggerSessionId())
                }
            } catch (t: Throwable) {
                sdkInstance.logger.log(1, t) { "$tag updateDebuggerExpiry(): " }
            }
        }
    }

    /**
     * Returns the mutable field typed as read-only LiveData, so only this class's tasks post to
     * it.
     */
    fun getDebuggerLogConfig(): LiveData<DebuggerLogConfig> {
        return _debuggerLogConfig
    }

    fun getDebuggerStatus(): LiveData<DebuggerStatus> {
        return _debuggerStatus
    }

    fun getDeviceId(): LiveData<String> {
        return _deviceId
    }

    fun getUniqueId(): LiveData<String> {
        return _userId
    }

    /**
     * Joins the current time in milliseconds and a random UUID with a hyphen, so two ids made in
     * the same millisecond still differ.
     */
    private fun generateSdkDebuggerSessionId(): String {
        return "${currentMillis()}-${UUID.randomUUID()}"
    }
}
