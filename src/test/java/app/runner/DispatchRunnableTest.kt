/*
 * Checks that MainActivity is rebuilt when the app language changes while the screen is paused.
 * openList builds the activity, runs its pending main-thread work and finds the download list
 * fragment by its tag. afterCheck then gives the resume-time check time to run before the test
 * compares activity instances.
 */
package app.runner

import android.os.Looper
import com.code.app.R
import com.code.app.util.LocaleHelper
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Case 11: the language check when the screen resumes (case 25, the clipboard check, is in AutoDownloadServiceTest). */
@RunWith(com.code.app.AppRunner::class)
class DispatchRunnableTest {

    /**
     * Runs main-looper tasks that fall due within the next second, so work that onResume posts
     * with a delay runs before the assertion.
     */
    private fun afterCheck() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun openList(): Pair<ActivityController<MainActivity>, DownloadListFragment> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Pending transactions are run first, so the fragment exists when it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        // The cast fails the test if no fragment carries the download tag or it has another type.
        return controller to activity.supportFragmentManager.findFragmentByTag(activity.getString(R.string.download)) as DownloadListFragment
    }

    @Test
    fun languageChangedWhileAwayRecreatesTheScreenOnResume() {
        val (controller, _) = openList()
        val first = controller.get()
        controller.pause()
        // The tag is written while paused, so the screen can only notice the change on the resume
        // below.
        LocaleHelper.setLanguageTag(first, "de")
        controller.resume()
        afterCheck()
        // A recreated screen is a new instance behind the same controller, so identity shows that
        // recreation happened.
        assertNotSame(first, controller.get())
    }
}
