/*
 * States the debugger can be in, from loading through error.
 */
package com.moengage.sdk.debugger.internal.model

internal enum class DebuggerStatus { LOADING, ENABLED, DISABLED, ERROR }
