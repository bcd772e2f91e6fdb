package callback

/** The progress dialog's button action (kind 1: nothing to do, the dialog closes itself). */
class DialogCallback(private val kind: Int) : () -> Unit {
    override fun invoke() {}
}
