/*
 * Adapts OkHttp's asynchronous callback to a ResponseListener. The body is read on the OkHttp
 * callback thread, the listener is then called in a new MainScope coroutine, and the response is
 * closed afterwards on the IO dispatcher.
 */
package app.payments.b2bpg

import common.Logger
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ResponseCallback2 (@JvmField val listener: ResponseListener) : Callback {

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            // The body is read here, before the coroutine starts, and a missing body is passed on
            // as an empty string.
            val responseData = response.body?.string()
            MainScope().launch {
                listener.onSuccess(responseData ?: "")
                withContext(Dispatchers.IO) {
                    response.close()
                }
            }
        } else {
            // An empty or missing error body falls back to the status message, so a 404 with no
            // body reports response.message with code 404.
            val errorMessage = response.body?.string().takeUnless { it.isNullOrEmpty() } ?: response.message
            MainScope().launch {
                listener.onFailure(errorMessage, response.code)
                withContext(Dispatchers.IO) {
                    response.close()
                }
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        Logger.log("OkHttpAPIManager", "onFailure ${e.localizedMessage}")
        MainScope().launch {
            // Code -1 marks a transport failure that has no HTTP status.
            listener.onFailure(e.message ?: "", -1)
        }
    }
}
