/*
 * Gathers several small callbacks behind one function-typed class: the mode picks a branch of
 * invoke, and first and second carry whatever that branch casts them to. The branches bind ids
 * into a prepared SQL statement and run it, report a download as QUEUED or ERROR to the
 * DownloadManager, fill in dialog configs, remember a url in preferences, or store a chosen
 * folder. The input passed to invoke has a different type in each mode, so the caller must pair
 * the mode with the matching argument.
 */
package app.download.db

import actions.DialogAction
import alert.AlertClickListener
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.sqlite.SQLiteConnection
import com.code.app.downloader.manager.DownloadManager
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.view.download.DownloadFragment
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.main.reward.RewardManager
import dialogs.DialogConfig
import logging.RxLogger
import kotlin.jvm.internal.Ref

/**
 * Mode picks one of the behaviours below (the others are in DownloadCallbacks.library.kt). first and second are untyped and cast per mode, so a wrong
 * pair only fails with ClassCastException when invoked.
 */
class DownloadCallbacks(
    private val mode: Int,
    private val first: Any?,
    private val second: Any?,
) : (Any?) -> Any? {

    /**
     * Mode 6 with the url in first and the fragment in second, the same order that branch 6 casts
     * them back in.
     */
    constructor(fragment: DownloadListFragment, url: String) : this(6, url, fragment)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        return when (mode) {
            2 -> {
                // Runs the given statement with every id bound in order
                val sql = first as String
                val ids = second as IntArray
                // The statement is prepared on the connection passed as input and is closed in
                // finally, so it is released even when binding or stepping throws.
                val statement = (input as SQLiteConnection).prepare(sql)
                try {
                    // SQLite parameters start at 1, so ids [4, 9] bind 4 to ?1 and 9 to ?2; each
                    // id needs a placeholder at its position.
                    var index = 1
                    for (id in ids) {
                        statement.bindLong(index, id.toLong())
                        index++
                    }
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
            3 -> {
                val manager = first as DownloadManager
                val update = second as DownloadUpdate
                // A null input reports the update as QUEUED. A non-null Throwable is stored on the
                // update before ERROR is reported, so the status carries its cause, and it is
                // logged afterwards.
                val error = input as Throwable?
                if (error == null) {
                    DownloadManager.reportStatus(manager, DownloadStatus.QUEUED, update)
                } else {
                    update.error = error
                    DownloadManager.reportStatus(manager, DownloadStatus.ERROR, update)
                    RxLogger.logError(error)
                }
                Unit
            }
            5 -> {
                val host = first as DownloadFragment
                val ref = second as Ref.BooleanRef
                val alert = input as DialogConfig
                alert.messageRes = 2131952085
                // The BooleanRef is passed by reference, so any change the action makes to it is
                // visible to whoever created this callback.
                alert.positiveButton(2131951692, DialogAction(10, host, ref))
                alert.negativeButton(2131951679)
                Unit
            }
            6 -> {
                val fragment = second as DownloadListFragment
                val url = first as String
                // Only a false input stores the url; true leaves the preference untouched, and
                // apply() writes asynchronously.
                if (!(input as Boolean)) {
                    fragment.preferences.get().edit().putString("last_cancelled_copied_url", url)
                        .apply()
                }
                Unit
            }
            7 -> {
                val fragment = first as DownloadListFragment
                val activity = second as FragmentActivity
                val selectedFolder = input as String
                // An empty string skips the label and preference update, but the suppressNext flag
                // below is still set in both cases.
                if (selectedFolder.length > 0) {
                    (fragment.binding.folderText as TextView).text = selectedFolder
                    val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
                    val editor = preferences.edit()
                    editor.putString(fragment.getString(2131952304), selectedFolder)
                    editor.apply()
                }
                fragment.adManager.get().openApp.get().suppressNext = true
                Unit
            }
            else -> {
                val reward = first as RewardManager
                val activity = second as FragmentActivity
                val alert = input as DialogConfig
                alert.titleRes = 2131951822
                alert.messageRes = 2131951820
                // The positive button has no listener. The clickable action is attached to the
                // negative button below.
                alert.positiveButton(2131951689, null)
                val action = DialogAction(14, reward, activity)
                val builder = alert.builder
                val listener = AlertClickListener(1, action)
                // Button text and click listener are set directly on the dialog builder
                builder.setNegativeButton(2131952461, listener)
                Unit
            }
        }
    }
}
