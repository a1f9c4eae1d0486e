/*
 * Drives the debugger screen through Robolectric and checks both what it stores and what it shows.
 * Each case registers an SDK instance under its own workspace id, opens the screen with
 * openScreen, and acts through click or share, each of which settles the task thread and main
 * looper before any assertion. The outcome is read back from three places: the stub helper's
 * SharedPreferences (config and session id), RemoteLogManager.activeLoggers, and the screen's
 * texts and visibilities. Those registries are objects kept for the whole process, so every case
 * uses distinct ids so that one case's entries cannot satisfy another's assertions.
 */
package com.moengage.sdk.debugger

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.KEY_DEBUGGER_SESSION_ID
import com.moengage.core.internal.logger.RemoteLogManager
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.logging.DebuggerLogConfig
import com.moengage.core.internal.model.logging.RemoteLogSource
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.millisToDateString
import com.moengage.sdk.debugger.internal.MAXIMUM_DEBUGGER_TIME_MILLIS
import com.moengage.sdk.debugger.internal.getOffSetString
import org.junit.Assert.assertEquals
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

    /**
     * A getter rather than a stored value, so each use returns the application of the test that is
     * running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Reads the config back as the stub helper stored it. When nothing is stored, this gives the
     * default (-1, false, -1).
     */
    private fun stored(instance: SdkInstance) = CoreInternalHelper.getDebuggerLogConfig(context, instance)

    /**
     * Null means no debugger session is stored. The cases use this to tell whether a session was
     * begun, kept or removed.
     */
    private fun sessionId(instance: SdkInstance) =
        CoreInternalHelper.preferences(context, instance).getString(KEY_DEBUGGER_SESSION_ID, null)

    /**
     * Converted to String so the expected String values compare by content rather than against the
     * TextView's CharSequence type.
     */
    private fun MoEDebuggerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Which of progress, error, info, start, stop and extend are visible. */
    private fun MoEDebuggerActivity.visible() = listOf(
        R.id.progressIndicatorView, R.id.errorMessageTextView, R.id.infoSectionView,
        R.id.startButtonView, R.id.stopButtonView, R.id.extendButtonView
    ).map { findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * The click's work runs on the instance's task thread and posts back to the main looper, so
     * settle must run before anything is asserted.
     */
    private fun MoEDebuggerActivity.click(id: Int, instance: SdkInstance) {
        findViewById<View>(id).performClick()
        settle(instance)
    }

    /**
     * Runs the toolbar's share item as if the user had picked it. The 0 passes no flags.
     */
    private fun MoEDebuggerActivity.share() =
        findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_share, 0)

    /**
     * The pattern while a session is running, in the order of visible(): info, stop and extend are
     * shown, while progress, error and start are hidden.
     */
    private val enabled = listOf(false, false, true, false, true, true)

    @Test
    fun openingTurnsLoggingOnAtTheLinksLevelAndShowsTheWorkspace() {
        // The link's "debug" maps to level 4 in LOG_TYPE_TO_LEVEL_MAPPING, which the stored config
        // must then carry.
        val instance = register("OPEN")
        val before = currentMillis()
        val activity = openScreen("OPEN", "debug")

        val config = stored(instance)
        // The config's own expiry is reused here because its exact value depends on the clock. The
        // line after bounds it from below instead.
        assertEquals(DebuggerLogConfig(4, true, config.expiryTime), config)
        assertTrue(config.expiryTime >= before + MAXIMUM_DEBUGGER_TIME_MILLIS)
        assertNotNull(sessionId(instance))
        assertEquals(RemoteLogSource.SDK_DEBUGGER, RemoteLogManager.activeLoggers["OPEN"])
        // LIVE follows from an instance registered with isTestEnvironment false. The unique id
        // shows the n/a text because the stub's getUserUniqueId gives null. The start time is
        // derived as expiry minus MAXIMUM_DEBUGGER_TIME_MILLIS.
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

    @Test
    fun aMissingOrUnknownLogLevelFallsBackToVerbose() {
        // Both a missing level and one absent from the mapping ("loud") end at 5, which is shown
        // as "verbose".
        for ((appId, logLevel) in listOf("NO_LEVEL" to null, "ODD_LEVEL" to "loud")) {
            val instance = register(appId)
            val activity = openScreen(appId, logLevel)
            assertEquals(5, stored(instance).logLevel)
            assertEquals("verbose", activity.text(R.id.logLevelTextView))
        }
    }

    @Test
    fun aLiveSavedConfigIsShownAndAnExpiredOneIsReplaced() {
        val live = register("LIVE_CONFIG")
        // Level 2 with an expiry one minute ahead: a session still running, so the screen should
        // keep it as it is.
        val liveConfig = DebuggerLogConfig(2, true, currentMillis() + 60_000)
        CoreInternalHelper.storeDebuggerLogConfig(context, live, liveConfig)
        val shown = openScreen("LIVE_CONFIG", "debug")
        assertEquals(liveConfig, stored(live))
        // No session id is written when the saved config is kept, unlike when a new session is
        // begun.
        assertNull(sessionId(live))
        assertEquals("warn", shown.text(R.id.logLevelTextView))
        assertEquals(millisToDateString(liveConfig.expiryTime), shown.text(R.id.endTimeTextView))
        assertEquals(enabled, shown.visible())

        val expired = register("EXPIRED_CONFIG")
        // An expiry one millisecond in the past counts as ended, so opening the screen replaces
        // the config using the link's level.
        CoreInternalHelper.storeDebuggerLogConfig(context, expired, liveConfig.copy(expiryTime = currentMillis() - 1))
        openScreen("EXPIRED_CONFIG", "debug")
        assertEquals(4, stored(expired).logLevel)
        // Allows up to 60 seconds between the screen storing the expiry and this check.
        assertTrue(stored(expired).expiryTime > currentMillis() + MAXIMUM_DEBUGGER_TIME_MILLIS - 60_000)
        assertNotNull(sessionId(expired))
    }

    @Test
    fun aMissingOrUnknownWorkspaceShowsTheWrongWorkspaceMessageAndRefusesToShare() {
        // A null id puts no extra in the intent, and "NOT_REGISTERED" finds no instance. In both
        // cases openScreen has nothing to settle.
        for (appId in listOf(null, "NOT_REGISTERED")) {
            val activity = openScreen(appId)
            assertEquals(
                activity.getString(R.string.moe_debugger_wrong_workspace_id_message),
                activity.text(R.id.errorMessageTextView)
            )
            // Progress hidden, error shown, info hidden. The buttons are not checked in this case.
            assertEquals(listOf(false, true, false), activity.visible().take(3))
            activity.share()
            // Sharing without a workspace only shows a toast and starts no activity.
            assertEquals(activity.getString(R.string.moe_debugger_share_error_text), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun aWorkspaceIdOfTheOtherEnvironmentShowsTheWrongEnvironmentMessage() {
        // Each instance is opened with the id of the other environment. The _DEBUG suffix is
        // stripped for the lookup, so it still finds the live instance.
        register("LIVE_WORKSPACE")
        register("TEST_WORKSPACE", isTestEnvironment = true)
        for (appId in listOf("LIVE_WORKSPACE_DEBUG", "TEST_WORKSPACE")) {
            val activity = openScreen(appId)
            assertEquals(
                activity.getString(R.string.moe_debugger_wrong_environment),
                activity.text(R.id.errorMessageTextView)
            )
            assertEquals(listOf(false, true, false), activity.visible().take(3))
        }
    }

    @Test
    fun stopTurnsLoggingOff() {
        val instance = register("STOP")
        // The "info" level should stay on screen after stopping, while the start and end times
        // fall back to n/a.
        val activity = openScreen("STOP", "info")
        activity.click(R.id.stopButtonView, instance)

        assertNull(RemoteLogManager.activeLoggers["STOP"])
        assertNull(sessionId(instance))
        assertEquals(DebuggerLogConfig.defaultConfig(), stored(instance))
        val notAvailable = activity.getString(R.string.moe_debugger_na_text)
        assertEquals(
            listOf("info", notAvailable, notAvailable),
            listOf(R.id.logLevelTextView, R.id.startTimeTextView, R.id.endTimeTextView).map { activity.text(it) }
        )
        // With logging off, info and start are shown and the stop and extend buttons are hidden.
        assertEquals(listOf(false, false, true, true, false, false), activity.visible())
        assertEquals(activity.getString(R.string.moe_debugger_disable_log_update_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startTurnsLoggingOnAgainAtTheLinksLevel() {
        val instance = register("START")
        val activity = openScreen("START", "error")
        // Stopping first ensures start begins a new session rather than finding one already
        // running.
        activity.click(R.id.stopButtonView, instance)
        activity.click(R.id.startButtonView, instance)

        assertEquals(RemoteLogSource.SDK_DEBUGGER, RemoteLogManager.activeLoggers["START"])
        assertNotNull(sessionId(instance))
        // Level 1 is "error", taken again from the link and not from the config that stop reset.
        assertEquals(1, stored(instance).logLevel)
        assertTrue(stored(instance).isLoggingEnabled)
        assertEquals("error", activity.text(R.id.logLevelTextView))
        assertEquals(enabled, activity.visible())
        assertEquals(activity.getString(R.string.moe_debugger_enable_log_update_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun extendMovesTheExpiryToTwoHoursFromNowWithANewSession() {
        val instance = register("EXTEND")
        // A running verbose session that expires in one minute, so extending must move its end
        // later. Opening without a level leaves this config in place.
        CoreInternalHelper.storeDebuggerLogConfig(context, instance, DebuggerLogConfig(5, true, currentMillis() + 60_000))
        val activity = openScreen("EXTEND")
        val before = currentMillis()
        activity.click(R.id.extendButtonView, instance)

        val expiryTime = stored(instance).expiryTime
        assertTrue(expiryTime >= before + MAXIMUM_DEBUGGER_TIME_MILLIS)
        assertNotNull(sessionId(instance))
        assertEquals(millisToDateString(expiryTime), activity.text(R.id.endTimeTextView))
        // The start time shown after extending is again the new expiry minus the maximum session
        // length.
        assertEquals(
            millisToDateString(expiryTime - MAXIMUM_DEBUGGER_TIME_MILLIS),
            activity.text(R.id.startTimeTextView)
        )
        assertEquals(activity.getString(R.string.moe_debugger_timing_update_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareSendsTheReportOnlyWhenAnAppTakesText() {
        val instance = register("SHARE")
        val activity = openScreen("SHARE", "warn")
        activity.share()
        // No installed activity takes a plain-text ACTION_SEND yet, so the share starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        // A made-up mail app is registered with Robolectric's package manager so the SEND intent
        // can be resolved.
        val mail = ComponentName("com.example.mail", "com.example.mail.Compose")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(mail)
            // The filter includes CATEGORY_DEFAULT, the category Android requires for an activity
            // to match an implicit intent passed to startActivity.
            addIntentFilterForActivity(
                mail,
                IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) }
            )
        }
        activity.share()
        // The assertions below expect the SEND intent itself, which shows that the screen starts
        // it directly rather than inside a chooser.
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("text/plain", sent.type)
        assertEquals(activity.getString(R.string.moe_debugger_share_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT))
        // The report has one line per field, in this order. The time zone line is computed for the
        // current time when the assertion runs.
        assertEquals(
            listOf(
                "Status: ENABLED",
                "Log Level: warn",
                "Start Time: ${activity.text(R.id.startTimeTextView)}",
                "End Time: ${activity.text(R.id.endTimeTextView)}",
                "Time Zone: ${getOffSetString(TimeZone.getDefault(), currentMillis())}",
                "Workspace Id: SHARE",
                "SDK Environment: LIVE",
                "Device Id: ${CoreInternalHelper.getCurrentUserId(context, instance)}",
                "Unique Id: ${activity.getString(R.string.moe_debugger_na_text)}"
            ),
            sent.getStringExtra(Intent.EXTRA_TEXT)!!.lines()
        )
    }
}
