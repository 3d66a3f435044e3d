package app.payments.b2bpg

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, where the SDK hands its answers over, until done() holds. */
fun idleUntil(done: () -> Boolean) {
    // After 10 s the check throws IllegalStateException rather than waiting forever.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting on the main looper" }
        // Callbacks posted to the main thread run only when this idles the looper.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Runs a suspending call on the main thread, as an app's MainScope would. */
fun <T> runOnMain(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.Main).async { block() }
    idleUntil { result.isCompleted }
    // The result is already complete, so runBlocking only unwraps it and rethrows any failure.
    return runBlocking { result.await() }
}
