// Stand-in for the core SDK's environment type, which no registry serves.
package com.moengage.core.model.environment

enum class MoEngageEnvironment { DEFAULT, LIVE, TEST }
