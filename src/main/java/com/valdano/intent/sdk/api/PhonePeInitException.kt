package com.valdano.intent.sdk.api

/**
 * Thrown when the SDK is used before it has been initialised.
 */
class PhonePeInitException(message: String = "SDK is not initialised") : Exception(message)
