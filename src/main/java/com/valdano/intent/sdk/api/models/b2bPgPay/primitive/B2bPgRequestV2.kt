/*
 * Parcelable value carrying an order id, token, request JSON and optional target package between
 * Android components.
 */
package com.valdano.intent.sdk.api.models.b2bPgPay.primitive

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class B2bPgRequestV2(
    val orderId: String,
    val token: String,
    val requestJSON: String,
    val targetAppPackageName: String? = null
) : Parcelable {
    /**
     * Prints every field except token; a null package shows as "null".
     */
    override fun toString(): String {
        return "orderId = $orderId, targetAppPackageName = $targetAppPackageName, " +
                "requestJSON = $requestJSON"
    }
}
