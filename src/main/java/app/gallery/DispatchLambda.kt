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

/** Invokes the wrapped callback when dispatched. */
class DispatchLambda(
    val target: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Source is not kept. This always builds kind 7, which completes the task with null.
     */
    constructor(task: PendingTask, source: TaskSource) :
        this(task, 7)

    /**
     * Kind picks the branch. Target and p1 must have the types each branch casts to, or
     * ClassCastException is thrown.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val helper = target as PlaybackHelper
            val index = p1 as Int
            // With no page handler, nothing is updated.
            val view = (helper.target as ViewerOptions).pageHandler as PreviewPageHandler?
            if (view != null) {
                val downloadsList = view.items
                val bind = view.overlayBinding
                val fragment = view.fragment
                // Index must lie within items.
                val downloads = downloadsList[index]
                (bind.container as ConstraintLayout).visibility = View.GONE
                (bind.title as TextView).text = downloads.name
                // The transition image follows the list row at index. A null holder or a holder of
                // another type skips the update.
                if (fragment.mediaViewer != null) {
                    val viewHolder = (fragment.binding().recyclerView as RecyclerView).G(index)
                    if (viewHolder is DownloadViewHolder) {
                        val icon = viewHolder.findView(R.id.ivIcon) as ImageView?
                        if (icon != null) {
                            val mediaViewer = fragment.mediaViewer
                            if (mediaViewer != null) {
                                ((mediaViewer.helper as PlaybackHelper).holder as MediaViewerController)
                                    .updateTransitionImage(icon)
                            }
                        }
                    }
                }
            }
            Unit
        }
        // Kind 1 tests identity and kind 2 tests equals().
        1 -> p1 === target
        2 -> p1 == target
        3 -> (target as GroupLookup).lookup(p1 as Int?)
        4 -> {
            val source = target as View
            val sheetView = p1 as SheetView
            sheetView.startContainer?.addView(source)
            // Inflated without attaching, so it is added explicitly below. Its layout params come
            // from endContainer and must be LinearLayout.LayoutParams for the cast.
            val closeButton = (sheetView.inflater?.inflate(2131558460, sheetView.endContainer, false)) as ImageButton
            closeButton.setImageResource(2131231083)
            closeButton.setOnClickListener(SheetClickListener(sheetView, 1))
            sheetView.endContainer?.addView(closeButton)
            val layoutParams = closeButton.layoutParams as LinearLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            closeButton.layoutParams = layoutParams
            sheetView.useMinimumTopPadding = false
            Unit
        }
        5 -> {
            val throwable = target as Exception
            val builder = p1 as AlertConfig
            builder.title = "Error"
            // Falls back to a fixed text when the exception has no message.
            builder.message = throwable.message ?: "Billing service is not ready for this product!"
            Unit
        }
        6 -> {
            val activity = target as SettingsActivity.SettingsFragment
            val dialogBuilder = p1 as AlertConfig
            dialogBuilder.titleRes = 2131952359
            dialogBuilder.message = activity.getString(2131952164, "")
            dialogBuilder.positiveButton(2131951689, null)
            Unit
        }
        7 -> {
            val params = target as PendingTask
            params.complete(null)
            Unit
        }
        8 -> (target as QueryTask).call()
        9 -> {
            val publisher = target as DatabaseHolder
            val db = p1 as SqlDatabase
            publisher.database = db
            Unit
        }
        10 -> {
            val callable = target as androidx.room.v_2
            val config = p1 as androidx.room.a_2
            callable.g(config)
        }
        11 -> {
            val banner = target as DefaultBannerAdDisplayView
            val visible = p1 as Boolean
            banner.setAdVisible(visible)
            Unit
        }
        12 -> {
            val presenter = target as DownloadDialogController
            val navigator = presenter.navigator.get() as Navigator
            val applicationContext = navigator.context
            val intent = Intent(applicationContext, SettingsActivity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(intent)
            Unit
        }
        13 -> {
            val params = target as e0_2
            val builder = p1 as AlertConfig
            builder.titleRes = 2131952354
            builder.messageRes = 2131952341
            // Back and outside touches do not dismiss this dialog.
            builder.cancelable = false
            builder.customView = params.e as ConstraintLayout
            builder.positiveButton(2131951680, null)
            Unit
        }
        14 -> {
            val fragment = target as RewardProfileFragment
            fragment.reload()
            Unit
        }
        15 -> {
            val param = target as ResultCallback
            val adWatched = p1 as Boolean
            param.onResult(adWatched)
            Unit
        }
        else -> if (p1 === target) "(this Collection)" else p1.toString()
    }
}
