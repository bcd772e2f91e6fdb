/*
 * Runs one of several UI, playback or download actions, chosen by the integer type code, on the
 * target object, which it casts to the class that code expects. A target that does not match its
 * code throws ClassCastException at run time, and an unmatched code does nothing. The branches
 * share no state. Branch 25 does the most work: it reads the clipboard, decides whether to offer
 * or suppress a download prompt, then queues or runs a pending action and refreshes the download
 * list.
 */
package app.runner

import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebView
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import app.download.PinMediaLoader
import app.download.db.MultiTypeHolder
import app.playback.PlaybackManager
import app.playback.TransitionListener
import com.code.app.downloader.hls.HlsDownloadManager
import com.code.app.sheetview.BottomDialogExitConfirmation
import com.code.app.sheetview.SheetView
import com.code.app.util.DownloadItemFactory
import com.code.app.util.LocaleHelper
import com.code.app.view.base.BaseActivity
import com.code.app.view.download.DownloadListFragment
import com.code.app.view.download.DownloadListViewModel
import com.code.app.view.download.PendingAction
import com.code.app.view.more.MoreTabFragment
import java.util.concurrent.ConcurrentLinkedQueue
import logging.RxLogger

/**
 * Runnable whose action is selected by [type] and applied to [target].
 */
class DispatchRunnable(val target: Any?, val type: Int) : Runnable {

    override fun run() {
        when (type) {
            1  -> {
                // Sends the current player's position and duration to every queued listener; with
                // no current player both values fall back to 0, so each listener gets
                // onProgress(0, 0).
                val holder = target as MultiTypeHolder
                val pm = holder.extra as PlaybackManager
                for (l in holder.queue as ConcurrentLinkedQueue<TransitionListener>) {
                    l.onProgress(pm.currentPlayer?.currentPosition ?: 0L, pm.currentPlayer?.duration ?: 0L)
                }
            }
            // The background is cleared first and then set again from a fixed drawable resource.
            5  -> (target as BottomDialogExitConfirmation).run {
                background = null
                setBackgroundResource(2131230855)
            }
            6  -> (target as SheetView).run {
                headerContainer?.background = null
                headerContainer?.setBackgroundResource(2131230855)
            }
            11 -> {
                val activity = target as BaseActivity
                if (!activity.isFinishing) {
                    // The value returned by k1_2.h is compared with the stored themeResId; on a
                    // mismatch it becomes both the default and the local night mode, and the
                    // activity is recreated.
                    val modeNow = com.google.android.gms.internal.measurement.k1_2.h(activity)
                    if (activity.themeResId != modeNow) {
                        AppCompatDelegate.setDefaultNightMode(modeNow)
                        activity.delegate.localNightMode = modeNow
                        activity.recreate()
                    }
                    // Stored even after a recreate, so a later run on this instance compares
                    // against the mode just applied.
                    activity.themeResId = modeNow
                    val locale = LocaleHelper.getLanguageTag(activity)
                    // A changed language tag also recreates the activity, so a single run can call
                    // recreate twice.
                    if (activity.languageTag != locale) activity.recreate()
                }
            }
            12 -> (target as PinMediaLoader).invoke()
            14 -> (target as MoreTabFragment).refreshMenuItems()
            23 -> (target as HlsDownloadManager).flushPendingUpdates(null)
            25 -> {
                val self = target as DownloadListFragment
                // Skips all clipboard work while the fragment is being removed, is detached, has
                // no activity or has already saved its state.
                if (!self.isRemoving && !self.isDetached && self.activity != null && !self.isStateSaved) {
                    val ctx = self.context
                    if (ctx != null) {
                        // The preference defaults to true when it has never been set.
                        val downloadAsAudio = PreferenceManager.getDefaultSharedPreferences(self.requireContext())
                            .getBoolean(self.getString(2131952300), true)
                        val clipboardText = (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                            .primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()
                        if (clipboardText != null) {
                            (self.binding.urlInput as EditText).setText(clipboardText)
                            if (downloadAsAudio && !self.isRemoving && !self.isDetached && self.activity != null &&
                                !self.isStateSaved
                            ) {
                                val activity = self.activity
                                if (activity != null) {
                                    // True when the clipboard text equals the URL the user last
                                    // cancelled.
                                    val wasCancelled = self.preferences.get()
                                        .getString("last_cancelled_copied_url", null) == clipboardText
                                    var alreadyInList = false
                                    if (!wasCancelled) {
                                        val size = self.viewModel.originalList.size
                                        // Scans every item even after a match, since alreadyInList
                                        // only ever changes from false to true.
                                        for (index in 0 until size) {
                                            if (self.viewModel.originalList[index].update.downloadOriginalUrl == clipboardText
                                            ) {
                                                alreadyInList = true
                                            }
                                        }
                                    }
                                    // A new URL that was not cancelled goes to onClipboardUrl.
                                    // Otherwise a toast appears at most once per URL, because the
                                    // prompt key stores it. Example: URL X is already in the list
                                    // and the prompt key is empty, so the toast shows and both
                                    // keys become X. On the next run with X, wasCancelled is true
                                    // and the prompt key equals X, so nothing happens.
                                    if (!alreadyInList && !wasCancelled) {
                                        self.onClipboardUrl(clipboardText)
                                    } else if (self.preferences.get()
                                            .getString("last_cancelled_copied_url_prompt", "") != clipboardText
                                    ) {
                                        if (DownloadItemFactory.canShowToast(activity)) {
                                            Toast.makeText(activity, activity.resources.getText(2131952093), Toast.LENGTH_LONG).show()
                                        }
                                        val editor = self.preferences.get().edit()
                                        editor.putString("last_cancelled_copied_url", clipboardText)
                                        editor.putString("last_cancelled_copied_url_prompt", clipboardText)
                                        editor.apply()
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs whatever the guards above decided. The action is added only if an equal one
                // is not already pending while the manager is not ready; otherwise it is invoked
                // at once.
                val impl = self.iabManager.get()
                val action = PendingAction(self, 3)
                val pendingActions = impl.pendingActions
                if (!impl.isReady) {
                    if (!pendingActions.contains(action)) pendingActions.add(action)
                } else {
                    action.invoke()
                }
                self.updateState()
                // The list is reloaded only when no restored items are held.
                if (self.restoredItems == null) self.viewModel.reload()
            }
            26 -> (target as DownloadListViewModel).requestReloadDownloads()
            27 -> (target as WebView).run {
                // Loading is stopped before the WebView is destroyed.
                stopLoading()
                destroy()
            }
        }
    }
}
