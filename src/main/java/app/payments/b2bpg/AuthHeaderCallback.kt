/*
 * Bridges the headers listener to a coroutine: the headers delivered resume the suspended caller
 * with that map.
 */
package app.payments.b2bpg

import kotlin.coroutines.Continuation

class AuthHeaderCallback(private val continuation: Continuation<Map<String, String>>) :
    SdkConfigSync.HeadersListener {
    override fun onHeadersReady(headers: Map<String, String>) {
        continuation.resumeWith(Result.success(headers))
    }
}
