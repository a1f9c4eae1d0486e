/*
 * Helpers for the debugger that resolve an SDK instance from deep-link extras and turn its
 * environment and time zone offset into display strings. They also format a DebuggerInfo as plain
 * text, which shareText hands to a share intent.
 */
package com.moengage.sdk.debugger.internal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.model.environment.MoEngageEnvironment
import com.moengage.sdk.debugger.internal.model.DebuggerInfo
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

private const val TAG = "${MODULE_TAG}_Utils"

@Throws(UnsupportedOperationException::class)
internal fun getInstanceFromDeepLink(extras: Bundle?): SdkInstance? {
    // With no extras or no workspace id, the function returns null and does not throw.
    val workspaceId = extras?.getString(BUNDLE_EXTRA_WORKSPACE_ID) ?: run {
        Logger.print { "$TAG getInstanceFromDeepLink() : Workspace id not present in extras." }
        return null
    }
    // A trailing "_DEBUG" is cut at its first occurrence: "ABC_DEBUG" gives "ABC", and
    // "A_DEBUG_DEBUG" gives "A".
    val baseInstanceId = if (workspaceId.endsWith("_DEBUG")) {
        workspaceId.substring(0, workspaceId.indexOf("_DEBUG"))
    } else {
        workspaceId
    }
    val sdkInstance = SdkInstanceManager.getInstanceForAppId(baseInstanceId) ?: run {
        Logger.print { "$TAG getInstanceFromDeepLink() : Instance not found." }
        return null
    }

    // A "_DEBUG" id must map to a test-environment instance, and any other id to a non-test one. A
    // mismatch either way throws instead of returning the instance.
    if (workspaceId.endsWith("_DEBUG") &&
            !sdkInstance.instanceMeta.isTestEnvironment) {
        throw UnsupportedOperationException(
                "Live Environment Integration cannot be verified in Debug Build")
    }
    if (!workspaceId.endsWith("_DEBUG") &&
                sdkInstance.instanceMeta.isTestEnvironment) {
            throw UnsupportedOperationException(
                    "Test Environment Integration cannot be verified in Release Build")
        }
    return sdkInstance
}

/**
 * DEFAULT resolves to TEST for a debug build and to LIVE otherwise. Any other environment passes
 * through unchanged, and the result is the enum's toString().
 */
internal fun getEnvironmentString(
    isDebugBuild: Boolean, environment: MoEngageEnvironment
) = (if (environment == MoEngageEnvironment.DEFAULT) {
    if (isDebugBuild) {
        MoEngageEnvironment.TEST
    } else {
        MoEngageEnvironment.LIVE
    }
} else {
    environment
}).toString()

/**
 * Any Throwable is logged and swallowed, so callers get Unit whether or not sharing worked.
 */
internal fun shareText(activity: Activity, debuggerInfo: DebuggerInfo) = try {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_SUBJECT, debuggerInfo.subject)
    intent.putExtra(Intent.EXTRA_TEXT, getDebuggerInfo(debuggerInfo))
    // If no activity can handle ACTION_SEND with text/plain, nothing is started and nothing is
    // reported.
    if (intent.resolveActivity(activity.packageManager) != null) {
        activity.startActivity(intent)
    } else Unit
} catch (t: Throwable) {
    Logger.print(1, t) { "$TAG shareText(): " }
}


/**
 * trimIndent removes the common leading whitespace, so each field sits on its own line with no
 * indent.
 */
internal fun getDebuggerInfo(debuggerInfo: DebuggerInfo) = """
        Status: ${debuggerInfo.debuggerStatus}
        Log Level: ${debuggerInfo.logLevel}
        Start Time: ${debuggerInfo.startTime}
        End Time: ${debuggerInfo.endTime}
        Time Zone: ${debuggerInfo.timeZone}
        Workspace Id: ${debuggerInfo.workspaceId}
        SDK Environment: ${debuggerInfo.environment}
        Device Id: ${debuggerInfo.deviceId}
        Unique Id: ${debuggerInfo.uniqueId}
    """.trimIndent()

internal fun getOffSetString(timeZone: TimeZone, currentMillis: Long): String {
        val offset = timeZone.getOffset(currentMillis)
        // Integer division truncates toward zero, and abs drops the sign. For an offset of
        // -19800000 ms, hours are -5 and minutes are -330 % 60 = -30, giving "UTC -05:30". For 0,
        // the result is "UTC +00:00".
        return "UTC ${if (offset >= 0) "+" else "-"}${String.format(
            Locale.ENGLISH,
            "%02.0f:%02.0f",
            abs((offset/(60 * 60 * 1000)).toDouble()),
            abs(((offset / (60 * 1000)) % 60).toDouble())
        )}"

}
