// Stand-in for the core SDK's remote log sources, which no registry serves.
package com.moengage.core.internal.model.logging

enum class RemoteLogSource { SDK_DEBUGGER }
