package bindings

import android.view.View
import com.code.app.view.custom.EmptyMessageView

/** The empty-state view of a list screen: its root is the EmptyMessageView. */
class EmptyStateBinding(val root: View, val messageView: EmptyMessageView) {
    val emptyView: EmptyMessageView get() = messageView

    companion object {
        @JvmStatic
        fun bind(view: View): EmptyStateBinding = EmptyStateBinding(view, view as EmptyMessageView)
    }
}
