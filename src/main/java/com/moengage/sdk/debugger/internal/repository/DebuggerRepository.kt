/*
 * Implements LocalRepository by forwarding every call unchanged to the injected LocalRepository,
 * adding no caching, checks or threading of its own. DebuggerViewModel calls it only from tasks
 * submitted to the SDK task handler.
 */
package com.moengage.sdk.debugger.internal.repository

import com.moengage.core.internal.model.logging.DebuggerLogConfig
import com.moengage.sdk.debugger.internal.repository.local.LocalRepository

/**
 * Any behaviour added to a method here applies to all debugger reads and writes made by
 * DebuggerViewModel.
 */
internal class DebuggerRepository(
    private val localRepository: LocalRepository
) : LocalRepository {

    override fun disableDebuggerLogs() {
        localRepository.disableDebuggerLogs()
    }

    override fun enableDebuggerLogs() {
        localRepository.enableDebuggerLogs()
    }

    override fun getCurrentUserId(): String {
        return localRepository.getCurrentUserId()
    }

    override fun getDebuggerLogConfig(): DebuggerLogConfig {
        return localRepository.getDebuggerLogConfig()
    }

    override fun getUserUniqueId(): String? {
        return localRepository.getUserUniqueId()
    }

    override fun removeDebuggerSessionId() {
        localRepository.removeDebuggerSessionId()
    }

    override fun storeDebuggerLogConfig(debuggerLogConfig: DebuggerLogConfig) {
        localRepository.storeDebuggerLogConfig(debuggerLogConfig)
    }

    override fun storeDebuggerSessionId(sessionId: String) {
        localRepository.storeDebuggerSessionId(sessionId)
    }
}
