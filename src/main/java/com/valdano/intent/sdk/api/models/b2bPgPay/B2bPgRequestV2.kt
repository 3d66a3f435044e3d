package com.valdano.intent.sdk.api.models.b2bPgPay

import android.os.Parcelable
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.PaymentMode
import kotlinx.parcelize.Parcelize

/**
 * Parcelable so the request can travel in an Intent or Bundle; the token is parcelled too, even
 * though toString hides it.
 */
@Parcelize
internal data class B2bPgRequestV2(
    val orderId: String,
    val token: String,
    val paymentMode: PaymentMode
) : Parcelable {

    // The token is left out on purpose so it does not end up in logs.
    override fun toString(): String {
        return "orderId = $orderId, paymentMode = $paymentMode"
    }
}
