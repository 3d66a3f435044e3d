/*
 * Turns an OkHttp Callback into a coroutine result: HTTP successes, HTTP errors and I/O failures
 * all resume with Result.success carrying a NetworkResponseV2, never an exception, on a MainScope
 * launch.
 */
package app.payments.b2bpg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import common.Logger
import java.io.IOException
import kotlin.coroutines.Continuation

class ResponseCallback(private val continuation: Continuation<NetworkResponseV2>) : Callback {
    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            // The body is read on the OkHttp callback thread before launching; a null body becomes
            // an empty string.
            val body = response.body?.string()
            val result = NetworkResponseV2(response.code, body ?: "", true)
            MainScope().launch {
                continuation.resumeWith(Result.success(result))
                // Closing happens after resuming, on the IO dispatcher, so it does not run on the
                // main thread.
                withContext(Dispatchers.IO) {
                    response.close()
                }
            }
        } else {
            // A null or empty error body is replaced by the HTTP status message.
            val errorBody = response.body?.string().takeUnless { it.isNullOrEmpty() } ?: response.message
            val result = NetworkResponseV2(response.code, errorBody, false)
            MainScope().launch {
                continuation.resumeWith(Result.success(result))
                withContext(Dispatchers.IO) {
                    response.close()
                }
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.log("OkHttpAPIManager", "onFailure ${e.localizedMessage}")
        // -1 as response code marks a transport failure, as opposed to an HTTP status; no response
        // exists to close.
        val result = NetworkResponseV2(-1, e.localizedMessage ?: "", false)
        MainScope().launch {
            continuation.resumeWith(Result.success(result))
        }
    }
}
