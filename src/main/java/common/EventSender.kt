/*
 * Builds named events with JSON parameters and posts them to the events endpoint under the
 * configured base URL. No listener is passed, so answers and failures are not reported back to the
 * caller.
 */
package common

import app.payments.b2bpg.HttpRequestTask
import app.payments.b2bpg.ObjectFactoryHolder
import dorvodex.ObjectFactory
import org.json.JSONObject
import util.UrlBuilder

/**
 * Reports SDK events to the server, fire-and-forget.
 */
class EventSender(private val objectFactory: ObjectFactory) {

    fun createEvent(name: String): Event = Event(name)

    fun send(event: Event) {
        val url = UrlBuilder.buildUrl(objectFactory, "/apis/b2b-pg", "/v1/sdk/events")
        HttpRequestTask(
            ObjectFactoryHolder(objectFactory), url, true, emptyMap(), event.toJsonString(), null
        ).execute()
    }

    class Event(val name: String) {
        private val params = JSONObject()

        fun addParam(key: String, value: Any?) {
            // org.json's put with a null value removes the key instead of storing null.
            params.put(key, value)
        }

        fun toJsonString(): String =
            JSONObject().put("eventName", name).put("params", params).toString()
    }
}
