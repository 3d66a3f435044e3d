/*
 * Drives the SDK as a merchant app would, inside Robolectric's application, and prints what each
 * step gives. It points both base-URL settings at the server named by the example.baseUrl property
 * and initialises the SDK. It then starts a config sync, waits for its stored expiry, builds
 * request headers and sends one pay request for each of two payment modes. Pay calls go through
 * runOnMain, because the answers only arrive while idleUntil drives the main looper.
 */
package example

import app.payments.b2bpg.B2bPgPaymentRequester
import app.payments.b2bpg.SdkConfigSync
import app.payments.b2bpg.idleUntil
import app.payments.b2bpg.runOnMain
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.PaymentMode
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.PayPagePaymentMode
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.UpiCollectDetails
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.UpiCollectPaymentMode
import config.IntentSdkConfig
import dorvodex.BuildStrategy
import dorvodex.ObjectFactory
import model.SdkContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import renrirel.B2bPgV2RequestInternal
import util.UrlBuilder

/**
 * The merchant app's part, run in Robolectric's application against the server that
 * example/run starts: each SDK call and what it gave.
 */
@RunWith(RobolectricTestRunner::class)
class MerchantApp {
    @Test
    fun run() {
        val factory = ObjectFactory(RuntimeEnvironment.getApplication())
        // Null when the property is unset; UrlBuilder.buildUrl then throws IllegalStateException
        // on the first request.
        val baseUrl = System.getProperty("example.baseUrl")
        // Both keys get the same URL, so buildUrl reaches this server whether or not the UAT flag
        // is set.
        ObjectFactory.put(UrlBuilder.BASE_URL, baseUrl)
        ObjectFactory.put(UrlBuilder.UAT_BASE_URL, baseUrl)

        BuildStrategy.initialise(factory, "MERCHANT_1", PhonePeEnvironment.SANDBOX, "merchant-app-1")
        println("isSdkInitialised: ${BuildStrategy.isSdkInitialised()}")
        println("isSimulator: ${BuildStrategy.isSimulator(factory)}")

        SdkConfigSync.syncSdkConfig()
        val preferences = factory[IntentSdkConfig::class.java].storage.sharedPreferences()
        // The expiry key may never be written, for instance when a config field fails to store, so
        // idleUntil's ten-second timeout is caught here and the run goes on.
        runCatching { idleUntil { preferences.contains("sdk_config_valid_till_ms") } }
        println("stored config: ${preferences.all.toSortedMap()}")

        val headers = mutableMapOf("Authorization" to "merchant-token")
        SdkConfigSync.addRequestHeaders(factory, headers, object : SdkConfigSync.HeadersListener {
            override fun onHeadersReady(headers: Map<String, String>) {
                println("headers: $headers")
            }
        })

        val modes: List<PaymentMode> =
            listOf(PayPagePaymentMode, UpiCollectPaymentMode(UpiCollectDetails.VPA("payer@upi"), "order 1"))
        for (mode in modes) {
            val request = B2bPgV2RequestInternal("merchant-token", mode.getJsonRepresentation().toString(), mode.type.name)
            val response = runOnMain { B2bPgPaymentRequester.fetchSdkPayPayload(factory, request, SdkContext.DEFAULT) }
            println("${mode.type} pay: $response")
        }

        println("isUpiAppInstalled(com.upi.app): ${BuildStrategy.isUpiAppInstalled(factory, "com.upi.app")}")
        println("isSignatureValid: ${BuildStrategy.isSignatureValid(factory)}")
        // Lets the last events reach the server before the run ends.
        Thread.sleep(500)
    }
}
