/*
 * Wraps the release strategy's request path with debug logging: the URL and body before sending
 * and the response after, with headers left unlogged and the result unchanged.
 */
package app.payments.b2bpg

import common.Logger

/**
 * The release strategy, with each request and its answer logged.
 */
class DebugBuildStrategy : ReleaseBuildStrategy() {
    override suspend fun execute(
        url: String,
        headers: Map<String, String>,
        body: String,
        isGet: Boolean
    ): NetworkResponseV2 {
        Logger.log(TAG, "request $url $body")
        return super.execute(url, headers, body, isGet).also { Logger.log(TAG, "response $it") }
    }

    companion object {
        const val TAG = "DebugBuildStrategy"
    }
}
