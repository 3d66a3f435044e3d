package config

import dorvodex.ObjectFactory
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {
    /**
     * Fills a map of the asked-for type with the top-level keys of the JSON text; null when the
     * text is not a JSON object.
     */
    @JvmStatic
    fun <T : MutableMap<String, Any?>> fromJsonString(
        json: String,
        objectFactory: ObjectFactory,
        type: Class<T>
    ): T? {
        val jsonObject = try {
            JSONObject(json)
        } catch (e: JSONException) {
            return null
        }
        // The map comes from the factory, so type needs a constructor it can use. Values stay
        // org.json types.
        return objectFactory[type].apply {
            for (key in jsonObject.keys()) put(key, jsonObject.get(key))
        }
    }
}
