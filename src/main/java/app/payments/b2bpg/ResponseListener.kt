/*
 * Callback for an answer: the body on success, or error text and status code.
 */
package app.payments.b2bpg

interface ResponseListener {
    fun onSuccess(response: String)

    fun onFailure(error: String, responseCode: Int)
}
