package app.list

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Calls [onPushed] with the fragment once the back-stack entry named [tag] is on top, then unregisters. */
class BackStackCallback(
    private val fragmentManager: FragmentManager,
    private val tag: String,
    private val onPushed: (Fragment?) -> Unit
) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        val count = fragmentManager.backStackEntryCount
        if (count == 0 || fragmentManager.getBackStackEntryAt(count - 1).name != tag) return
        fragmentManager.removeOnBackStackChangedListener(this)
        onPushed(fragmentManager.findFragmentByTag(tag))
    }
}
