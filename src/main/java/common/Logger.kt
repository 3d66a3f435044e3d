package common

import android.util.Log

/**
 * The SDK's one logger, over android.util.Log; a null message is logged as "null".
 */
object Logger {
    @JvmStatic
    fun log(tag: String, message: String?) {
        Log.d(tag, message.toString())
    }

    @JvmStatic
    fun log(tag: String, message: String?, throwable: Throwable?) {
        Log.d(tag, message.toString(), throwable)
    }

    @JvmStatic
    fun error(tag: String, message: String?, throwable: Throwable?) {
        // Logs at error level; the other two methods log at debug level.
        Log.e(tag, message.toString(), throwable)
    }
}
