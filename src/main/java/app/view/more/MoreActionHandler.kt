/*
 * Acts as a View click callback whose behaviour is chosen by kind. Kind 0 shows a sheet with an
 * update row and a settings row. Kinds 1 and 2 open the store page. Any other value requests
 * write-storage permission and passes the result to PermissionResultAction.
 */
package app.view.more

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.action.PermissionResultAction
import app.permission.PermissionRequester
import com.code.app.R
import com.code.app.sheetview.SheetView
import com.code.app.view.more.MoreTabFragment
import com.code.domain.app.model.AppConfig
import io.reactivex.rxjava3.internal.operators.observable.a_2

// Click handlers of the More tab, picked by kind
class MoreActionHandler(val fragment: FragmentActivity, val config: AppConfig, val kind: Int) : (View) -> Unit {
    /**
     * The MoreTabFragment argument is accepted but not stored. Only the activity, config and kind
     * are kept.
     */
    constructor(moreTab: MoreTabFragment, fragment: FragmentActivity, config: AppConfig, kind: Int) : this(fragment, config, kind)


    override fun invoke(it: View) {
        when (kind) {
            0 -> {
                val sheet = SheetView.create(fragment).apply {
                    addSubtitleRes(R.string.scan_complete_hint)
                    // The update row's listener is another handler with kind 3, which falls into
                    // the else branch below and starts the permission request.
                    addTitleRes(R.string.update, R.drawable.ic_refresh_24dp, listener = MoreActionHandler(fragment, config, 3))
                    addTitleRes(R.string.settings, R.drawable.ic_settings_24dp)
                }
                sheet.show(null)
            }
            1 -> {
                val url = config.appStoreUrl
                // Kinds 1 and 2 do the same thing. A null appStoreUrl opens the app's store page.
                MoreTabFragment.openAppStore(fragment, url)
            }
            2 -> {
                val url = config.appStoreUrl
                MoreTabFragment.openAppStore(fragment, url)
            }
            else -> {
                // Any throwable from building or subscribing the request is caught and only
                // a_2.q() runs, so the failure does not leave the click callback.
                try {
                    val rxPermission = PermissionRequester(5)
                    rxPermission.activity = fragment
                    rxPermission.request("android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe(PermissionResultAction(6, fragment, config))
                } catch (e: Throwable) {
                    a_2.q()
                }
            }
        }
    }
}
