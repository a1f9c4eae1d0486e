// Stand-in for the core SDK's instance model, which no registry serves: an instance that the app
// initialised for one workspace, with its logger and its background tasks.
package com.moengage.core.internal.model

import com.moengage.core.internal.logger.Logger
import com.moengage.core.model.environment.MoEngageEnvironment
import java.util.concurrent.Executors

class SdkInstance(
    instanceId: String,
    isTestEnvironment: Boolean = false,
    environment: MoEngageEnvironment = MoEngageEnvironment.DEFAULT
) {
    val instanceMeta = InstanceMeta(instanceId, isTestEnvironment)
    val initConfig = InitConfig(EnvironmentConfig(environment))
    val logger = Logger()
    val taskHandler = TaskHandler()
}

class InstanceMeta(val instanceId: String, val isTestEnvironment: Boolean)

class InitConfig(val environmentConfig: EnvironmentConfig)

class EnvironmentConfig(val environment: MoEngageEnvironment)

/**
 * Runs the submitted tasks one after another, in the order submitted, on one background thread.
 */
class TaskHandler {

    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "MoEngageTaskHandler").apply { isDaemon = true }
    }

    fun submitRunnable(runnable: Runnable) = executor.execute(runnable)
}
