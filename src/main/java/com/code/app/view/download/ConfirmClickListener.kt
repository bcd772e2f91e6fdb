/*
 * Click handler for a dialog button that drives the download screen. It dismisses the dialog and,
 * if the shared reference holds a string, passes it to cancelMedia. It then tells the optional
 * result callback whether the file-info text equals a given string, and leaves the download screen
 * when the input adapter reports a copied link.
 */
package com.code.app.view.download

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import databinding.DownloadLayoutBinding
import kotlin.jvm.internal.Ref

class ConfirmClickListener(
    private val fragment: DownloadFragment,
    private val selectedFolderRef: Ref.ObjectRef<String>,
    private val onResult: ((Boolean) -> Unit)?,
    private val binding: DownloadLayoutBinding,
    private val activity: FragmentActivity,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.dismissDialog()
        // The reference is a shared mutable holder, so its value is read at click time rather than
        // when the listener was built.
        if (selectedFolderRef.element != null) {
            fragment.socialInteractor.get().cancelMedia(selectedFolderRef.element!!)
        }
        onResult?.invoke(
            fragment.inputView?.tvFileInfo?.text == fragment.hostContext().getString(2131952096)
        )
        if ((binding.inputView as DownloadInputView).adapter?.linkCopied == true) {
            fragment.exitDownload(activity)
        }
    }
}
