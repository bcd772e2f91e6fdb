/*
 * An injection Provider that makes a new FileInfoListViewModel on each get call.
 */
package filelist

import com.code.app.view.download.filelist.FileInfoListViewModel
import javax.inject.Provider

object FileInfoListViewModelFactory : Provider<FileInfoListViewModel> {
    override fun get() = FileInfoListViewModel()
}
