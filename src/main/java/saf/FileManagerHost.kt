package saf

import com.code.app.safhelper.FileManager

/** An activity that forwards its activity and permission results to the file manager it is given. */
interface FileManagerHost {
    fun onFileManagerCreated(fm: FileManager)
}
