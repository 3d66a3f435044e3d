package com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode

/**
 * Details model types
 */
enum class UpiCollectDetailsType {
    /**
     * These names are written verbatim as the JSON "type" value, so renaming a constant changes
     * the serialized form.
     */
    VPA,
    PHONE_NUMBER,
}
