/*
 * Shows the debugger screen for one SDK instance and lets the user start, stop or extend debugger
 * logging for it. onCreate first binds the views and then looks up the SdkInstance from the intent
 * extras. It then reads the log level, fills the fields that do not change, and only after that
 * builds the DebuggerViewModel and observes its LiveData. The status LiveData decides which of the
 * spinner, the error text or the info section is visible, and which buttons appear. Button clicks
 * go to the view model, and the share menu item builds a DebuggerInfo from the text on screen and
 * hands it to shareText.
 */
package com.moengage.sdk.debugger

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.moengage.core.internal.logger.LOG_LEVEL_TO_TYPE_MAPPING
import com.moengage.core.internal.logger.LOG_TYPE_TO_LEVEL_MAPPING
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.internal.utils.millisToDateString
import com.moengage.sdk.debugger.internal.BUNDLE_EXTRA_LOG_LEVEL
import com.moengage.sdk.debugger.internal.MAXIMUM_DEBUGGER_TIME_MILLIS
import com.moengage.sdk.debugger.internal.MODULE_TAG
import com.moengage.sdk.debugger.internal.getEnvironmentString
import com.moengage.sdk.debugger.internal.getInstanceFromDeepLink
import com.moengage.sdk.debugger.internal.getOffSetString
import com.moengage.sdk.debugger.internal.model.DebuggerInfo
import com.moengage.sdk.debugger.internal.model.DebuggerStatus
import com.moengage.sdk.debugger.internal.model.MessageType
import com.moengage.sdk.debugger.internal.shareText
import com.moengage.sdk.debugger.internal.viewmodel.DebuggerViewModel
import com.moengage.sdk.debugger.internal.viewmodel.DebuggerViewModelFactory
import java.util.TimeZone

/**
 * Callers must supply the extras that getInstanceFromDeepLink reads. Without them the screen shows
 * only an embedded error message and no view model is created.
 */
class MoEDebuggerActivity : AppCompatActivity() {

    internal val tag = "${MODULE_TAG}_MoEDebuggerActivity"
    private lateinit var progressBarView: ProgressBar
    private lateinit var errorMessageView: TextView
    private lateinit var infoSectionView: LinearLayout
    internal lateinit var logLevelView: TextView
    internal lateinit var startTimeView: TextView
    internal lateinit var endTimeView: TextView
    private lateinit var extendDebuggerTimeView: AppCompatButton
    private lateinit var stopDebuggerView: AppCompatButton
    private lateinit var startDebuggerView: AppCompatButton
    private lateinit var workspaceIdView: TextView
    private lateinit var environmentView: TextView
    internal lateinit var deviceIdView: TextView
    internal lateinit var uniqueIdView: TextView
    /**
     * Falls back to 5, the same fallback onCreate uses when the extra is missing or has no entry
     * in LOG_TYPE_TO_LEVEL_MAPPING. This value is passed to the view model factory and to the
     * enable and extend calls.
     */
    internal var logLevel = 5
    private lateinit var sdkInstance: SdkInstance
    private lateinit var viewModel: DebuggerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            Logger.print { "$tag onCreate(): ${intent.data}" }
            setContentView(R.layout.activity_moe_debugger)
            // Views must be bound before the instance lookup, because a failed lookup calls
            // showMessage, which writes to errorMessageView and the other bound views.
            initUIElements()

            // On a failed lookup the method returns early, so sdkInstance and viewModel stay
            // uninitialized. onOptionsItemSelected checks for this before building share data.
            sdkInstance = getInstanceFromDeepLink(intent.extras) ?: run {
                Logger.print { "$tag onCreate(): SDK instance not found." }
                val errorMessage =
                    resources.getString(R.string.moe_debugger_wrong_workspace_id_message)
                showMessage(errorMessage, MessageType.EMBEDDED)
                return
            }
            // With null extras or a missing extra, the lookup key is null, the map returns null,
            // and logLevel becomes 5. An unknown string also maps to 5.
            logLevel = LOG_TYPE_TO_LEVEL_MAPPING[intent.extras?.getString(BUNDLE_EXTRA_LOG_LEVEL)] ?: 5
            initStaticViewData()
            initViewModel()
        } catch (exception: Throwable) {
            // Only an UnsupportedOperationException produces a visible message. Any other
            // Throwable is logged at level 1, and the screen stays as it was when the error hit.
            if (exception is UnsupportedOperationException) {
                val errorMessage =
                    resources.getString(R.string.moe_debugger_wrong_environment)
                showMessage(errorMessage, MessageType.EMBEDDED)
            }
            Logger.print(1, exception) { "$tag onCreate(): " }
        }
    }

    private fun initUIElements() {
        Logger.print { "$tag initUIElements(): " }
        val toolbarView: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbarView)
        progressBarView = findViewById(R.id.progressIndicatorView)
        errorMessageView = findViewById(R.id.errorMessageTextView)
        infoSectionView = findViewById(R.id.infoSectionView)
        logLevelView = findViewById(R.id.logLevelTextView)
        startTimeView = findViewById(R.id.startTimeTextView)
        endTimeView = findViewById(R.id.endTimeTextView)
        stopDebuggerView = findViewById(R.id.stopButtonView)
        startDebuggerView = findViewById(R.id.startButtonView)
        extendDebuggerTimeView = findViewById(R.id.extendButtonView)
        workspaceIdView = findViewById(R.id.workspaceIdTextView)
        environmentView = findViewById(R.id.environmentTextView)
        deviceIdView = findViewById(R.id.deviceIdTextView)
        uniqueIdView = findViewById(R.id.uniqueIdTextView)
        // Each listener reads viewModel only when clicked, so registering them before
        // initViewModel runs does not touch the lateinit property. Each click shows a toast
        // straight after the view model call, without waiting for its result.
        startDebuggerView.setOnClickListener {
            viewModel.enableDebuggerLogs(logLevel)
            val result = resources.getString(R.string.moe_debugger_enable_log_update_message)
            showMessage(result, MessageType.TOAST)
        }

        stopDebuggerView.setOnClickListener {
            viewModel.disableDebuggerLogs()
            val result = resources.getString(R.string.moe_debugger_disable_log_update_message)
            showMessage(result, MessageType.TOAST)
        }

        extendDebuggerTimeView.setOnClickListener {
            // Extending passes the level taken from the intent, not the level currently shown in
            // logLevelView.
            viewModel.updateDebuggerExpiry(logLevel)
            val result = resources.getString(R.string.moe_debugger_timing_update_message)
            showMessage(result, MessageType.TOAST)
        }
    }

    private fun initViewModel() {
        // ViewModelProvider scopes the view model to this activity, so the factory builds it only
        // when none exists yet for this owner. The observers below then keep the views in step
        // with the view model's LiveData.
        sdkInstance.logger.log { "$tag initViewModel(): " }
        /* initialise viewModel */
        viewModel = ViewModelProvider(
            this,
            DebuggerViewModelFactory(logLevel, sdkInstance, this)
        ).get(
            DebuggerViewModel::class.java
        )
        /* observers for debugger status and details */
        viewModel.getDebuggerStatus().observe(this, Observer {
            updateUIElementsVisibility(it)
        })
        viewModel.getDeviceId().observe(this, Observer {
            deviceIdView.text = it
        })
        viewModel.getUniqueId().observe(this, Observer {
            // A null unique id is shown as the not-available text instead of an empty field.
            uniqueIdView.text = it ?: resources.getString(R.string.moe_debugger_na_text)
        })
        viewModel.getDebuggerLogConfig().observe(this, Observer { debuggerConfig ->
            if (debuggerConfig.isLoggingEnabled) {
                logLevelView.text =
                    LOG_LEVEL_TO_TYPE_MAPPING[debuggerConfig.logLevel]
                // The start time is not stored; it is worked out by subtracting
                // MAXIMUM_DEBUGGER_TIME_MILLIS from the expiry. For example, with an expiry of
                // 10,000,000 and a constant of 3,600,000, the start would show 6,400,000 ms
                // formatted as a date.
                startTimeView.text =
                    millisToDateString(debuggerConfig.expiryTime - MAXIMUM_DEBUGGER_TIME_MILLIS)
                endTimeView.text =
                    millisToDateString(debuggerConfig.expiryTime)
            } else {
                // When logging is off, the field shows the level from the intent. If that level
                // has no entry in LOG_LEVEL_TO_TYPE_MAPPING, the lookup yields null and the field
                // is left empty.
                logLevelView.text = LOG_LEVEL_TO_TYPE_MAPPING[logLevel]
                startTimeView.text = resources.getString(R.string.moe_debugger_na_text)
                endTimeView.text = resources.getString(R.string.moe_debugger_na_text)
            }
        })
    }

    private fun initStaticViewData() {
        sdkInstance.logger.log { "$tag initStaticViewData(): " }
        // The workspace id and environment come from the instance and never change while the
        // screen is open, so they are set once, outside the observers.
        workspaceIdView.text = sdkInstance.instanceMeta.instanceId
        environmentView.text =
            getEnvironmentString(
                CoreUtils.isDebugBuild(this),
                sdkInstance.initConfig.environmentConfig.environment
            )
    }

    /**
     * LOADING shows only the spinner and ERROR shows only the error view, keeping whatever text
     * that view last held. Every other status shows the info section. Within it, ENABLED shows
     * stop and extend, and any other status shows only start.
     */
    private fun updateUIElementsVisibility(status: DebuggerStatus) {
        when (status) {
            DebuggerStatus.LOADING -> {
                progressBarView.visibility = View.VISIBLE
                errorMessageView.visibility = View.GONE
                infoSectionView.visibility = View.GONE
            }
            DebuggerStatus.ERROR -> {
                progressBarView.visibility = View.GONE
                errorMessageView.visibility = View.VISIBLE
                infoSectionView.visibility = View.GONE
            }
            else -> {
                progressBarView.visibility = View.GONE
                errorMessageView.visibility = View.GONE
                infoSectionView.visibility = View.VISIBLE
                if (status == DebuggerStatus.ENABLED) {
                    startDebuggerView.visibility = View.GONE
                    stopDebuggerView.visibility = View.VISIBLE
                    extendDebuggerTimeView.visibility = View.VISIBLE
                } else {
                    startDebuggerView.visibility = View.VISIBLE
                    stopDebuggerView.visibility = View.GONE
                    extendDebuggerTimeView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * A TOAST leaves the layout untouched. An EMBEDDED message replaces the whole screen with the
     * message text, the same layout the ERROR status uses.
     */
    private fun showMessage(message: String, messageType: MessageType) {
        when (messageType) {
            MessageType.TOAST -> Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            MessageType.EMBEDDED -> {
                errorMessageView.text = message
                errorMessageView.visibility = View.VISIBLE
                progressBarView.visibility = View.GONE
                infoSectionView.visibility = View.GONE
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.moe_debugger_share_menu, menu)
        // Returning true makes the inflated share menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            return when (item.itemId) {
                R.id.action_share -> {
                    // The share data needs the instance-derived fields, so an uninitialized
                    // sdkInstance (early return or an exception in onCreate) gets a toast instead.
                    if (!this::sdkInstance.isInitialized) {
                        val errorMessage =
                            resources.getString(R.string.moe_debugger_share_error_text)
                        showMessage(errorMessage, MessageType.TOAST)
                    } else {
                        val subject = resources.getString(R.string.moe_debugger_share_subject)
                        // Every field is copied from the text views, so the shared report matches
                        // the screen, including any not-available text. A status that has not been
                        // emitted yet is reported as LOADING. The time zone offset is computed
                        // from the device default zone at the current time.
                        val debuggerInfo = DebuggerInfo(
                            subject = subject,
                            debuggerStatus = viewModel.getDebuggerStatus().value ?: DebuggerStatus.LOADING,
                            logLevel = logLevelView.text.toString(),
                            startTime = startTimeView.text.toString(),
                            endTime = endTimeView.text.toString(),
                            workspaceId = workspaceIdView.text.toString(),
                            environment = environmentView.text.toString(),
                            deviceId = deviceIdView.text.toString(),
                            uniqueId = uniqueIdView.text.toString(),
                            timeZone = getOffSetString(TimeZone.getDefault(), currentMillis())
                        )
                        shareText(this, debuggerInfo)
                    }
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        } catch (t: Throwable) {
            // Any failure while building or sharing is logged at level 1, and the item is then
            // handed to the superclass handler.
            sdkInstance.logger.log(1, t) {
                "$tag onOptionsItemSelected(): "
            }
            return super.onOptionsItemSelected(item)
        }
    }
}
