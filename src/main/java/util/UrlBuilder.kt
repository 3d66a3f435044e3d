package util

import dorvodex.ObjectFactory

object UrlBuilder {
    const val BASE_URL = "com.valdano.android.sdk.baseUrl"
    const val UAT_BASE_URL = "com.valdano.android.sdk.uatBaseUrl"

    /**
     * The base URL from the SDK's settings (the UAT one when initialise set the UAT flag), then the
     * path and the suffix.
     */
    @JvmStatic
    fun buildUrl(objectFactory: ObjectFactory, path: String, suffix: String): String {
        // A missing flag counts as false; a value that is not a Boolean fails the cast.
        val isUat = ObjectFactory.get("com.valdano.android.sdk.isUAT") as Boolean? ?: false
        val key = if (isUat) UAT_BASE_URL else BASE_URL
        val baseUrl = ObjectFactory.get(key) as String? ?: throw IllegalStateException("$key is not set")
        return baseUrl + path + suffix
    }
}
