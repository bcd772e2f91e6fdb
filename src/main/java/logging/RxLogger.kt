package logging

import android.util.Log

/** The app's logger; the calls that R8 had stripped of their arguments point here. */
object RxLogger {
    private const val TAG = "App"

    @JvmStatic
    fun log(message: String?) {
        Log.d(TAG, message ?: "")
    }

    /** The logger itself (the R8-era `instance` accessor). */
    @JvmStatic
    val instance: RxLogger
        get() = this

    /** A debug-log call whose arguments R8 stripped: nothing is left to log. */
    fun g(vararg args: Any?) {
    }

    /** The R8-stripped log and report calls: their arguments are gone, nothing is left to log. */
    @JvmStatic
    fun log() {
    }

    @JvmStatic
    fun report() {
    }

    /** Another R8-stripped error-log call (the caught error is not passed). */
    @JvmStatic
    fun q() {
    }

    @JvmStatic
    fun logError(error: Throwable?) {
        Log.e(TAG, error?.message ?: "error", error)
    }
}
