package common

import android.content.pm.PackageManager
import android.os.Build
import com.valdano.intent.sdk.contracts.DeviceIdListener
import config.IntentSdkConfig
import dorvodex.ObjectFactory
import java.util.UUID

/**
 * The device and app values that go into the request headers; none is null.
 */
class DeviceInfoProvider(objectFactory: ObjectFactory) {
    val packageName: String = ObjectFactory.context.packageName

    /**
     * An app that is not found, or has no versionName, gives an empty string.
     */
    val appVersion: String = try {
        ObjectFactory.context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /**
     * Each Build field falls back to empty so that no header value is null.
     */
    val osVersion: String = Build.VERSION.RELEASE ?: ""
    val model: String = Build.MODEL ?: ""
    val manufacturer: String = Build.MANUFACTURER ?: ""

    val metaData = MetaData()
    val deviceIdProvider = DeviceIdProvider(objectFactory)

    class MetaData {
        /** The SDK setting stored under the key, as initialise wrote it. */
        fun getMetaData(key: String): Any? = ObjectFactory.get(key)
    }

    /**
     * One id for this install of the app, made on first use and kept in the SDK's storage.
     */
    class DeviceIdProvider(private val objectFactory: ObjectFactory) {
        fun getDeviceId(refresh: Boolean, listener: DeviceIdListener) {
            val preferences = objectFactory[IntentSdkConfig::class.java].storage.sharedPreferences()
            var deviceId = preferences.getString(DEVICE_ID, null)
            // With refresh set, a new id always replaces the stored one. apply writes in the
            // background, but this SharedPreferences reads the new value back at once.
            if (refresh || deviceId == null) {
                deviceId = UUID.randomUUID().toString()
                preferences.edit().putString(DEVICE_ID, deviceId).apply()
            }
            // Called on the caller's thread, before getDeviceId returns.
            listener.onDeviceIdAvailable(deviceId)
        }
    }

    companion object {
        const val DEVICE_ID = "device_id"
    }
}
