package viewbinding

import android.view.View

/** Holds the one view of a screen that its fragment uses afterwards. */
class SimpleBinding {
    var primaryView: View? = null
}
