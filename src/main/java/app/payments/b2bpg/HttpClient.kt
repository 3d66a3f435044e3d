/*
 * Builds an OkHttp request from the bundle's url, headers, isPost and body entries, runs it
 * synchronously on the shared client, and turns any answer or IOException into a
 * NetworkResponseV2.
 */
package app.payments.b2bpg

import dorvodex.ObjectFactory
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Makes the request that HttpRequestTask put in the bundle, on the calling thread.
 */
class HttpClient(objectFactory: ObjectFactory, private val bundle: ObjectFactory.InitializationBundle) {

    @Suppress("UNCHECKED_CAST")
    fun makeRequest(): NetworkResponseV2 {
        val request = Request.Builder()
            .url(bundle.get("url") as String)
            .headers((bundle.get("headers") as Map<String, String>).toHeaders())
        // Without a POST the builder's default method, GET, is used and the body entry is not
        // read.
        if (bundle.get("isPost") as Boolean) {
            request.post((bundle.get("body") as String).toRequestBody(JSON))
        }
        return try {
            okHttpClient.newCall(request.build()).execute().use {
                // Non-2xx statuses are not exceptions: they come back with their code and body and
                // with isSuccessful false; an absent body becomes "".
                NetworkResponseV2(it.code, it.body?.string() ?: "", it.isSuccessful)
            }
        } catch (e: IOException) {
            // Transport failures use -1 as the code and the exception message as the body.
            NetworkResponseV2(-1, e.localizedMessage ?: "", false)
        }
    }

    companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()

        /** One OkHttp client for all of the SDK's requests. */
        val okHttpClient = OkHttpClient()
    }
}
