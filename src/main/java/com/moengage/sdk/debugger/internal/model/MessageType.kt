/*
 * Two ways a message can be shown: toast or embedded.
 */
package com.moengage.sdk.debugger.internal.model

internal enum class MessageType { TOAST, EMBEDDED }
