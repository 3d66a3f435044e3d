package config

/**
 * The top-level keys of a server's JSON answer; nested objects stay JSONObject.
 */
class ResponseMap : HashMap<String, Any?>()
