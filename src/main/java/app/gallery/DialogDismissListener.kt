package app.gallery

import android.content.DialogInterface
import options.MediaViewerConfig

/** Kind 0: the viewer dialog went away; tells the viewer config's owner. */
class DialogDismissListener(private val helper: PlaybackHelper, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        (helper.target as MediaViewerConfig).onDismiss?.invoke()
    }
}
