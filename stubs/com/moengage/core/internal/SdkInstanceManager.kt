// Stand-in for the core SDK's instance registry, which no registry serves: holds the instances
// that the app initialised, by workspace id.
package com.moengage.core.internal

import com.moengage.core.internal.model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

object SdkInstanceManager {

    private val instances = ConcurrentHashMap<String, SdkInstance>()

    /**
     * The app's part: registers an instance that it initialised.
     */
    fun addInstance(sdkInstance: SdkInstance) {
        instances[sdkInstance.instanceMeta.instanceId] = sdkInstance
    }

    fun getInstanceForAppId(appId: String): SdkInstance? = instances[appId]
}
