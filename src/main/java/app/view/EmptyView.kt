package app.view

/** The view a list shows when it has no rows. */
interface EmptyView {
    fun setMessage(msg: String)
}
