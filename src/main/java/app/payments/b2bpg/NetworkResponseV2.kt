/*
 * One HTTP outcome; toString lists isSuccess first, and hashCode folds all three fields with
 * multiplier 31.
 */
package app.payments.b2bpg

data class NetworkResponseV2(
    val responseCode: Int,
    val responseBody: String,
    val isSuccess: Boolean
) {
    override fun toString(): String =
        "NetworkResponseV2(isSuccess=$isSuccess, responseCode=$responseCode, responseBody=$responseBody)"

    override fun hashCode(): Int =
        ((if (isSuccess) 1 else 0) * 31 + responseCode.hashCode()) * 31 + responseBody.hashCode()
}
