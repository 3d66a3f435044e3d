package model

import org.json.JSONObject

/**
 * The JSON body of a B2B PG pay request.
 */
class B2bPgV2RequestBody {
    private val body = JSONObject()

    fun put(key: String, value: Any?) {
        // A null value removes the key rather than sending null.
        body.put(key, value)
    }

    fun toJsonString(): String = body.toString()
}
