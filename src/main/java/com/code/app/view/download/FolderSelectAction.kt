/*
 * Decides where the download folder comes from, then passes it to
 * DownloadFragment.onFolderSelected, with the source picked by mode. Mode 0 installs a SAF file
 * manager on the activity, starts it at the external storage root and requests storage access. It
 * hands over a mode-3 FolderSelectAction as the callback for when access completes. Modes 1 and 2
 * use the fragment's default or app folder path directly. Any other mode takes the path from the
 * invoke argument.
 */
package com.code.app.view.download

import android.os.Environment
import androidx.fragment.app.FragmentActivity
import com.code.app.safhelper.SafManager
import com.code.app.safhelper.SafManagerProvider
import app.promotion.ActionHandler
import host.FileManagerHost
import permission.StorageAccess
import java.util.ArrayList

internal class FolderSelectAction : (Any?) -> Unit {

    private val fragment: DownloadFragment
    private val folderList: ArrayList<*>
    private val activity: FragmentActivity

    private val mode: Int

    /**
     * This constructor always builds mode 0; the other takes the mode explicitly and has
     * folderList and activity in swapped order.
     */
    constructor(
        fragment: DownloadFragment,
        activity: FragmentActivity,
        folderList: ArrayList<*>,
    ) : super() {
        this.mode = 0
        this.fragment = fragment
        this.folderList = folderList
        this.activity = activity
    }

    constructor(
        fragment: DownloadFragment,
        folderList: ArrayList<*>,
        activity: FragmentActivity,
        n: Int,
    ) : super() {
        this.mode = n
        this.fragment = fragment
        this.folderList = folderList
        this.activity = activity
    }

    override fun invoke(w: Any?) {
        when (this.mode) {
            0 -> {
                // Mode 3 falls into the else branch, so a path delivered later through the action
                // handler reaches onFolderSelected.
                val callback = FolderSelectAction(fragment, folderList, activity, 3)
                val fileManager = SafManagerProvider.getInstance(activity)
                (activity as FileManagerHost).setFileManager(fileManager)
                val absolutePath = Environment.getExternalStorageDirectory().absolutePath
                (fileManager as SafManager).setStartPath(activity, absolutePath)
                StorageAccess.request(
                    fileManager, activity, false,
                    ActionHandler(fileManager, activity, callback, 4), 14
                )
            }
            1 -> fragment.onFolderSelected(folderList, fragment.defaultFolderPath(), activity)
            2 -> fragment.onFolderSelected(folderList, fragment.appFolderPath(), activity)
            else -> {
                // A null path ends the action silently, with no folder chosen and no message
                // shown.
                val s = w as String?
                if (s != null) fragment.onFolderSelected(folderList, s, activity)
            }
        }
    }
}
