/*
 * Checks BuildStrategy under Robolectric: initialise stores the factory, environment flags land in
 * ObjectFactory's shared key store, UPI apps are detected through the package manager, and the
 * test app's signature is judged. BuildStrategy's factory and ObjectFactory's keys live outside
 * any test instance and so carry over between tests, which is why tests reset what they read
 * before calling initialise.
 */
package dorvodex

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BuildStrategyTest {
    private val factory = ObjectFactory(RuntimeEnvironment.getApplication())

    @Test
    fun initialiseMakesTheFactoryAvailable() {
        // Clearing the stored factory first makes the "not initialised" checks hold whatever order
        // the tests run in.
        BuildStrategy.objectFactory = null
        assertThrows(PhonePeInitException::class.java) { BuildStrategy.getObjectFactory() }
        assertFalse(BuildStrategy.isSdkInitialised())

        BuildStrategy.initialise(factory, "MERCHANT", PhonePeEnvironment.PRODUCTION, "app-1")

        assertSame(factory, BuildStrategy.getObjectFactory())
        assertTrue(BuildStrategy.isSdkInitialised())
        assertEquals("MERCHANT", ObjectFactory.get("com.valdano.android.sdk.MerchantId"))
        assertEquals("native", ObjectFactory.get("sdkType"))
    }

    @Test
    fun eachEnvironmentSetsItsFlags() {
        // Each pair is the expected isUAT key followed by BuildStrategy.isSimulator, so SANDBOX
        // expects both true and PRODUCTION both false.
        val expected = mapOf(
            PhonePeEnvironment.SANDBOX to listOf(true, true),
            PhonePeEnvironment.STAGE to listOf(true, false),
            PhonePeEnvironment.STAGE_SIMULATOR to listOf(false, true),
            PhonePeEnvironment.PRODUCTION to listOf(false, false)
        )
        for ((environment, flags) in expected) {
            // These keys are reset to null before each initialise, so a value left by the previous
            // environment cannot carry into the next check.
            ObjectFactory.put("com.valdano.android.sdk.isSimulator", null)
            ObjectFactory.put("com.valdano.android.sdk.isSimulatorStage", null)
            BuildStrategy.initialise(factory, "MERCHANT", environment, null)
            val isUat = ObjectFactory.get("com.valdano.android.sdk.isUAT")
            assertEquals(environment.name, flags, listOf(isUat, BuildStrategy.isSimulator(factory)))
        }
    }

    @Test
    fun upiAppIsInstalledOnlyWhenItResolvesUpiPay() {
        val intent = Intent().setData(Uri.parse("upi://pay")).setPackage("com.upi.app")
        val resolveInfo = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.upi.app"; name = "Pay" }
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addResolveInfoForIntent(intent, resolveInfo)

        assertTrue(BuildStrategy.isUpiAppInstalled(factory, "com.upi.app"))
        assertFalse(BuildStrategy.isUpiAppInstalled(factory, "com.other.app"))
    }

    @Test
    fun signatureOfTheTestAppIsNotAccepted() {
        // The Robolectric test application's signature is expected to be rejected.
        assertFalse(BuildStrategy.isSignatureValid(factory))
    }
}
