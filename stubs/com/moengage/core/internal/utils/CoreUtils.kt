// Stand-in for the core SDK's utilities, which no registry serves.
package com.moengage.core.internal.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CoreUtils {

    /**
     * True when the app is built debuggable.
     */
    fun isDebugBuild(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

fun currentMillis(): Long = System.currentTimeMillis()

/**
 * The time in the device's time zone, for example "2026-12-17 21:32:19".
 */
fun millisToDateString(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date(millis))
