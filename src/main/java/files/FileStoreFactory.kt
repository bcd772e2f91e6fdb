package files

import app.config.AppFlavor
import javax.inject.Provider

/** The app-flavor binding the Twitch session sends. */
object FileStoreFactory : Provider<AppFlavor> {
    override fun get() = AppFlavor()
}
