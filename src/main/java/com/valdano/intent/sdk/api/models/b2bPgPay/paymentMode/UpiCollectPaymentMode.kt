/*
 * Represents a UPI collect payment mode whose JSON nests the payer details' own JSON under
 * "details".
 */
package com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode

import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Upi collect payment mode
 */
@Parcelize
internal data class UpiCollectPaymentMode(
    val details: UpiCollectDetails,
    val message: String? = null
) : PaymentMode(B2bPgPaymentModeType.UPI_COLLECT) {
    companion object {}

    override fun getJsonRepresentation(): JSONObject {
        return super.getJsonRepresentation().apply {
            put("details", details.getJsonRepresentation())
            // A null message leaves the "message" key out, since JSONObject.put with a null value
            // removes the key.
            put("message", message)
        }
    }
}
