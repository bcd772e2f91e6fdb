package listeners

import android.app.Activity
import android.view.View

/** The exit confirmation's button (kind 0): the activity that shows it closes. */
class ViewClickListener(private val target: View, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (kind == 0) (target.context as? Activity)?.finish()
    }
}
