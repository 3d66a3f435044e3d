/*
 * Checks each payment mode's JSON form, and that both request types survive a Parcel round trip
 * without their token showing in toString.
 */
package com.valdano.intent.sdk.api.models.b2bPgPay

import android.os.Parcel
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.NetBankingPaymentMode
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.PayPagePaymentMode
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.UpiCollectDetails
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.UpiCollectPaymentMode
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.api.models.b2bPgPay.primitive.B2bPgRequestV2 as PrimitiveRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentModeTest {
    @Test
    fun eachModeGivesItsJson() {
        // Compared as text, so key order matters. UpiIntentPaymentMode's package is not in its
        // JSON, and UPI collect omits message when none is given.
        val expected = mapOf(
            PayPagePaymentMode to """{"type":"PAY_PAGE"}""",
            UpiIntentPaymentMode("com.upi.app") to """{"type":"UPI_INTENT"}""",
            NetBankingPaymentMode("HDFC") to """{"type":"NET_BANKING","bankId":"HDFC"}""",
            UpiCollectPaymentMode(UpiCollectDetails.VPA("a@upi"), "hi") to
                """{"type":"UPI_COLLECT","details":{"type":"VPA","vpa":"a@upi"},"message":"hi"}""",
            UpiCollectPaymentMode(UpiCollectDetails.Phone("9999999999")) to
                """{"type":"UPI_COLLECT","details":{"type":"PHONE_NUMBER","phoneNumber":"9999999999"}}"""
        )
        for ((mode, json) in expected) {
            assertEquals(json, mode.getJsonRepresentation().toString())
        }
    }

    @Test
    fun requestsRoundTripThroughAParcelAndHideTheToken() {
        val request = B2bPgRequestV2("order-1", "secret-token", UpiCollectPaymentMode(UpiCollectDetails.VPA("a@upi")))
        val primitive = PrimitiveRequest("order-1", "secret-token", "{}", "com.upi.app")

        for (value in listOf(request, primitive)) {
            val parcel = Parcel.obtain()
            parcel.writeParcelable(value, 0)
            // Rewinds to the start, so the read begins where the write did.
            parcel.setDataPosition(0)
            // Reads back with the class loader and the expected class, and must equal the written
            // value.
            assertEquals(value, parcel.readParcelable(javaClass.classLoader, value.javaClass))
            // Returns the parcel to Android's pool; it must not be used afterwards.
            parcel.recycle()
            assertFalse(value.toString().contains("secret-token"))
        }
    }
}
