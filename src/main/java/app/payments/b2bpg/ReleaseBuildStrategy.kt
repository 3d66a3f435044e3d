/*
 * Sends requests asynchronously on the shared OkHttp client. The caller stays suspended until
 * ResponseCallback, which is given the continuation, resumes it with the answer.
 */
package app.payments.b2bpg

import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.coroutines.suspendCoroutine

open class ReleaseBuildStrategy : BuildStrategy {
    override suspend fun execute(
        url: String,
        headers: Map<String, String>,
        body: String,
        isGet: Boolean
    ): NetworkResponseV2 = suspendCoroutine { continuation ->
        val request = Request.Builder().url(url).headers(headers.toHeaders())
        // Only a POST carries the body; for a GET it is ignored.
        if (!isGet) request.post(body.toRequestBody(HttpClient.JSON))
        HttpClient.okHttpClient.newCall(request.build()).enqueue(ResponseCallback(continuation))
    }
}
