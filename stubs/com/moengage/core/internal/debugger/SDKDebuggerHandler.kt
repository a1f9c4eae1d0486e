// Stand-in for the core SDK's debugger plug-in type, which no registry serves: the core creates
// the debugger module's implementation by its class name.
package com.moengage.core.internal.debugger

import com.moengage.core.internal.model.ModuleInfo

interface SDKDebuggerHandler {
    val moduleInfo: List<ModuleInfo>
}
