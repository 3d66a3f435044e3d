package dorvodex

import android.content.Context
import java.util.UUID

/**
 * Made once by the merchant app with its Context; makes the SDK's classes and keeps the SDK's
 * key/value settings.
 */
class ObjectFactory(context: Context) {

    init {
        // The context is static, so the last factory made sets it for all of them.
        ObjectFactory.context = context.applicationContext ?: context
    }

    /**
     * A fresh instance of the asked-for class, made through a constructor that takes this factory,
     * or through its no-argument constructor.
     */
    operator fun <T> get(type: Class<T>): T = make(type, this)

    /**
     * A fresh instance made through a constructor that takes this factory and the bundle, or fewer
     * of them.
     */
    operator fun <T> get(type: Class<T>, bundle: InitializationBundle): T = make(type, this, bundle)

    fun getStrategy(type: Class<*>): Any = get(type)

    private fun <T> make(type: Class<T>, vararg args: Any): T {
        // Tries the most arguments first and drops them from the end: with (factory, bundle) it
        // tries both, then the factory alone, then none.
        for (count in args.size downTo 0) {
            val used = args.take(count).toTypedArray()
            val constructor = try {
                // Matches the exact runtime classes, so a constructor declared with a supertype or
                // an interface is not found.
                type.getDeclaredConstructor(*used.map { it.javaClass }.toTypedArray())
            } catch (e: NoSuchMethodException) {
                continue
            }
            // Private constructors can be used as well.
            constructor.isAccessible = true
            // An exception thrown by the constructor comes out wrapped in
            // InvocationTargetException.
            return constructor.newInstance(*used)
        }
        throw IllegalArgumentException("No constructor of ${type.name} takes the factory")
    }

    /**
     * Values handed to a class that the factory makes.
     */
    class InitializationBundle {
        private val values = HashMap<String, Any?>()

        fun put(key: String, value: Any?) {
            values[key] = value
        }

        fun get(key: String): Any? = values[key]
    }

    companion object {
        /**
         * Shared by every factory and kept for the life of the process.
         */
        private val settings = HashMap<String, Any?>()

        lateinit var context: Context

        /** One id for each run of the app, sent with every request. */
        val sessionId: String = UUID.randomUUID().toString()

        @JvmStatic
        fun put(key: String, value: Any?) {
            synchronized(settings) { settings[key] = value }
        }

        @JvmStatic
        fun get(key: String): Any? = synchronized(settings) { settings[key] }
    }
}
