package app.holder

/** Holds a list's last error message and the activity that shows it. */
class PagingHelper(var host: Any?) {
    var value: Any? = null
}
