/*
 * Checks the pay request path against a MockWebServer: which endpoint each payment mode reaches
 * and which headers and body it carries. It then checks how three transports report error statuses
 * and a dead server: the pay call, SdkConfigApi and HttpRequestTask. Each transport gives back one
 * string, so their outcomes can be compared side by side.
 */
package app.payments.b2bpg

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.NetBankingPaymentMode
import com.valdano.intent.sdk.api.models.b2bPgPay.paymentMode.PayPagePaymentMode
import dorvodex.BuildStrategy
import dorvodex.ObjectFactory
import model.SdkContext
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import renrirel.B2bPgV2RequestInternal
import util.UrlBuilder

@RunWith(RobolectricTestRunner::class)
class B2bPgPaymentRequesterTest {
    private val server = MockWebServer()
    private lateinit var factory: ObjectFactory

    @Before
    fun setUp() {
        server.start()
        factory = ObjectFactory(RuntimeEnvironment.getApplication())
        // Only the UAT base URL points at the server, with the trailing slash dropped so the paths
        // append cleanly; requests reach it only if the STAGE initialise selects the UAT URL.
        ObjectFactory.put(UrlBuilder.UAT_BASE_URL, server.url("/").toString().removeSuffix("/"))
        BuildStrategy.initialise(factory, "MERCHANT", PhonePeEnvironment.STAGE, "app-1")
    }

    @After
    fun tearDown() = server.shutdown()

    private fun pay(modeJson: JSONObject, modeType: String) = runOnMain {
        val request = B2bPgV2RequestInternal("token-1", modeJson.toString(), modeType)
        B2bPgPaymentRequester.fetchSdkPayPayload(factory, request, SdkContext.DEFAULT)
    }

    @Test
    fun payPageGoesToCheckoutAndOtherModesToPayments() {
        val modes = listOf(
            PayPagePaymentMode.getJsonRepresentation() to "/apis/b2b-pg/checkout/v2/sdk/pay",
            NetBankingPaymentMode("HDFC").getJsonRepresentation() to "/apis/b2b-pg/payments/v2/sdk/pay"
        )
        for ((modeJson, path) in modes) {
            // One queued answer per mode, taken by this mode's pay request.
            server.enqueue(MockResponse().setBody("""{"redirect":"x"}"""))

            val response = pay(modeJson, modeJson.getString("type"))

            assertEquals(NetworkResponseV2(200, """{"redirect":"x"}""", true), response)
            val sent = server.takeRequest()
            assertEquals("POST $path", "${sent.method} ${sent.path}")
            // The Authorization header carries the token from the request, and X-APP-ID the app id
            // given to initialise.
            assertEquals("token-1", sent.getHeader("Authorization"))
            assertEquals("app-1", sent.getHeader("X-APP-ID"))
            val body = JSONObject(sent.body.readUtf8())
            // The body embeds the mode's JSON object unchanged and the SdkContext by its enum
            // name.
            assertEquals(modeJson.toString(), body.getJSONObject("paymentMode").toString())
            assertEquals("DEFAULT", body.getString("sdkContext"))
        }
    }

    @Test
    fun errorsAndTransportFailuresInEachTransport() {
        val results = mutableListOf<String>()
        val listener = object : ResponseListener {
            override fun onSuccess(response: String) {
                results.add("success $response")
            }

            override fun onFailure(error: String, responseCode: Int) {
                results.add("$responseCode $error")
            }
        }
        // Each transport turns its outcome into "isSuccess code body". The listener-based ones
        // prefix false, since only failures are expected, and remove the result so that the next
        // wait starts from an empty list.
        val transports = listOf<() -> String>(
            {
                val response = pay(PayPagePaymentMode.getJsonRepresentation(), "PAY_PAGE")
                "${response.isSuccess} ${response.responseCode} ${response.responseBody}"
            },
            {
                factory[SdkConfigApi::class.java].fetchConfig(listener)
                // The answer arrives through the main looper, which idleUntil keeps running for up
                // to ten seconds.
                idleUntil { results.isNotEmpty() }
                "false " + results.removeAt(0)
            },
            {
                val url = server.url("/apis/b2b-pg/v1/sdk/events").toString()
                HttpRequestTask(ObjectFactoryHolder(factory), url, true, emptyMap(), "{}", listener).execute()
                idleUntil { results.isNotEmpty() }
                "false " + results.removeAt(0)
            }
        )
        // HttpRequestTask hands on the body as it is; the callbacks fall back to the status message.
        val expected = listOf(
            listOf("false 402 declined", "false 404 Client Error"),
            listOf("false 402 declined", "false 404 Client Error"),
            listOf("false 402 declined", "false 404 ")
        )
        for ((transport, outcomes) in transports.zip(expected)) {
            // Two queued answers per transport, taken in order by its two calls: a 402 with a
            // body, then a 404 with none, whose reason phrase MockWebServer fills in as Client
            // Error.
            server.enqueue(MockResponse().setResponseCode(402).setBody("declined"))
            server.enqueue(MockResponse().setResponseCode(404))
            assertEquals(outcomes, listOf(transport(), transport()))
        }

        server.shutdown()
        for (transport in transports) {
            // With the server down each transport reports -1; the text after it is the exception
            // message and is not compared.
            assertEquals("false -1", transport().split(" ").take(2).joinToString(" "))
        }
    }
}
