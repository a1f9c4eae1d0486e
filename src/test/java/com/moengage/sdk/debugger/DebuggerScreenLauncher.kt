package com.moengage.sdk.debugger

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.model.SdkInstance
import com.moengage.sdk.debugger.internal.viewmodel.DebuggerViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The README's start, not a test (surefire runs it only when it is named): the app's part
 * registers an SDK instance for -DappId, then the debugger screen is opened with the extras appId
 * and logLevel (-DlogLevel) as the app would open it, and what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner::class)
class DebuggerScreenLauncher {

    @Test
    fun start() {
        val appId = System.getProperty("appId")
        appId?.let { register(it) }
        val activity = openScreen(appId, System.getProperty("logLevel"))
        fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
        fun text(id: Int) = activity.findViewById<TextView>(id).text
        if (shown(R.id.errorMessageTextView)) {
            println("Message: ${text(R.id.errorMessageTextView)}")
            return
        }
        val status = ViewModelProvider(activity)[DebuggerViewModel::class.java].getDebuggerStatus()
        println(
            """
            Status: ${status.value}
            Workspace id: ${text(R.id.workspaceIdTextView)}
            Environment: ${text(R.id.environmentTextView)}
            Device id: ${text(R.id.deviceIdTextView)}
            Unique id: ${text(R.id.uniqueIdTextView)}
            Log level: ${text(R.id.logLevelTextView)}
            Start time: ${text(R.id.startTimeTextView)}
            End time: ${text(R.id.endTimeTextView)}
            Buttons: ${
                mapOf(R.id.startButtonView to "Start", R.id.stopButtonView to "Stop",
                    R.id.extendButtonView to "Extend").filterKeys(::shown).values
            }
            """.trimIndent()
        )
    }
}

/**
 * The app's part: an SDK instance initialised for the workspace.
 */
internal fun register(appId: String, isTestEnvironment: Boolean = false) =
    SdkInstance(appId, isTestEnvironment).also { SdkInstanceManager.addInstance(it) }

/**
 * Opens the debugger screen with the given extras, the ones left null left out, and waits until
 * what it started has landed on screen.
 */
internal fun openScreen(appId: String?, logLevel: String? = null): MoEDebuggerActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), MoEDebuggerActivity::class.java)
    appId?.let { intent.putExtra("appId", it) }
    logLevel?.let { intent.putExtra("logLevel", it) }
    val activity = Robolectric.buildActivity(MoEDebuggerActivity::class.java, intent).setup().get()
    appId?.let { SdkInstanceManager.getInstanceForAppId(it.removeSuffix("_DEBUG")) }?.let(::settle)
    return activity
}

/**
 * Waits until the instance's task thread has run what was queued, the tasks that those tasks
 * queued too, then delivers the values that they posted.
 */
internal fun settle(sdkInstance: SdkInstance) {
    repeat(2) {
        val done = CountDownLatch(1)
        sdkInstance.taskHandler.submitRunnable { done.countDown() }
        done.await(10, TimeUnit.SECONDS)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
