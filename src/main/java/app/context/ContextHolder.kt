package app.context

import android.content.Context

/** The application context, for code that has no context of its own. */
object ContextHolder {
    @JvmStatic
    lateinit var context: Context
        private set

    @JvmStatic
    fun attach(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
