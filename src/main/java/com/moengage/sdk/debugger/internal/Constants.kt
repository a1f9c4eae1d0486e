package com.moengage.sdk.debugger.internal

internal const val MODULE_TAG = "SDKDebugger_2.0.0"

/**
 * Time for which SDK Debugger should run once enabled. Equal to 2 Hours
 */
const val MAXIMUM_DEBUGGER_TIME_MILLIS = 2 * 60 * 60 * 1000L

/**
 * Extras key that getInstanceFromDeepLink reads the workspace id from.
 */
internal const val BUNDLE_EXTRA_WORKSPACE_ID = "appId"

internal const val BUNDLE_EXTRA_LOG_LEVEL = "logLevel"
