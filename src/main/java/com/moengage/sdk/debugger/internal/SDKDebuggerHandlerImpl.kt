package com.moengage.sdk.debugger.internal

import androidx.annotation.Keep
import com.moengage.core.internal.debugger.SDKDebuggerHandler
import com.moengage.core.internal.model.ModuleInfo

@Keep
internal class SDKDebuggerHandlerImpl : SDKDebuggerHandler {
    override val moduleInfo: List<ModuleInfo>
        get() = listOf(
            ModuleInfo(
                "sdk-debugger",
                "2.0.0",
                true
            )
        )
}
