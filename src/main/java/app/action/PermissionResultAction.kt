package app.action

import androidx.fragment.app.FragmentActivity
import app.view.more.ActivityUtils
import com.code.domain.app.model.AppConfig
import io.reactivex.rxjava3.functions.Consumer

/** With the storage permission granted, the update named by the config is opened for download. */
class PermissionResultAction(
    private val kind: Int,
    private val activity: FragmentActivity,
    private val config: AppConfig
) : Consumer<Boolean> {
    override fun accept(granted: Boolean) {
        val url = config.updateUrl
        if (granted && !url.isNullOrEmpty() && !activity.isFinishing) {
            ActivityUtils.openUrl(activity, url)
        }
    }
}
