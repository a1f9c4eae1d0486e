/*
 * Reports the sdk-debugger module to the core SDK as one ModuleInfo entry carrying this build's
 * debugger version and a true flag.
 */
package com.moengage.sdk.debugger.internal

import androidx.annotation.Keep
import com.moengage.core.internal.debugger.SDKDebuggerHandler
import com.moengage.core.internal.model.ModuleInfo
import com.moengage.sdk.debugger.BuildConfig

@Keep
internal class SDKDebuggerHandlerImpl : SDKDebuggerHandler {
    /**
     * The getter builds a new one-element list on every read instead of storing one.
     */
    override val moduleInfo: List<ModuleInfo>
        get() = listOf(
            ModuleInfo(
                "sdk-debugger",
                BuildConfig.MOENGAGE_SDK_DEBUGGER_VERSION,
                true
            )
        )
}
