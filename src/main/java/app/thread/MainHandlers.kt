/*
 * Creates main-thread Handlers whose messages are asynchronous, so the looper's synchronization
 * barriers do not hold them back. On API 28 and above it calls Handler.createAsync through
 * reflection. Below that it looks up the hidden (Looper, Callback, Boolean) constructor, and falls
 * back to a plain synchronous Handler when that lookup throws NoSuchMethodException. The init
 * block wraps such a handler in a coroutine dispatcher and absorbs any failure with runCatching.
 */
package app.thread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandlers {

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Builds the main-thread context; a failure leaves it unset
        runCatching {
            createMainHandler(Looper.getMainLooper()).asCoroutineDispatcher()
        }.getOrNull()
    }

    // Using newer API if available
    @JvmStatic
    fun createMainHandler(looper: Looper): Handler {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val handlerClass = Handler::class.java
            val asyncMethod = handlerClass.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            )
            return asyncMethod.invoke(null, looper) as Handler
        }
        val constructor: Constructor<Handler>
        try {
            constructor = Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (ignored: NoSuchMethodException) {
            // Hidden constructor, fallback to the old constructor.
            return Handler(looper)
        }
        // The trailing true is the async flag. The null callback leaves message dispatch to the
        // Handler itself.
        return constructor.newInstance(looper, null, true)
    }
}
