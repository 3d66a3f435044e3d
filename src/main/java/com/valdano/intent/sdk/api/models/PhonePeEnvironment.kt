package com.valdano.intent.sdk.api.models

/**
 * The environment that the SDK is initialised for.
 */
enum class PhonePeEnvironment {
    /**
     * The base URL key follows the UAT flag that initialise sets for the environment.
     */
    SANDBOX,
    STAGE,
    STAGE_SIMULATOR,
    PRODUCTION
}
