/*
 * Sends the B2B PG SDK pay request: it suspends until SdkConfigSync returns the header map seeded
 * with the request token, resolves a network strategy from the sdk, picks the URL path by payment
 * mode, and hands the JSON payload to the strategy.
 */
package app.payments.b2bpg

import renrirel.B2bPgV2RequestInternal
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.B2bPgPaymentModeType
import dorvodex.ObjectFactory
import model.B2bPgV2RequestBody
import model.SdkContext
import org.json.JSONObject
import util.UrlBuilder
import kotlin.coroutines.suspendCoroutine

object B2bPgPaymentRequester {
    suspend fun fetchSdkPayPayload(
        sdk: ObjectFactory,
        request: B2bPgV2RequestInternal,
        sdkContext: SdkContext
    ): NetworkResponseV2 {
        // Waits until the SDK has added its own headers to the authorization header.
        val addedHeaders = suspendCoroutine<Map<String, String>> { continuation ->
            val headers = mutableMapOf(
                "Authorization" to request.token
            )

            SdkConfigSync.addRequestHeaders(
                sdk,
                headers,
                AuthHeaderCallback(continuation)
            )
        }

        val strategy = StrategyResolver.resolveStrategy(sdk)

        // Only PAY_PAGE, matched by enum name against the string field, selects checkout; any
        // other string, unknown ones included, falls back to payments.
        val path = when (request.paymentModeType) {
            B2bPgPaymentModeType.PAY_PAGE.name -> "/apis/b2b-pg/checkout"
            else -> "/apis/b2b-pg/payments"
        }

        val sdkUrl = UrlBuilder.buildUrl(
            sdk, path, "/v2/sdk/pay"
        )

        val payload = sdk.get(B2bPgV2RequestBody::class.java).apply {
            // The JSONObject constructor throws JSONException if paymentModeJsonString is not
            // valid JSON, so nothing is sent.
            put("paymentMode", JSONObject(request.paymentModeJsonString))
            put("sdkContext", sdkContext)
        }.toJsonString()

        return strategy.execute(
            sdkUrl, addedHeaders, payload, false
        )
    }
}
