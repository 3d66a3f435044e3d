package app.payments.b2bpg

import dorvodex.ObjectFactory
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import util.UrlBuilder

class SdkConfigApi(private val objectFactory: ObjectFactory) {
    /**
     * Asks the server for the SDK start-up config with the standard headers; the answer reaches
     * the listener on the main thread.
     */
    fun fetchConfig(listener: ResponseListener) {
        val url = UrlBuilder.buildUrl(objectFactory, "/apis/b2b-pg", "/v1/sdk/config")
        // The request is built inside the callback because the headers exist only once
        // addRequestHeaders hands them over; it is sent as a GET.
        SdkConfigSync.addRequestHeaders(objectFactory, HashMap(), object : SdkConfigSync.HeadersListener {
            override fun onHeadersReady(headers: Map<String, String>) {
                val request = Request.Builder().url(url).headers(headers.toHeaders()).build()
                HttpClient.okHttpClient.newCall(request).enqueue(ResponseCallback2(listener))
            }
        })
    }
}
