/*
 * Adds a fragment into the R.id.root_web_sign_in container and pushes it onto the back stack under
 * a tag. When no tag is given, the tag is the current time in milliseconds. An optional callback
 * is registered as a back-stack listener before the commit. Any exception is logged instead of
 * thrown.
 */
package app.list

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.code.app.R
import java.util.Date

class FragmentNavigator(val context: Context) {
    fun replaceFragment(fragmentManager: FragmentManager, fragment: Fragment, tag: String? = null, transition: Int = 4097, onPushed: Function1<Fragment?, Unit>? = null) {
        try {
            if (fragmentManager.isDestroyed) return
            val stackTag = tag ?: Date().time.toString()
            if (onPushed != null) {
                val callback = BackStackCallback(fragmentManager, stackTag, onPushed)
                fragmentManager.addOnBackStackChangedListener(callback)
            }
            val transaction = fragmentManager.beginTransaction()
            transaction.setTransition(transition)
            transaction.add(R.id.root_web_sign_in, fragment, stackTag)
            transaction.addToBackStack(stackTag)
            // Committing while allowing state loss lets this run after the host has saved its
            // state, at the cost of the transaction not being kept in that saved state.
            transaction.commitAllowingStateLoss()
        } catch (e: Throwable) {
            logging.RxLogger.logError(e)
        }
    }
}
