package com.code.app.view.download

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.config.ContentSelectorCache
import app.interactor.ServiceRegistry
import app.promotion.FileUtils
import app.support.StorageUtils
import com.bumptech.glide.MediaUrlUtils
import com.code.app.R
import com.code.app.downloader.DownloadCallback
import com.code.app.downloader.DownloadClient
import com.code.app.downloader.FileNameUtils
import com.code.app.downloader.model.FileInfo
import com.code.app.safhelper.SafManager
import com.code.app.safhelper.SafManagerProvider
import com.code.app.view.base.BaseActivity
import com.code.app.view.main.report.ReportManager
import com.code.domain.app.model.MediaFile
import com.quatera.lib.AdManager
import command.DownloadCommand
import dagger.Lazy
import exceptions.ExternalSource
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The download dialog (also called DownloadInputController and LinkResolver): it takes a link,
 * lists the files behind it, and starts the chosen ones into the download folder. It is built by
 * AppComponent.buildDownloadInjector and shown over an activity; it is not a back-stack fragment.
 */
class DownloadFragment {

    lateinit var application: Application
    lateinit var preferences: Lazy<SharedPreferences>
    /** The fragment navigator of the host (sign-in page). */
    lateinit var navigator: Lazy<*>
    lateinit var adManager: Lazy<AdManager>
    /** The download client: probes direct links and starts downloads. */
    lateinit var downloadManager: Lazy<DownloadClient>
    lateinit var errorReport: ReportManager
    /** The content sources of the supported sites. */
    lateinit var socialInteractor: Lazy<ServiceRegistry>

    var activity: FragmentActivity? = null
    var dialog: Dialog? = null
    var progressDialog: Dialog? = null
    var binding: DownloadLayoutBinding? = null
    val inputView: DownloadInputView? get() = binding?.inputView

    fun hostContext(): Context = activity ?: application
    fun contentContext(): Context = hostContext()
    fun appContext(): Context = application
    fun requireContext(): Context = hostContext()

    /**
     * Shows the dialog over the activity and, with a link, starts looking it up. onResult gets
     * whether nothing had been found when the dialog is cancelled.
     */
    fun show(activity: FragmentActivity, url: String?, onResult: ((Boolean) -> Any?)?) {
        this.activity = activity
        val binding = DownloadLayoutBinding.inflate(LayoutInflater.from(activity))
        this.binding = binding
        val view = binding.inputView
        view.setup(activity as BaseActivity)
        view.tvFileInfo.setText(2131952096)
        view.etDownloadURL.setText(url)
        view.ibInfoReload.setOnClickListener(DownloadClickHandler(binding, this))
        view.ibSelectAllDownload.setOnClickListener(DownloadSelectionClickListener(this, 0))
        view.ibNextImageOption.setOnClickListener(DownloadSelectionClickListener(this, 1))
        view.ibPrevImageOption.setOnClickListener(DownloadSelectionClickListener(this, 2))
        val urlRef = Ref.ObjectRef<String?>()
        urlRef.element = url
        val alert = AlertDialog.Builder(activity)
            .setView(binding.root)
            .setPositiveButton(R.string.download, null)
            .setNegativeButton(R.string.text_cancel, ConfirmClickListener(this, @Suppress("UNCHECKED_CAST") (urlRef as Ref.ObjectRef<String>), onResult?.let { cb -> { found: Boolean -> cb(found); Unit } }, binding, activity))
            .setOnDismissListener {
                isShowing = false
                if (dialog === it) {
                    dismiss()
                    dialog = null
                }
            }
            .create()
        // The download button checks the files first, so it must not close the dialog by itself.
        alert.setOnShowListener {
            alert.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(DownloadClickHandler(this, urlRef, 0))
        }
        dialog = alert
        downloadManager.get().errorListener = { info ->
            info.fetched = true
            addDownloadItem(info)
        }
        isShowing = true
        alert.show()
        if (!url.isNullOrEmpty()) {
            if (isValidUrl(url)) openExisting(url) else fetchFileInfo(url)
        }
    }

    fun dismissDialog() {
        dialog?.dismiss()
        isShowing = false
    }

    /** Closes the dialog and stops what it started. */
    fun dismiss() {
        progressDialog?.dismiss()
        progressDialog = null
        dismissDialog()
        if (::downloadManager.isInitialized) downloadManager.get().errorListener = null
        binding = null
        activity = null
    }

    /** The list's names for showing and closing the dialog (= show, dismiss). */
    fun resolve(activity: FragmentActivity, url: String?, onResult: ((Boolean) -> Any?)?) = show(activity, url, onResult)

    fun release() = dismiss()

    /** First-commit names of the URL checks and the file-list request. */
    fun isKnownUrl(url: String?): Boolean = isValidUrl(url)
    fun loadKnownUrl(url: String?) = openExisting(url)
    fun requestFileList(url: String) = fetchFileInfo(url)

    fun onFolderSelected(files: ArrayList<*>, folder: String, activity: FragmentActivity) =
        proceedWithDownload(files, folder, activity)

    fun downloadToFolder(files: ArrayList<*>, folder: String, activity: FragmentActivity) =
        proceedWithDownload(files, folder, activity)

    /** The injected preferences (first-commit accessor name). */
    fun preferencesProvider(): Lazy<SharedPreferences> = preferences

    /** A YouTube link: it is opened in its own app, the downloader does not take it. */
    fun isValidUrl(url: String?): Boolean =
        url != null && YOUTUBE_PATTERN.matches(url)

    fun openExisting(url: String?) {
        val host = activity ?: return
        try {
            host.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Throwable) {
            showMessage(R.string.msg_yt_external_not_supported)
        }
        dismiss()
    }

    /**
     * Looks the link up: a link to a file is probed by the downloader, a page of a supported site
     * goes to its content source. Results arrive through addDownloadItem.
     */
    fun fetchFileInfo(url: String) {
        val view = inputView ?: return
        view.tvErrorMessage.visibility = View.GONE
        // Text that is no web address is not looked up (the app's "not supported" message).
        if (!android.util.Patterns.WEB_URL.matcher(url).matches()) {
            showMessage(R.string.unsupported_url_message)
            return
        }
        view.findViewById<View>(R.id.video_thumbnail_progress)?.visibility = View.VISIBLE
        val registry = socialInteractor.get()
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        val isFile = extension.isNotEmpty() && MimeTypeMap.getSingleton().hasExtension(extension)
        if (!isFile && registry.isServiceIncluded(url)) {
            val callback = DownloadCallback(3, this, url)
            registry.fetchMedia(url) { result, error -> callback(result, error) }
        } else {
            addDownloadItem(FileInfo(url, "", 0L, fileUid = url.hashCode().toString(), webUrl = url))
        }
    }

    /** Shows a found file; one not yet probed is probed for its name and size. */
    fun addDownloadItem(fileInfo: FileInfo) {
        val view = inputView ?: return
        view.findViewById<View>(R.id.video_thumbnail_progress)?.visibility = View.GONE
        view.tvFileInfo.text = ""
        val added = view.addOrUpdateFile(fileInfo)
        if (!fileInfo.fetched && !added.hasChildren()) {
            downloadManager.get().dispatchCommand(DownloadCommand.Get(added.fileUid ?: added.url, added.url))
        }
        if (fileInfo.error is ExternalSource) promptSignIn(fileInfo.webUrl ?: fileInfo.url)
    }

    /** The row of a file found by a content source. */
    fun createDownloadItem(file: MediaFile, url: String): FileInfo {
        val name = FileNameUtils.guessFileName(file.url, null, file.mimeType.ifEmpty { null })
        return FileInfo(
            file.url, name, 0L,
            dimensions = file.dimensions,
            thumbUrl = file.thumbUrl,
            title = file.title.ifEmpty { File(name).nameWithoutExtension },
            originalTitle = file.title,
            webUrl = url,
            mimeType = file.mimeType.ifEmpty { null },
            fileUid = file.id,
            isVideo = file.isVideo,
            isImage = !file.isVideo && !file.isAudio,
            isAudio = file.isAudio,
            isLiveStream = file.isLiveStream,
            isMasterFile = file.isMasterFile,
            children = file.children?.map { createDownloadItem(it, url) }?.toMutableList(),
            isYoutubeVideo = file.isYoutube,
            isEmbedded = file.isEmbedded,
            regionDownloadable = file.regionDownloadable,
            regionLength = file.duration,
            error = file.error,
            bandwidth = file.bandwidth
        )
    }

    /** A site that needs a login: offers the sign-in page. */
    fun promptSignIn(url: String) {
        val host = activity ?: return
        val selector = MediaUrlUtils.findSelectorForUrl(host, ContentSelectorCache.config, url)
        if (selector?.rlgnInfo == null) return
        StorageUtils.createDialog(host, null, SignInAction(this, selector, host, url))
    }

    fun showMessage(messageRes: Int) {
        Toast.makeText(hostContext(), messageRes, Toast.LENGTH_LONG).show()
    }

    /** The folder new downloads go to: the chosen one, else the default one. */
    fun getFolderName(): String =
        preferences.get().getString(appContext().getString(2131952304), null) ?: defaultFolderPath()

    /** Free space left in the download folder. */
    val sizeLabel: String
        get() = FileUtils.formatFileSize(
            (SafManagerProvider.getInstance(appContext()) as SafManager).getAvailableSpace(getFolderName())
        )

    fun defaultFolderPath(): String =
        File(FileUtils.getDownloadDirectory(), appContext().getString(R.string.app_name)).absolutePath

    fun appFolderPath(): String =
        (appContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: appContext().filesDir).absolutePath

    /** Opens the folder in a file manager. */
    fun openPath(activity: FragmentActivity, path: String?) {
        if (path == null) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(path), "resource/folder"))
        } catch (e: Throwable) {
            showMessage(2131951907)
        }
    }

    /** Starts each chosen file into the folder and closes the dialog. */
    fun proceedWithDownload(files: ArrayList<*>, folder: String, activity: FragmentActivity) {
        val client = downloadManager.get()
        for (file in files) {
            val info = file as FileInfo
            client.dispatchCommand(DownloadCommand.Fetch(info.url, File(folder, info.fileName).absolutePath))
        }
        Toast.makeText(activity, R.string.status_download_started, Toast.LENGTH_SHORT).show()
        dismiss()
    }

    /** Clears the messages of the last check. */
    fun resetState() {
        inputView?.tvErrorMessage?.visibility = View.GONE
    }

    /** After a direct link was copied the app steps back, so it can be pasted elsewhere. */
    fun exitDownload(activity: FragmentActivity) {
        activity.moveTaskToBack(true)
    }

    companion object {
        /** True while a download dialog is on screen. */
        @JvmStatic
        var isShowing = false

        private val YOUTUBE_PATTERN = Regex("^((?:https?:)?//)?((?:www|m)\\.)?(youtube\\.com|youtu.be).*$")
    }
}

/** Views of the download dialog. */
class DownloadLayoutBinding(val root: View, val inputView: DownloadInputView) {
    /** The input view (first-commit name). */
    val view: View get() = inputView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DownloadLayoutBinding {
            val root = inflater.inflate(R.layout.dialog_download, null, false)
            return DownloadLayoutBinding(root, root.findViewById<DownloadInputView>(R.id.inputView)!!)
        }
    }
}
