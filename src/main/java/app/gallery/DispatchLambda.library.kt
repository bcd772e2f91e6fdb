// Library branches of the R8-merged DispatchLambda (task completion, Room query/open internals, group lookup) and kind 12 (settings
// from a download dialog controller that no longer exists; screens start SettingsActivity themselves);
// out of the build (out.txt).
package app.gallery

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.e0_2
import androidx.recyclerview.widget.RecyclerView
import app.alert.AlertConfig
import app.async.PendingTask
import app.async.TaskSource
import app.callback.ResultCallback
import app.db.DatabaseHolder
import app.navigation.DownloadViewHolder
import app.navigation.Navigator
import app.preview.PreviewPageHandler
import app.query.QueryTask
import app.sheet.SheetClickListener
import app.sqlite.SqlDatabase
import app.text.GroupLookup
import app.runner.MediaViewerController
import app.viewerconfig.ViewerOptions
import com.quatera.lib.DefaultBannerAdDisplayView
import com.code.app.R
import com.code.app.sheetview.SheetView
import com.code.app.view.download.DownloadDialogController
import com.code.app.view.main.reward.RewardProfileFragment
import com.code.app.view.more.settings.SettingsActivity

/**
 * Applies one of several actions to target, using the argument p1, chosen by kind. Target and p1
 * are cast to the types the branch needs, and kinds without a branch return Unit.
 */
class DispatchLambdaLib(val target: Any?, val kind: Int) : Function1<Any?, Any?> {
    /**
     * Ignores source and uses kind 7, so invoke completes the task with null.
     */
    constructor(task: PendingTask, source: TaskSource) :
        this(task, 7)

    override fun invoke(p1: Any?): Any? = when (kind) {
        // p1 is cast to a nullable Int, so a null argument reaches lookup unchanged.
        3 -> (target as GroupLookup).lookup(p1 as Int?)
        7 -> {
            val params = target as PendingTask
            params.complete(null)
            Unit
        }
        8 -> (target as QueryTask).call()
        9 -> {
            val publisher = target as DatabaseHolder
            val db = p1 as SqlDatabase
            // Stores the database passed as p1 on the holder, replacing any database stored
            // earlier.
            publisher.database = db
            Unit
        }
        10 -> {
            val callable = target as androidx.room.v_2
            val config = p1 as androidx.room.a_2
            callable.g(config)
        }
        12 -> {
            val presenter = target as DownloadDialogController
            // The result of navigator.get() is cast to the non-null Navigator type, so a null or
            // differently typed result throws here.
            val navigator = presenter.navigator.get() as Navigator
            val applicationContext = navigator.context
            val intent = Intent(applicationContext, SettingsActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when navigator.context is not an
            // Activity, a case Android otherwise rejects.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(intent)
            Unit
        }
        else -> Unit
    }
}
