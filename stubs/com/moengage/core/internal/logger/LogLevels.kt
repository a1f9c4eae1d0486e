// Stand-in for the core SDK's log levels and debugger check, which no registry serves.
package com.moengage.core.internal.logger

import com.moengage.core.internal.model.logging.DebuggerLogConfig

val LOG_LEVEL_TO_TYPE_MAPPING: Map<Int, String> =
    mapOf(1 to "error", 2 to "warn", 3 to "info", 4 to "debug", 5 to "verbose")

val LOG_TYPE_TO_LEVEL_MAPPING: Map<String, Int> =
    LOG_LEVEL_TO_TYPE_MAPPING.entries.associate { (level, type) -> type to level }

/**
 * True while the config is on and its expiry time is still ahead.
 */
fun isDebuggerLoggingEnabled(config: DebuggerLogConfig, currentMillis: Long): Boolean =
    config.isLoggingEnabled && currentMillis < config.expiryTime
