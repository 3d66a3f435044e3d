/*
 * Keeps a stored SDK startup configuration up to date and builds the common request headers.
 * syncSdkConfig compares the current time with a stored expiry. Once that expiry has passed, it
 * asks SdkConfigApi for the config, copies the fields it recognises into IntentSdkConfig storage
 * and sets a new expiry; otherwise it only reports that no refresh was needed. Events go through
 * EventSender at start, success, store failure, request failure and not-required, and any error
 * while sending them is only logged. addRequestHeaders fills a map supplied by the caller and
 * delivers it through HeadersListener from the device-id callback.
 */
package app.payments.b2bpg

import com.valdano.intent.sdk.contracts.DeviceIdListener
import common.DeviceInfoProvider
import common.EventSender
import common.Logger
import common.StringUtils
import config.IntentSdkConfig
import config.JsonUtils
import config.ResponseMap
import org.json.JSONObject
import dorvodex.ObjectFactory
import dorvodex.BuildStrategy as SdkHelper
import java.util.Date
import java.util.Locale

object SdkConfigSync {
    @JvmStatic
    fun syncSdkConfig() {
        val objectFactory: ObjectFactory = SdkHelper.getObjectFactory()

        val intentSdkConfig = objectFactory[IntentSdkConfig::class.java]

        val startTime = System.currentTimeMillis()


        // A missing expiry reads as 0, so the first call, or a call after storage was cleared,
        // always fetches. The test is strictly greater: with expiry 10000, a time of 10001 fetches
        // and a time of 10000 does not.
        if (startTime > intentSdkConfig.storage.sharedPreferences()
                .getLong("sdk_config_valid_till_ms", 0)
        ) {
            val sendEventStarted = "SDK_SYNC_CONFIG_STARTED"
            try {
                // Lookup, event creation and sending all sit inside the try, so a telemetry error
                // is logged and never stops the sync.
                val eventSender = SdkHelper.getObjectFactory()[EventSender::class.java]
                eventSender.send(eventSender.createEvent(sendEventStarted))
            } catch (e: Exception) {
                Logger.log("EventDebug", "error in send event", e);
            }
            Logger.log("checkAvailability", "Starting syncSDKConfig call")
            // The callbacks capture intentSdkConfig and objectFactory from this call and write
            // their results to the same storage keys that the expiry check reads.
            objectFactory[SdkConfigApi::class.java].fetchConfig(object : ResponseListener {
                override fun onSuccess(response: String) {
                    // The success event is sent before the body is parsed, so it is reported even
                    // when the code is not SUCCESS or storing fails.
                    val sendEventSuccess = "SDK_SYNC_CONFIG_SUCCESS"
                    try {
                        val eventSender = SdkHelper.getObjectFactory()[EventSender::class.java]
                        eventSender.send(eventSender.createEvent(sendEventSuccess))
                    } catch (e: Exception) {
                        Logger.log("EventDebug", "error in send event", e);
                    }
                    Logger.log("checkAvailability", "onSuccess $response")
                    //now you got the successful response
                    val data = JsonUtils.fromJsonString(response, objectFactory, ResponseMap::class.java)
                    if (data != null && "SUCCESS" == data["code"] as String?) {
                        Logger.log("checkAvailability", "data " + (data["data"] as JSONObject?))
                        val jsonObject = data["data"] as JSONObject?

                        try {
                            // Without sdkStartupConfig nothing is written and the expiry is not
                            // moved, so the next call fetches again.
                            if (jsonObject != null && jsonObject.has("sdkStartupConfig")) {
                                // When validForMs is present, the new expiry is the current time
                                // plus that value, taken after the fields above are written:
                                // validForMs 3600000 at time 1000 gives 3601000. The period is
                                // also stored, because onFailure and the not-required branch use
                                // it.
                                jsonObject.getJSONObject("sdkStartupConfig").let {
                                    // get object from data

                                    if (it.has("availabilityCheck")) {
                                        // get object from sdkStartupConfig
                                        it.getJSONObject("availabilityCheck").let { sub ->
                                            if (sub.has("enabled"))
                                                // putBoolean takes the value first and the key
                                                // second, the reverse of putLong.
                                                intentSdkConfig.storage.putBoolean(
                                                    sub.getBoolean("enabled"),
                                                    "availability_check_enabled",
                                                )

                                            if (sub.has("timeoutMs"))
                                                intentSdkConfig.storage.putLong(
                                                    "availability_check_timeout_ms",
                                                    sub.getLong("timeoutMs"),
                                                )
                                        }
                                    }

                                    // Each batching field is copied only when present, so a
                                    // missing field keeps the value from an earlier sync.
                                    if (it.has("eventBatching")) {
                                        // get object from sdkStartupConfig
                                        it.getJSONObject("eventBatching").let { sub ->
                                            if (sub.has("enabled"))
                                                intentSdkConfig.storage.putBoolean(
                                                    sub.getBoolean("enabled"),
                                                    "event_batching_enabled",
                                                )

                                            if (sub.has("eventIngestionEnabled"))
                                                intentSdkConfig.storage.putBoolean(
                                                    sub.getBoolean("eventIngestionEnabled"),
                                                    "event_batching_event_ingestion_enabled",
                                                )

                                            if (sub.has("timeoutMs"))
                                                intentSdkConfig.storage.putLong(
                                                    "event_batching_timeout_ms",
                                                    sub.getLong("timeoutMs"),
                                                )

                                            if (sub.has("delayMs"))
                                                intentSdkConfig.storage.putLong(
                                                    "event_batching_delay_ms",
                                                    sub.getLong("delayMs"),
                                                )

                                            if (sub.has("batchSize"))
                                                intentSdkConfig.storage.putLong(
                                                    "event_batching_batch_size",
                                                    sub.getLong("batchSize"),
                                                )

                                            // This value comes from eventBatching but is stored
                                            // under an event_local_ key, not an event_batching_
                                            // one.
                                            if (sub.has("localEventSizeLimit"))
                                                intentSdkConfig.storage.putLong(
                                                    "event_local_event_size_limit",
                                                    sub.getLong("localEventSizeLimit"),
                                                )
                                        }
                                    }


                                    // check validForMs exist
                                    if (it.has("validForMs")) {
                                        // getting value and store it
                                        intentSdkConfig.storage.putLong(
                                            "sdk_config_valid_for_ms", it.getLong("validForMs")
                                        )

                                        // get sdk config valid for ms
                                        val validForMs = it.getLong("validForMs")

                                        // calculating time to valid for TillMs
                                        val validTillMs = validForMs + System.currentTimeMillis()

                                        // putting validTillMs in shared prefrence
                                        intentSdkConfig.storage.putLong("sdk_config_valid_till_ms", validTillMs)
                                    }

                                    // This flag is stored under the same name it has in the
                                    // config, unlike the other fields, whose stored keys differ
                                    // from their JSON names.
                                    if (it.has("sdk_config_is_should_show_enabled")) {
                                        intentSdkConfig.storage.putBoolean(
                                            it.getBoolean(
                                                "sdk_config_is_should_show_enabled"
                                            ), "sdk_config_is_should_show_enabled"
                                        )

                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Only the exception message is attached; it may be null, which the
                            // Any? map allows.
                            val params = HashMap<String, Any?>().apply {
                                put("error", e.localizedMessage)
                            }
                            val sendEventStoreFailed = "SDK_SYNC_CONFIG_STORE_FAILED"

                            // Sending has its own try, so a telemetry error is logged instead of
                            // escaping from onSuccess.
                            try {
                                val eventSender = SdkHelper.getObjectFactory()[EventSender::class.java]
                                val event = eventSender.createEvent(sendEventStoreFailed)
                                for ((key, value) in params.entries)
                                    event.addParam(key, value)
                                eventSender.send(event)
                            } catch (e: Exception) {
                                Logger.log("EventDebug", "error in send event", e)
                            }
                            // Logged after the event attempt, whether or not sending succeeded.
                            Logger.log("IntentSDKConfig", e.message, e)
                        }


                    }
                }

                // Even on failure the expiry is pushed forward, so no new fetch starts until the
                // stored period passes. If no period was ever stored, the new expiry is just the
                // current time, and any later call fetches again.
                override fun onFailure(error: String, responseCode: Int) {
                    // Read before the overwrite below, because the last-update time must come from
                    // the expiry that was in force before this failure.
                    val lastValidTillMs =
                        intentSdkConfig.storage.sharedPreferences()
                            .getLong("sdk_config_valid_till_ms", 0)
                    // postpone the next sync by the stored validity period
                    intentSdkConfig.storage.putLong(
                        "sdk_config_valid_till_ms",
                        intentSdkConfig.storage.sharedPreferences()
                            .getLong("sdk_config_valid_for_ms", 0) + System.currentTimeMillis()
                    )
                    Logger.log("checkAvailability", "onFailure " + error)
                    //now you got the failure code and message
                    val expiresAt =
                        intentSdkConfig.storage.sharedPreferences()
                            .getLong("sdk_config_valid_till_ms", 0)
                    // The last update time is the expiry before this failure minus validity,
                    // e.g. expiry 10000 and validity 4000 gives 6000.
                    val lastConfigAt =
                        lastValidTillMs - intentSdkConfig.storage.sharedPreferences()
                            .getLong("sdk_config_valid_for_ms", 0)
                    // With nothing stored, both the expiry and the last-update time work out to 0,
                    // so the event carries Date(0).
                    val params = hashMapOf(
                        "responseCode" to responseCode,
                        "error" to error,
                        "currentTimeStr" to Date(System.currentTimeMillis()),
                        "expiresAtStr" to Date(expiresAt),
                        "lastUpdateTimeStr" to Date(lastConfigAt)
                    )
                    val sendEventFailed = "SDK_SYNC_CONFIG_FAILED"
                    try {
                        val eventSender = SdkHelper.getObjectFactory()[EventSender::class.java]
                        val event = eventSender.createEvent(sendEventFailed)
                        for ((key, value) in params.entries)
                            event.addParam(key, value)
                        eventSender.send(event)
                    } catch (e: Exception) {
                        Logger.log("EventDebug", "error in send event", e)
                    }
                }
            })
        } else {
            // Reached while the current time is at or before the stored expiry; no request is
            // made.
            Logger.log("PhonePe", "SDK Config refresh not required")
            val expiresAt =
                intentSdkConfig.storage.sharedPreferences().getLong("sdk_config_valid_till_ms", 0)
            // Same derivation as in onFailure: an expiry of 90000 with a period of 60000 reports a
            // last update at 30000.
            val lastConfigAt =
                intentSdkConfig.storage.sharedPreferences().getLong("sdk_config_valid_till_ms", 0) -
                        intentSdkConfig.storage.sharedPreferences().getLong("sdk_config_valid_for_ms", 0)
            // Unlike the failure event, this one carries only the three time entries, with no
            // responseCode or error.
            val params = hashMapOf(

                "currentTimeStr" to Date(System.currentTimeMillis()),
                "expiresAtStr" to Date(expiresAt),
                "lastUpdateTimeStr" to Date(lastConfigAt)
            )
            val sendEventNotRequired = "SDK_SYNC_CONFIG_NOT_REQUIRED"
            try {
                val eventSender = SdkHelper.getObjectFactory()[EventSender::class.java]
                val event = eventSender.createEvent(sendEventNotRequired)
                for ((key, value) in params.entries)
                    event.addParam(key, value)
                eventSender.send(event)
            } catch (e: Exception) {
                Logger.log("EventDebug", "error in send event", e);
            }
        }
    }

    /**
     * Writes into the caller's own map and passes that same map to the listener. The listener runs
     * only when the device-id provider calls back.
     */
    @JvmStatic
    fun addRequestHeaders(
        objectFactory: ObjectFactory, headers: MutableMap<String, String>, listener: HeadersListener
    ) {
        val deviceInfoProvider = objectFactory[DeviceInfoProvider::class.java]

        // Setting these names overwrites any entries the caller already had under them.
        headers["Content-Type"] = "application/json"
        headers["X-CHANNEL-ID"] = "phonepe_android_sdk"
        headers["X-SOURCE-VERSION"] = "3.0.0-1450253-SNAPSHOT"

        // Device values are read from DeviceInfoProvider each time this method runs.
        headers["X-APP-VERSION"] = deviceInfoProvider.appVersion
        headers["X-OS-VERSION"] = deviceInfoProvider.osVersion
        headers["X-DEVICE-MODEL"] = deviceInfoProvider.model
        headers["X-DEVICE-MANUFACTURER"] = deviceInfoProvider.manufacturer
        headers["X-MERCHANT-APP-ID"] = deviceInfoProvider.packageName

        // adding Source header
        headers["X-SOURCE"] = "sdk"
        headers["X-SOURCE-PLATFORM"] = "android"
        headers["X-SOURCE-PLATFORM-VERSION"] = deviceInfoProvider.osVersion
        // Read from ObjectFactory.sessionId when the headers are built.
        headers["X-SDK-SESSION-ID"] = ObjectFactory.sessionId

        // The metadata is looked up twice, once for the null test and once for the value. When it
        // is missing, appId becomes an empty string, and a value that is present must be a String
        // for the cast.
        val appId = if (null != deviceInfoProvider.metaData.getMetaData(
                "com.valdano.android.sdk.AppId"
            )
        ) deviceInfoProvider.metaData.getMetaData(
            "com.valdano.android.sdk.AppId"
        ) as String?
        else ""

        // X-APP-ID is added only when StringUtils.isEmpty reports the id as non-empty, so the
        // empty default never becomes a header.
        if (!StringUtils.isEmpty(appId)) {
            headers["X-APP-ID"] = appId!!
        }


        // A null or empty device id leaves out both device headers but still reaches
        // onHeadersReady, so the caller always gets its map back.
        val deviceIdListener: DeviceIdListener = object : DeviceIdListener {
            override fun onDeviceIdAvailable(deviceId: String?) {
                if (deviceId != null && deviceId.isNotEmpty()) {
                    headers["X-DEVICE-ID"] = deviceId
                    // ids longer than 35 chars are stripped of dashes and upper-cased, then cut to 35
                    val upiId =
                        if (deviceId.length > 35) deviceId.replace("-", "")
                            .uppercase(Locale.getDefault()) else deviceId
                    // Examples: a 36-character id with 4 dashes becomes 32 upper-case characters
                    // and is kept whole. A 40-character id with no dashes is upper-cased and cut
                    // to its first 35. An id of 35 characters or fewer keeps its case and length.
                    headers["X-DEVICE-UPI-ID"] = upiId.substring(
                        0, Math.min(35, upiId.length)
                    )
                }
                // Called outside the if, so the headers are delivered whether or not a device id
                // was supplied.
                listener.onHeadersReady(headers)
            }
        }
        deviceInfoProvider.deviceIdProvider.getDeviceId(false, deviceIdListener)
    }

    /**
     * Callback for addRequestHeaders, receiving the filled header map.
     */
    interface HeadersListener {
        fun onHeadersReady(headers: Map<String, String>)
    }
}
