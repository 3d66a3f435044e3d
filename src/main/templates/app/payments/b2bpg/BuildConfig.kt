package app.payments.b2bpg

/**
 * Written by the build from this template, as Android's generated BuildConfig.
 */
object BuildConfig {
    /**
     * The build replaces ${buildType} in this template with the build type's name.
     */
    const val BUILD_TYPE = "${buildType}"
}
