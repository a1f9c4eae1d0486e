/*
 * Keeps one DebuggerRepository per SDK instance id for the whole process, built over a
 * LocalRepositoryImpl on first request. Later calls with the same instance id get the cached
 * repository, whichever context they pass.
 */
package com.moengage.sdk.debugger.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.sdk.debugger.internal.repository.DebuggerRepository
import com.moengage.sdk.debugger.internal.repository.local.LocalRepositoryImpl
import java.util.concurrent.ConcurrentHashMap

/**
 * Maintains the instance specific in-memory caches.
 */
object DebuggerInstanceProvider {

    private val repositoryCache = ConcurrentHashMap<String, DebuggerRepository>()

    /**
     * The unlocked read serves the common hit. The second read inside the lock stops two threads
     * that both missed from each building a repository for the same instance id.
     */
    internal fun getRepositoryForInstance(
        context: Context,
        sdkInstance: SdkInstance
    ): DebuggerRepository =
        repositoryCache[sdkInstance.instanceMeta.instanceId]
            ?: synchronized(repositoryCache) {
                repositoryCache[sdkInstance.instanceMeta.instanceId]
                    ?: DebuggerRepository(
                        LocalRepositoryImpl(
                            context,
                            sdkInstance
                        )
                    ).also {
                        repositoryCache[sdkInstance.instanceMeta.instanceId] = it
                    }
            }
}
