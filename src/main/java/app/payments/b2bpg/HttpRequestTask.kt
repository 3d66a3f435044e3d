/*
 * Runs one HTTP request on a background thread and passes the result to an optional listener on
 * the main thread. doInBackground packs the constructor values into an initialization bundle, gets
 * an HttpClient built from it by the holder's delegate factory, and returns its response;
 * onPostExecute then calls onSuccess or onFailure depending on isSuccess.
 */
package app.payments.b2bpg

import android.os.AsyncTask
import dorvodex.ObjectFactory

class HttpRequestTask(
    val objectFactory: ObjectFactoryHolder,
    val url: String,
    val isPost: Boolean,
    val headers: Map<String, String>,
    val body: String,
    val listener: ResponseListener?
) : AsyncTask<Void, Void, NetworkResponseV2>() {
    val useCache = false

    override fun doInBackground(vararg params: Void?): NetworkResponseV2 {
        // The !! throws if the holder has no delegate factory yet, so the holder must be set up
        // before execute.
        val delegateFactory = objectFactory.delegateFactory!!

        val bundle = delegateFactory[ObjectFactory.InitializationBundle::class.java]
        bundle.put("url", url)
        bundle.put("isPost", isPost)
        bundle.put("useCache", useCache)
        bundle.put("defaultCache", false)
        bundle.put("headers", headers)
        bundle.put("body", body)
        val httpClient = delegateFactory[HttpClient::class.java, bundle]
        return httpClient.makeRequest()
    }

    override fun onPostExecute(networkResponse: NetworkResponseV2) {
        if (listener != null) {
            if (networkResponse.isSuccess) {
                listener.onSuccess(networkResponse.responseBody)
            } else {
                listener.onFailure(networkResponse.responseBody, networkResponse.responseCode)
            }
        }
    }
}
