/*
 * Calls the debugger's internal helpers directly, without the screen. The cases cover deep-link
 * lookup of a test instance, environment naming, UTC offset formatting, and the module info of the
 * handler that the core creates by class name.
 */
package com.moengage.sdk.debugger.internal

import android.os.Bundle
import com.moengage.core.internal.debugger.SDKDebuggerHandler
import com.moengage.core.internal.model.ModuleInfo
import com.moengage.core.model.environment.MoEngageEnvironment
import com.moengage.sdk.debugger.register
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun aDebugWorkspaceIdFindsTheTestInstanceWithoutTheSuffix() {
        val instance = register("SUFFIXED", isTestEnvironment = true)
        // assertSame proves that the suffix is removed before the lookup and that the registered
        // object itself is returned.
        assertSame(instance, getInstanceFromDeepLink(Bundle().apply { putString("appId", "SUFFIXED_DEBUG") }))
    }

    @Test
    fun theDefaultEnvironmentResolvesByBuildTypeAndAnyOtherIsKept() {
        // DEFAULT is resolved by the boolean, while an explicit environment ignores it.
        assertEquals("TEST", getEnvironmentString(true, MoEngageEnvironment.DEFAULT))
        assertEquals("LIVE", getEnvironmentString(false, MoEngageEnvironment.DEFAULT))
        assertEquals("TEST", getEnvironmentString(false, MoEngageEnvironment.TEST))
        assertEquals("LIVE", getEnvironmentString(true, MoEngageEnvironment.LIVE))
    }

    @Test
    fun theOffsetCarriesItsSignAndMinutes() {
        // The half-hour zones check that minutes are kept, and the second line checks the minus
        // sign.
        assertEquals("UTC +05:30", getOffSetString(TimeZone.getTimeZone("GMT+05:30"), 0))
        assertEquals("UTC -03:30", getOffSetString(TimeZone.getTimeZone("GMT-03:30"), 0))
    }

    @Test
    fun theCoreReadsTheModuleInfoFromTheHandlerThatItCreatesByName() {
        // Creating the handler by name, as the core does, also checks that the class name and its
        // public no-argument constructor still exist.
        val handler = Class.forName("com.moengage.sdk.debugger.internal.SDKDebuggerHandlerImpl")
            .getDeclaredConstructor().newInstance() as SDKDebuggerHandler
        assertEquals(listOf(ModuleInfo("sdk-debugger", "2.0.0", true)), handler.moduleInfo)
    }
}
