package app.payments.b2bpg

/**
 * How the SDK sends a request; StrategyResolver picks one for the build type.
 */
interface BuildStrategy {
    /**
     * Sends the request, a GET when isGet is true and otherwise a POST of the JSON body.
     */
    suspend fun execute(
        url: String,
        headers: Map<String, String>,
        body: String,
        isGet: Boolean
    ): NetworkResponseV2
}
