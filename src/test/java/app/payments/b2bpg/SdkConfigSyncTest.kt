/*
 * Runs config syncs against a MockWebServer whose dispatcher answers the config path with whatever
 * configAnswer holds and every other request with an empty 200. Each test sets the answer, syncs,
 * waits for a known number of requests, then checks stored preferences, event names or headers.
 * Together they cover a first fetch, a still-valid config, rejected answers, a wrongly typed
 * field, a failed fetch and the device and app id header rules.
 */
package app.payments.b2bpg

import android.content.SharedPreferences
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import config.IntentSdkConfig
import dorvodex.BuildStrategy
import dorvodex.ObjectFactory
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.UrlBuilder
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SdkConfigSyncTest {
    private val server = MockWebServer()
    private var configAnswer = MockResponse()
    private lateinit var factory: ObjectFactory
    private lateinit var preferences: SharedPreferences

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.endsWith("/sdk/config")) configAnswer else MockResponse()
        }
        server.start()
        factory = ObjectFactory(RuntimeEnvironment.getApplication())
        ObjectFactory.put(UrlBuilder.BASE_URL, server.url("/").toString().removeSuffix("/"))
        // Only BASE_URL points at the server, so requests reach it only if PRODUCTION leaves the
        // UAT flag unset.
        BuildStrategy.initialise(factory, "MERCHANT", PhonePeEnvironment.PRODUCTION, "app-1")
        preferences = factory[IntentSdkConfig::class.java].storage.sharedPreferences()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun answer(json: String) {
        configAnswer = MockResponse().setBody(json)
    }

    /** Syncs and returns the config requests and the events that the server received. */
    private fun sync(requestCount: Int): Pair<List<RecordedRequest>, List<JSONObject>> {
        SdkConfigSync.syncSdkConfig()
        val received = mutableListOf<RecordedRequest>()
        idleUntil {
            // Polls for 10 ms per pass while idleUntil drives the main looper; if fewer than
            // requestCount requests come within ten seconds, idleUntil's check fails the test.
            server.takeRequest(10, TimeUnit.MILLISECONDS)?.let { received.add(it) }
            received.size == requestCount
        }
        // Events and config fetches are told apart by path, since they may arrive in any order.
        val (events, config) = received.partition { it.path!!.endsWith("/sdk/events") }
        return config to events.map { JSONObject(it.body.readUtf8()) }
    }

    /**
     * Sorted, so the asserted lists are alphabetical rather than in arrival order.
     */
    private fun names(events: List<JSONObject>) = events.map { it.getString("eventName") }.sorted()

    @Test
    fun firstSyncFetchesStoresAndReports() {
        answer(
            """{"code":"SUCCESS","data":{"sdkStartupConfig":{
                "availabilityCheck":{"enabled":true,"timeoutMs":1500},
                "eventBatching":{"enabled":false,"eventIngestionEnabled":true,"timeoutMs":200,
                    "delayMs":300,"batchSize":20,"localEventSizeLimit":400},
                "validForMs":60000,"sdk_config_is_should_show_enabled":true}}}"""
        )
        val before = System.currentTimeMillis()

        // Three requests: the config GET and two events.
        val (config, events) = sync(3)

        assertEquals("GET", config.single().method)
        assertEquals("app-1", config.single().getHeader("X-APP-ID"))
        assertEquals(ObjectFactory.sessionId, config.single().getHeader("X-SDK-SESSION-ID"))
        assertEquals(listOf("SDK_SYNC_CONFIG_STARTED", "SDK_SYNC_CONFIG_SUCCESS"), names(events))
        // The device id written while headers were built and the time-dependent expiry are left
        // out of the comparison.
        val stored = preferences.all - "device_id" - "sdk_config_valid_till_ms"
        // Nested keys are flattened to snake case, for example availabilityCheck.timeoutMs to
        // availability_check_timeout_ms. Numbers are stored as Long, and localEventSizeLimit loses
        // the batching prefix.
        assertEquals(
            mapOf(
                "availability_check_enabled" to true, "availability_check_timeout_ms" to 1500L,
                "event_batching_enabled" to false, "event_batching_event_ingestion_enabled" to true,
                "event_batching_timeout_ms" to 200L, "event_batching_delay_ms" to 300L,
                "event_batching_batch_size" to 20L, "event_local_event_size_limit" to 400L,
                "sdk_config_valid_for_ms" to 60000L, "sdk_config_is_should_show_enabled" to true
            ),
            stored
        )
        // Expiry is the fetch time plus validForMs, so at least before + 60000.
        assertTrue(preferences.getLong("sdk_config_valid_till_ms", 0) >= before + 60000)
    }

    @Test
    fun freshConfigSkipsTheFetch() {
        preferences.edit().putLong("sdk_config_valid_till_ms", System.currentTimeMillis() + 60000).apply()

        // Only the NOT_REQUIRED event is sent, and the unexpired config is not fetched again.
        val (config, events) = sync(1)

        assertTrue(config.isEmpty())
        assertEquals(listOf("SDK_SYNC_CONFIG_NOT_REQUIRED"), names(events))
    }

    @Test
    fun onlyTheFieldsOfASuccessAnswerAreStored() {
        // A FAILED code, then a body that is not JSON: each sync still fetches, because neither
        // stores an expiry.
        answer("""{"code":"FAILED","data":{"sdkStartupConfig":{"validForMs":5}}}""")
        sync(3)
        answer("not json")
        sync(3)
        assertFalse(preferences.contains("sdk_config_valid_for_ms"))

        answer("""{"code":"SUCCESS","data":{"sdkStartupConfig":{"availabilityCheck":{"enabled":true}}}}""")
        sync(3)
        // No expiry key remains either, so a success without validForMs sets none.
        assertEquals(setOf("availability_check_enabled"), preferences.all.keys - "device_id")
    }

    @Test
    fun wronglyTypedFieldReportsStoreFailedAndKeepsTheExpiry() {
        answer("""{"code":"SUCCESS","data":{"sdkStartupConfig":{"availabilityCheck":{"enabled":"maybe"},"validForMs":5}}}""")

        // Four requests: the fetch and three events, one of them STORE_FAILED.
        val (_, events) = sync(4)

        assertEquals(
            listOf("SDK_SYNC_CONFIG_STARTED", "SDK_SYNC_CONFIG_STORE_FAILED", "SDK_SYNC_CONFIG_SUCCESS"),
            names(events)
        )
        // Though validForMs is 5, no expiry is written once a field fails to store.
        assertFalse(preferences.contains("sdk_config_valid_till_ms"))
    }

    @Test
    fun failedFetchPostponesByTheStoredValidity() {
        // With a stored validity of 60000 ms, a failed fetch still sets the expiry to at least now
        // plus that.
        preferences.edit().putLong("sdk_config_valid_for_ms", 60000).apply()
        configAnswer = MockResponse().setResponseCode(500).setBody("down")
        val before = System.currentTimeMillis()

        val (_, events) = sync(3)

        assertTrue(preferences.getLong("sdk_config_valid_till_ms", 0) >= before + 60000)
        val failed = events.single { it.getString("eventName") == "SDK_SYNC_CONFIG_FAILED" }
        // The FAILED event carries the HTTP status and the response body as its error.
        assertEquals(500, failed.getJSONObject("params").getInt("responseCode"))
        assertEquals("down", failed.getJSONObject("params").getString("error"))
    }

    @Test
    fun headersCarryTheDeviceIdRules() {
        // Each stored device id maps to its expected X-DEVICE-UPI-ID. A UUID-shaped id loses its
        // dashes and is upper-cased, short-id passes as it is, and an empty id drops both device
        // headers.
        val cases = mapOf(
            "0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d" to "0A1B2C3D4E5F6A7B8C9D0E1F2A3B4C5D",
            "short-id" to "short-id",
            "" to null
        )
        for ((deviceId, upiId) in cases) {
            preferences.edit().putString("device_id", deviceId).apply()
            var delivered: Map<String, String>? = null
            val headers = mutableMapOf("Authorization" to "token")

            SdkConfigSync.addRequestHeaders(factory, headers, object : SdkConfigSync.HeadersListener {
                override fun onHeadersReady(headers: Map<String, String>) {
                    delivered = headers
                }
            })

            // The listener is called before addRequestHeaders returns, so delivered is already
            // set; caller headers such as Authorization are kept.
            assertEquals("token", delivered!!["Authorization"])
            assertEquals("phonepe_android_sdk", delivered!!["X-CHANNEL-ID"])
            assertEquals(deviceId.ifEmpty { null }, delivered!!["X-DEVICE-ID"])
            assertEquals(upiId, delivered!!["X-DEVICE-UPI-ID"])
        }
    }

    @Test
    fun appIdHeaderOnlyWhenInitialisedWithOne() {
        BuildStrategy.initialise(factory, "MERCHANT", PhonePeEnvironment.PRODUCTION, null)
        val headers = mutableMapOf<String, String>()

        SdkConfigSync.addRequestHeaders(factory, headers, object : SdkConfigSync.HeadersListener {
            override fun onHeadersReady(headers: Map<String, String>) {}
        })

        // The caller's own map receives the headers, and with a null app id X-APP-ID is left out.
        assertNull(headers["X-APP-ID"])
        assertTrue(headers.getValue("X-DEVICE-UPI-ID").length <= 35)
    }
}
