/*
 * Builds DebuggerViewModel for ViewModelProvider. It passes defaultLogLevel and sdkInstance
 * straight through and gets the repository from DebuggerInstanceProvider using the application
 * context. The view model submits its load task as soon as it is constructed, so creating it here
 * also starts that work.
 */
package com.moengage.sdk.debugger.internal.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.moengage.core.internal.model.SdkInstance
import com.moengage.sdk.debugger.internal.DebuggerInstanceProvider
import com.moengage.sdk.debugger.internal.MODULE_TAG

internal class DebuggerViewModelFactory(
    private val defaultLogLevel: Int,
    private val sdkInstance: SdkInstance,
    private val context: Context
) : ViewModelProvider.Factory {

    /**
     * Builds DebuggerViewModel with its repository. Any other class, or a failure while building,
     * falls through to the default Factory.create.
     */
    private val tag = "${MODULE_TAG}_DebuggerViewModelFactory"

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // The check passes when modelClass is DebuggerViewModel or any supertype of it, such
            // as ViewModel, so those requests also receive a DebuggerViewModel.
            if (modelClass.isAssignableFrom(DebuggerViewModel::class.java)) {
                // The unchecked cast to T holds only because of the assignability check above.
                return DebuggerViewModel(
                    defaultLogLevel,
                    sdkInstance,
                    DebuggerInstanceProvider.getRepositoryForInstance(context.applicationContext, sdkInstance)
                ) as T
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag create(): " }
        }
        return super.create(modelClass)
    }
}
