package com.moengage.sdk.debugger

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.KEY_DEBUGGER_SESSION_ID
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.logger.RemoteLogManager
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.logging.DebuggerLogConfig
import com.moengage.core.internal.model.logging.RemoteLogSource
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.millisToDateString
import com.moengage.sdk.debugger.internal.MAXIMUM_DEBUGGER_TIME_MILLIS
import com.moengage.sdk.debugger.internal.getOffSetString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MoEDebuggerActivityTest {

    private val context get() = RuntimeEnvironment.getApplication()

    private fun register(appId: String, isTestEnvironment: Boolean = false) =
        SdkInstance(appId, isTestEnvironment).also { SdkInstanceManager.addInstance(it) }

    private fun stored(instance: SdkInstance) = CoreInternalHelper.getDebuggerLogConfig(context, instance)

    private fun sessionId(instance: SdkInstance) =
        CoreInternalHelper.preferences(context, instance).getString(KEY_DEBUGGER_SESSION_ID, null)

    private fun MoEDebuggerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Which of progress, error, info, start, stop and extend are visible. */
    private fun MoEDebuggerActivity.visible() = listOf(
        R.id.progressIndicatorView, R.id.errorMessageTextView, R.id.infoSectionView,
        R.id.startButtonView, R.id.stopButtonView, R.id.extendButtonView
    ).map { findViewById<View>(it).visibility == View.VISIBLE }

    private fun MoEDebuggerActivity.click(id: Int, instance: SdkInstance) {
        findViewById<View>(id).performClick()
        settle(instance)
    }

    private fun MoEDebuggerActivity.share() =
        findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_share, 0)

    private val enabled = listOf(false, false, true, false, true, true)

    @Test
    fun openingTurnsLoggingOnAtTheLinksLevelAndShowsTheWorkspace() {
        val instance = register("OPEN")
        val before = currentMillis()
        val activity = openScreen("OPEN", "debug")

        val config = stored(instance)
        assertEquals(DebuggerLogConfig(4, true, config.expiryTime), config)
        assertTrue(config.expiryTime >= before + MAXIMUM_DEBUGGER_TIME_MILLIS)
        assertNotNull(sessionId(instance))
        assertEquals(RemoteLogSource.SDK_DEBUGGER, RemoteLogManager.activeLoggers["OPEN"])
        assertEquals(
            listOf(
                "OPEN", "LIVE", CoreInternalHelper.getCurrentUserId(context, instance),
                activity.getString(R.string.moe_debugger_na_text), "debug",
                millisToDateString(config.expiryTime - MAXIMUM_DEBUGGER_TIME_MILLIS),
                millisToDateString(config.expiryTime)
            ),
            listOf(
                R.id.workspaceIdTextView, R.id.environmentTextView, R.id.deviceIdTextView,
                R.id.uniqueIdTextView, R.id.logLevelTextView, R.id.startTimeTextView,
                R.id.endTimeTextView
            ).map { activity.text(it) }
        )
        assertEquals(enabled, activity.visible())
    }
}
