/*
 * Sealed base of payment modes; each subclass builds on the JSON holding its type name.
 */
package com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode

import android.os.Parcelable
import androidx.annotation.CallSuper
import org.json.JSONObject

internal sealed class PaymentMode(val type: B2bPgPaymentModeType): Parcelable {
    @CallSuper
    open fun getJsonRepresentation(): JSONObject = JSONObject().apply {
        // Stores the enum constant's name, e.g. "NET_BANKING" for NetBankingPaymentMode.
        put(TYPE, type.name)
    }

    companion object {
        const val TYPE = "type"
    }
}
