package app.callback

/** Told whether a result (e.g. an ad being ready to show) arrived. */
interface ResultCallback {
    fun onResult(value: Boolean)
}
