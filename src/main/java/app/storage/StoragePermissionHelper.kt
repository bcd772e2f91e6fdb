package app.storage

import androidx.fragment.app.FragmentActivity
import callback.SafCallback
import com.code.app.safhelper.FileManager

/** Asks the file manager for storage access (the last argument is the R8 default-args mask). */
object StoragePermissionHelper {
    @JvmStatic
    fun requestAccess(fileManager: FileManager, activity: FragmentActivity, forceChooseFolder: Boolean, callback: SafCallback?, mask: Int) =
        fileManager.requestPermission(activity, forceChooseFolder, callback)
}
