/*
 * Gives access to the SDK's private SharedPreferences file, looked up by name through the Context
 * that ObjectFactory stored, plus shortcuts that each write one value with apply.
 */
package config

import android.content.Context
import android.content.SharedPreferences
import dorvodex.ObjectFactory

/**
 * The SDK's stored settings, in one SharedPreferences file.
 */
class IntentSdkConfig(objectFactory: ObjectFactory) {
    val storage = Storage()

    class Storage {
        fun sharedPreferences(): SharedPreferences =
            ObjectFactory.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

        // Takes the value before the key, unlike putLong.
        fun putBoolean(value: Boolean, key: String) {
            sharedPreferences().edit().putBoolean(key, value).apply()
        }

        fun putLong(key: String, value: Long) {
            sharedPreferences().edit().putLong(key, value).apply()
        }
    }

    companion object {
        const val PREFERENCES_NAME = "com.valdano.intent.sdk.config"
    }
}
