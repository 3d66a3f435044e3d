/*
 * Net banking mode that adds its bankId to the parent's JSON.
 */
package com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode

import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
internal data class NetBankingPaymentMode(val bankId: String) : PaymentMode(B2bPgPaymentModeType.NET_BANKING) {
    override fun getJsonRepresentation(): JSONObject {
        // Builds on the parent's object, as @CallSuper requires, so the type key stays.
        return super.getJsonRepresentation().apply {
            put("bankId", bankId)
        }
    }

    override fun toString(): String {
        return "NetBankingPaymentMode(bankId=$bankId)"
    }
}
