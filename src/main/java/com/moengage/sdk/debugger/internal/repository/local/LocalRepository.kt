/*
 * Declares the operations the debugger needs: reading user identifiers and the saved log config,
 * storing or clearing the session id, and switching remote logging on or off.
 */
package com.moengage.sdk.debugger.internal.repository.local

import com.moengage.core.internal.model.logging.DebuggerLogConfig

internal interface LocalRepository {

    fun getUserUniqueId(): String?

    fun getCurrentUserId(): String

    fun getDebuggerLogConfig(): DebuggerLogConfig

    fun storeDebuggerLogConfig(debuggerLogConfig: DebuggerLogConfig)

    fun enableDebuggerLogs()

    fun disableDebuggerLogs()

    fun storeDebuggerSessionId(sessionId: String)

    fun removeDebuggerSessionId()
}
