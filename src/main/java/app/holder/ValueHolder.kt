package app.holder

import android.content.Context

/** Builds its value with the factory from a context on first use and keeps it. */
class ValueHolder {
    var factory: ((Any?) -> Any?)? = null

    @Volatile
    private var instance: Any? = null

    fun create(context: Context): Any = getInstance(context)

    fun getInstance(context: Context): Any = instance ?: synchronized(this) {
        instance ?: factory!!(context)!!.also { instance = it }
    }

    /** The value if it was built already. */
    fun peek(): Any? = instance
}
