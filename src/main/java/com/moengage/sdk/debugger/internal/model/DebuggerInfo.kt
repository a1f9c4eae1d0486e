/*
 * Holds the values for one debugger summary, all as display strings except the status.
 */
package com.moengage.sdk.debugger.internal.model

internal data class DebuggerInfo(
        val subject: String,
        val debuggerStatus: DebuggerStatus,
        val logLevel: String,
        val startTime: String,
        val endTime: String,
        val workspaceId: String,
        val environment: String,
        val deviceId: String,
        val uniqueId: String,
        val timeZone: String
)
