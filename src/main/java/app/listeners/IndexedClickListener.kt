package app.listeners

import android.view.View
import androidx.fragment.app.Fragment
import com.code.app.view.main.MainActivity

/** A click handled by its kind: 6 is the More tab's navigation icon, which opens the drawer. */
class IndexedClickListener(private val fragment: Fragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (kind == 6) (fragment.activity as? MainActivity)?.toggleNavigationDrawer()
    }
}
