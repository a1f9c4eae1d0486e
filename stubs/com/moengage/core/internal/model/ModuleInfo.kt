// Stand-in for the core SDK's module info, which no registry serves.
package com.moengage.core.internal.model

data class ModuleInfo(val moduleName: String, val version: String, val isEnabled: Boolean)
