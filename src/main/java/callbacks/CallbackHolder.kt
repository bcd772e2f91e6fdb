package callbacks

import android.content.Context
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.code.app.view.download.DownloadListFragment
import io.reactivex.rxjava3.functions.Function

/**
 * Two roles under one name: the viewer overlay's views (root, previous, next, title), and kind 17,
 * the download list's progress tick, which hands each tick on unchanged.
 */
class CallbackHolder : Function<Long, Long> {
    var root: ConstraintLayout? = null
    var prev: ImageButton? = null
    var next: ImageButton? = null
    var title: TextView? = null
    var kind = 0
    var fragment: DownloadListFragment? = null
    var context: Context? = null

    constructor(root: ConstraintLayout, prev: ImageButton, next: ImageButton, title: TextView) {
        this.root = root
        this.prev = prev
        this.next = next
        this.title = title
    }

    constructor(kind: Int, fragment: DownloadListFragment, context: Context) {
        this.kind = kind
        this.fragment = fragment
        this.context = context
    }

    override fun apply(tick: Long): Long = tick
}
