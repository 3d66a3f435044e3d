/*
 * Keeps process-wide SDK setup. initialise writes merchant, app and environment flags through the
 * static ObjectFactory put calls, then stores the factory and a success flag, which
 * isSdkInitialised and getObjectFactory read back. isSimulator reads the environment flags that
 * initialise writes, so it returns false until initialise has set them. isUpiAppInstalled and
 * isSignatureValid are standalone checks that do not depend on initialisation.
 */
package dorvodex

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Base64
import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.SDKType
import common.Logger
import sdkutil.PackageResolver
import sdkutil.SignerConfig
import java.security.MessageDigest
import java.util.Locale

object BuildStrategy {
    /**
     * Read only inside initialise, which stores its lowercased name under "sdkType", so it must be
     * set before initialise is called.
     */
    @JvmField
    var sdkType = SDKType.NATIVE

    /**
     * Assigned only near the end of initialise, so null means initialise has not got that far.
     */
    @JvmField
    var objectFactory: ObjectFactory? = null

    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun getObjectFactory(): ObjectFactory {
        // Throws rather than returning null, so callers that run before initialise fail with the
        // init exception.
        return objectFactory ?: throw PhonePeInitException()
    }

    @JvmStatic
    fun isUpiAppInstalled(objectFactory: ObjectFactory, appPackage: String): Boolean {
        val upiAppIntent = Intent().apply {
            data = Uri.parse("upi://pay")
            setPackage(appPackage)
        }
        val activities = PackageResolver.resolveActivities(objectFactory, upiAppIntent)
        return !activities.isNullOrEmpty()
    }

    @JvmStatic
    fun isSimulator(objectFactory: ObjectFactory): Boolean {
        // A key that is absent or holds null counts as false.
        val isSandbox = ObjectFactory.get("com.valdano.android.sdk.isSimulator") as Boolean? ?: false

        val isStageSimulator =
            ObjectFactory.get("com.valdano.android.sdk.isSimulatorStage") as Boolean? ?: false

        return isSandbox || isStageSimulator
    }

    @JvmStatic
    fun isSdkInitialised(): Boolean {
        if (objectFactory == null) {
            return false
        } else {
            // Returns true only when a factory is stored and the success flag was written as true.
            return ObjectFactory.get("SDK_INIT_SUCCESS") as Boolean? ?: false
        }
    }

    @JvmStatic
    fun initialise(
        objectFactory: ObjectFactory,
        merchantId: String,
        environment: PhonePeEnvironment,
        appId: String?
    ) {
        try {
            ObjectFactory.put("com.valdano.android.sdk.MerchantId", merchantId)
            // isUAT is reset to false here so that only the environment branch below can set it.
            // For example, STAGE ends with isUAT true, while STAGE_SIMULATOR leaves it false.
            ObjectFactory.put("com.valdano.android.sdk.isUAT", false)
            ObjectFactory.put("manifestIsPreCacheEnabled", false)
            ObjectFactory.put("com.valdano.android.sdk.AppId", appId)
            ObjectFactory.put("sdkType", sdkType.name.lowercase(Locale.ROOT))
            when (environment) {
                PhonePeEnvironment.SANDBOX -> {
                    ObjectFactory.put("com.valdano.android.sdk.isUAT", true)
                    ObjectFactory.put("com.valdano.android.sdk.isSimulator", true)
                }

                PhonePeEnvironment.STAGE -> {
                    ObjectFactory.put("com.valdano.android.sdk.isUAT", true)
                }

                PhonePeEnvironment.STAGE_SIMULATOR -> {
                    ObjectFactory.put("com.valdano.android.sdk.isSimulatorStage", true)
                }

                else -> {}
            }
            // These two steps come last, so if an earlier put throws the init exception, neither
            // step runs and the error is only logged.
            BuildStrategy.objectFactory = objectFactory
            ObjectFactory.put("SDK_INIT_SUCCESS", true)
        } catch (e: PhonePeInitException) {
            Logger.error("PhonePe", e.message, e)
        }
    }

    @JvmStatic
    fun isSignatureValid(objectFactory: ObjectFactory): Boolean {
        return try {
            val packageName = PackageResolver.packageName(objectFactory)
            // On API 28 and above, the first current signer is read. On older versions, the first
            // entry of the older signatures array is read.
            val packageInfo =
                if (Build.VERSION.SDK_INT >= 28) ObjectFactory.context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                ).signingInfo!!.apkContentsSigners[0] else ObjectFactory.context.packageManager.getPackageInfo(
                    packageName,
                    64
                ).signatures!![0]
            // The signer certificate bytes are hashed with SHA-1 and Base64-encoded without line
            // wrapping. The result must equal one of two fixed values.
            val instance: MessageDigest = MessageDigest.getInstance("SHA-1")
            instance.update(packageInfo.toByteArray())
            val encodeToString =
                Base64.encodeToString(instance.digest(), Base64.NO_WRAP)
            val signerConfig: SignerConfig = objectFactory.get(SignerConfig::class.java)
            if (encodeToString == "0aYrwn6Wrr67g9zdoDq/ImCVAys=") {
                true
            } else {
                encodeToString == "TlC27Rq6uUWXaL/A2RDdGlMWuX8="
            }
        } catch (e: java.lang.Exception) {
            // Any exception, including a failed package lookup or a null signing field, makes the
            // check return false.
            false
        }
    }

}
