/*
 * Dispatches a single invoke call to one of six branches picked by kind. Each branch casts the
 * three constructor arguments to the types it expects, so a kind paired with the wrong arguments
 * fails with a ClassCastException. Kind 0 finishes a promotion tap, kinds 1 and 2 copy text to the
 * clipboard, kind 3 saves a changed preference, kind 4 checks a chosen path, and kind 5 fills in a
 * purchase dialog. Only kinds 3, 4 and 5 read the invoke argument, and every branch returns Unit.
 */
package app.promotion

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity as J_2
import androidx.preference.Preference
import app.actions.ActionCallback
import app.clip.ClipboardHelper
import dialogs.DialogConfig as AlertBuilder
import app.download.DownloadItemFactory
import app.prefs.PreferenceStore
import app.ui.binding.AbstractBuyItemBinding
import com.code.app.safhelper.FileManager
import com.code.app.view.main.reward.RewardProfileFragment
import com.code.app.view.main.reward.model.BuyItem
import com.code.app.view.more.MoreTabFragment
import com.code.app.view.more.settings.SettingsActivity
import com.code.domain.app.model.AppConfig
import com.code.domain.app.model.Promotion

// Callback that runs one of several actions, chosen by kind, on the three stored arguments.
class ActionHandler(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Function1<Any?, Any> {
    override fun invoke(param: Any?): Any {
        when (this.kind) {
            0 -> {
                val promotionDialogParam =
                    this.first as PromotionDialog
                val promotionParam = this.second as Promotion
                val contextParam = this.third as Context

                // The interaction is recorded before the link is checked, so a promotion with a
                // null link still counts as acted on.
                promotionDialogParam.getPreferences().edit()
                    .putBoolean("LAST_PROMOTION_INTERACT_PREF_KEY", true).apply()
                val link = promotionParam.getLink()
                if (link != null) {
                    PromotionDialog.openUrl(contextParam, link)
                }

                // Cleared whether or not a link was opened.
                promotionDialogParam.promoShown = false
            }
            1 -> {
                val requiredActivityParam = this.first as J_2
                val appConfigParam = this.second as AppConfig
                val fragmentParam = this.third as MoreTabFragment

                // Copies the configured update URL as plain text with an empty label. The
                // clipboard service comes from the activity, while the context handed on comes
                // from the fragment.
                val clipboard =
                    requiredActivityParam.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip =
                    ClipData.newPlainText("", appConfigParam.updateUrl)

                ClipboardHelper.copyToClipboard(clipboard, clip, fragmentParam.getContext(), 2131952103)
            }
            // Same copy as kind 1, but the text is a string passed in directly instead of read
            // from AppConfig.
            2 -> {
                val requiredActivityParam = this.first as J_2
                val urlParam = this.second as String
                val fragmentParam = this.third as MoreTabFragment

                val clipboard =
                    requiredActivityParam.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("", urlParam)

                ClipboardHelper.copyToClipboard(clipboard, clip, fragmentParam.getContext(), 2131952103)
            }
            3 -> {
                val preferenceParam = this.first as Preference
                val requiredActivityParam = this.second as J_2
                val activityParam = this.third as SettingsActivity.SettingsFragment
                // A null or empty new value is ignored, so neither the summary nor the stored
                // value changes.
                val newValue = param as String?
                if (!newValue.isNullOrEmpty()) {
                    preferenceParam.summary = newValue
                    // Stored under the key named by a string resource of the settings fragment, so
                    // the shown summary and the saved value stay in step.
                    PreferenceStore.getSharedPreferences(requiredActivityParam).edit()
                        .putString(activityParam.getString(2131952304), newValue)
                        .apply()
                }
                return Unit
            }
            4 -> {
                val systemFileManagerParam = this.first as FileManager
                val requiredActivityParam = this.second as J_2
                val listenerParam =
                    this.third as Function1<Any?, Any?>
                // The invoke argument must be a non-null String here. The listener only receives a
                // path that is non-empty and that the file manager reports accessible; otherwise a
                // message is shown instead.
                val path = param as String
                if (path.isNotEmpty() && systemFileManagerParam.isFileAccessible(requiredActivityParam, path)) {
                    listenerParam.invoke(path)
                } else {
                    DownloadItemFactory.showMessage(requiredActivityParam, 2131951907)
                }
                return Unit
            }
            5 -> {
                val itemRootParam = this.first as AbstractBuyItemBinding
                val rewardFragmentParam =
                    this.second as RewardProfileFragment
                val itemParam = this.third as BuyItem
                // Receives the dialog builder to fill. The item's bound layout becomes its
                // content, and the positive button carries an ActionCallback of kind 16 holding
                // the fragment and the chosen item.
                val promoCodeDialogParam = param as AlertBuilder

                promoCodeDialogParam.view = itemRootParam.root
                promoCodeDialogParam.negativeButton(2131951679)
                promoCodeDialogParam.positiveButton(
                    2131952461,
                    ActionCallback(16, rewardFragmentParam, itemParam)
                )
            }
        }
        // Reached by kinds 0, 1, 2 and 5, and by any unknown kind, which does nothing.
        return Unit
    }
}
