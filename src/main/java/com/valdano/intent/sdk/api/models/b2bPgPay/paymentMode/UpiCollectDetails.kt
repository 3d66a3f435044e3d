/*
 * Describes how a UPI collect request names the payer, by VPA or by phone number, as parcelable
 * sealed subclasses. Each subclass builds its JSON by taking the base object and adding its own
 * single field.
 */
package com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode

import android.os.Parcelable
import androidx.annotation.CallSuper
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Breakup for upi collect request details
 * @param type
 */
sealed class UpiCollectDetails(val type: UpiCollectDetailsType) : Parcelable {

    companion object {}

    @Parcelize
    data class VPA(val vpa: String) : UpiCollectDetails(UpiCollectDetailsType.VPA) {
        companion object {}

        override fun getJsonRepresentation(): JSONObject {
            val toReturn = super.getJsonRepresentation()
            toReturn.put("vpa", vpa)
            return toReturn
        }
    }

    @Parcelize
    data class Phone(val phoneNumber: String) : UpiCollectDetails(UpiCollectDetailsType.PHONE_NUMBER) {
        companion object {}

        override fun getJsonRepresentation(): JSONObject {
            val toReturn = super.getJsonRepresentation()
            toReturn.put("phoneNumber", phoneNumber)
            return toReturn
        }
    }

    /**
     * Overrides must start from this object so the "type" key, holding the enum constant's name,
     * is present; a Phone, for example, yields "type" PHONE_NUMBER plus "phoneNumber".
     */
    @CallSuper
    open fun getJsonRepresentation(): JSONObject {
        return JSONObject().apply {
            put("type", type.name)
        }
    }
}
