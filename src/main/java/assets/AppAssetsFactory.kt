package assets

import com.code.app.view.main.utils.AppAssetsManager
import com.code.domain.logic.model.AppAssets
import javax.inject.Provider

/** The AppAssets binding: the assets of the app's native library. */
object AppAssetsFactory : Provider<AppAssets> {
    override fun get(): AppAssets = AppAssetsManager
}
