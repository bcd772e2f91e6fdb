package com.code.app.view.download

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.injection.AppComponent
import app.mirevel.ResumeAdController
import app.purchase.AdsEligibility
import com.code.app.downloader.DownloadClient
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.safhelper.FileManager
import com.code.app.safhelper.SafManager
import com.code.app.safhelper.SafPermissionRequester
import com.quatera.lib.AdManager
import command.DownloadCommand
import saf.FileManagerHost
import tasks.RefreshTask
import java.util.WeakHashMap

/*
 * The names the download screens' code calls things by, over the classes that hold them.
 */

// A download as the list reads it (DownloadUpdate's own names).
val DownloadUpdate.filePath: String get() = downloadFile
val DownloadUpdate.fileUri: Uri? get() = downloadFileUri
val DownloadUpdate.id: Int get() = downloadId
val DownloadUpdate.uid: String get() = downloadUid
val DownloadUpdate.title: String? get() = downloadTitle
val DownloadUpdate.displayName: String? get() = downloadGroupTitle
val DownloadUpdate.coverPath: String? get() = downloadThumb
val DownloadUpdate.url: String get() = downloadUrl
val DownloadUpdate.sourceUrl: String? get() = downloadOriginalUrl
val DownloadUpdate.mimeType: String? get() = downloadMimeType
val DownloadUpdate.isCompleted: Boolean get() = status == DownloadStatus.COMPLETED
val DownloadUpdate.isDownloadFileExist: Boolean get() = downloadFileExist

// A row under its accessor names (the details sheet).
val DownloadItem.download: DownloadItem get() = this
fun DownloadItem.filePath(): String = update.downloadFile
fun DownloadItem.uri(): Uri? = update.downloadFileUri
fun DownloadItem.title(): String? = update.downloadTitle
fun DownloadItem.status(): DownloadStatus = update.status
fun DownloadItem.setMediaSize(size: String) { mediaSize = size }

// LiveData: g posts a value, h sets it.
fun <T> MutableLiveData<T>.g(value: T) {
    if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) this.value = value else postValue(value)
}
fun <T> MutableLiveData<T>.h(value: T) {
    if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) this.value = value else postValue(value)
}

/** R8 name of RecyclerView.Adapter.notifyItemChanged(position). */
fun RecyclerView.Adapter<*>.e(position: Int) = notifyItemChanged(position)

// Ads.
fun AdManager.appOpenAds() = openApp
fun AdManager.adsAvailability() = adSettings
fun AdManager.setAdsEnabled(enabled: Boolean) = notifyReady(enabled)
var ResumeAdController.skipNextAd: Boolean
    get() = suppressNext
    set(value) { suppressNext = value }
fun AdsEligibility.isAvailable(): Boolean = shouldShowAds()

// Storage (the SAF file manager).
private val requesters = WeakHashMap<FileManager, SafPermissionRequester>()
fun FileManager.canWrite(context: Context, path: String): Boolean = isFileAccessible(context, path)
fun FileManager.getUri(context: Context, path: String, exactFile: Boolean): Uri? = createUri(context, path, exactFile)
fun FileManager.prepare() {}
fun FileManager.getPermissionRequester(): SafPermissionRequester = requesters.getOrPut(this) { SafPermissionRequester(this) }
fun SafManager.getFreeSpace(path: String): Long = getAvailableSpace(path)
fun FileManagerHost.attach(fileManager: FileManager) = onFileManagerCreated(fileManager)

// The download client.
fun DownloadClient.refresh(task: RefreshTask) = dispatchCommand(DownloadCommand.Summary)
val DownloadClient.updates: Any? get() = updateListener

/** The download dialog of the component (= buildDownloadInjector). */
fun AppComponent.create(): DownloadFragment = buildDownloadInjector()

typealias LinkResolver = DownloadFragment
typealias FragmentClickListener = DownloadListClickListener
typealias ArgumentClickListener = DownloadClickHandler
typealias DownloadListCallbacks = DownloadItemListener
typealias DownloadObserver = app.list.DownloadListObserver
typealias SortBy = SortField
typealias OrderBy = SortDirection
typealias Logger2 = SortField
typealias SortOrder = SortDirection

/** Builds the list's view model lazily (kind 0). */
class ViewModelLoader(private val fragment: DownloadListFragment, private val kind: Int) : () -> DownloadListViewModel {
    override fun invoke(): DownloadListViewModel =
        fragment.getViewModel(DownloadListViewModel::class.java) as DownloadListViewModel
}

/** Hides the add button while the list scrolls down and shows it again on the way up (kind 0). */
class ListScrollHandler(private val fragment: DownloadListFragment, private val kind: Int) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val fab = fragment.binding.d
        if (fab.visibility == android.view.View.GONE) return
        if (dy > 0) fab.hide() else if (dy < 0) fab.show()
    }
}

/** Opens the details sheet of a row (= DownloadSheetOpener). */
class DownloadSheetLauncher(private val fragment: DownloadListFragment) {
    suspend fun launchBottomSheet(fragmentManager: androidx.fragment.app.FragmentManager, position: Int) =
        DownloadSheetOpener(fragment, position).open()
}

// The AppConfig holder under the screens' other names for it.
val app.config.ContentSelectorCache.Companion.content: com.code.domain.app.model.AppConfig get() = app.config.ContentSelectorCache.config
val app.config.ContentSelectorCache.Companion.instance: com.code.domain.app.model.AppConfig get() = app.config.ContentSelectorCache.config
val app.config.ContentSelectorCache.Companion.appConfig: com.code.domain.app.model.AppConfig get() = app.config.ContentSelectorCache.config

/** The file's extension, with its dot when asked (= FileUtils.getFileExtension). */
fun app.promotion.FileUtils.getExtension(path: String, withDot: Boolean): String? {
    val extension = getFileExtension(path)
    return if (withDot && extension.isNotEmpty()) ".$extension" else extension
}

/** Shows another screen in the host's fragment frame. */
fun app.list.FragmentNavigator.navigateToFragment(
    fragmentManager: androidx.fragment.app.FragmentManager,
    fragment: androidx.fragment.app.Fragment,
    callbacks: com.code.app.navigation.NavigationCallbacks?
) = replaceFragment(fragmentManager, fragment)

// Alerts (dialogs.DialogConfig) under the screens' names for their parts.
var dialogs.DialogConfig.titleId: Int?
    get() = titleRes
    set(value) { titleRes = value }
var dialogs.DialogConfig.titleResId: Int?
    get() = titleRes
    set(value) { titleRes = value }
var dialogs.DialogConfig.messageId: Int?
    get() = messageRes
    set(value) { messageRes = value }
var dialogs.DialogConfig.customView: android.view.View?
    get() = view
    set(value) { view = value }
fun dialogs.DialogConfig.setPositiveButton(textRes: Int, listener: ((android.content.DialogInterface) -> Any?)?) =
    positiveButton(textRes, listener)
fun dialogs.DialogConfig.positiveButton(textRes: Int, action: () -> Any?) = positiveButton(textRes) { action() }

/** The negative button of an alert builder, set as two parameters (text, then listener). */
class BuilderParams(builder: androidx.appcompat.app.AlertDialog.Builder) {
    private val builderRef = java.lang.ref.WeakReference(builder)
    private val builder: androidx.appcompat.app.AlertDialog.Builder get() = builderRef.get()!!
    val context: Context get() = builder.context
    var negativeButtonText: CharSequence? = null
        set(value) {
            field = value
            builder.setNegativeButton(value, negativeButtonListener)
        }
    var negativeButtonListener: android.content.DialogInterface.OnClickListener? = null
        set(value) {
            field = value
            builder.setNegativeButton(negativeButtonText, value)
        }
}

private val builderParams = WeakHashMap<androidx.appcompat.app.AlertDialog.Builder, BuilderParams>()
val androidx.appcompat.app.AlertDialog.Builder.params: BuilderParams
    get() = builderParams.getOrPut(this) { BuilderParams(this) }

/** First-commit (Java-style) names of FileInfo's flags. */
var com.code.app.downloader.model.FileInfo.isWillDownload: Boolean
    get() = willDownload
    set(value) { willDownload = value }
var com.code.app.downloader.model.FileInfo.isRegionDownloadable: Boolean
    get() = regionDownloadable
    set(value) { regionDownloadable = value }
val com.code.app.downloader.model.FileInfo.isFetched: Boolean get() = fetched

/** Opens a file or URL with an intent (= IntentHelper.openFile). */
fun app.intent2.IntentHelper.Companion.openWithIntent(
    activity: androidx.fragment.app.FragmentActivity,
    path: String,
    action: String?,
    packageName: String?,
    mimeType: String?,
    errorMessage: String?,
) = openFile(activity, path, action, packageName, mimeType, errorMessage)

/** Views a file with the system's chooser (= IntentHelper.viewFile). */
fun app.intent2.IntentHelper.Companion.openFile(activity: androidx.fragment.app.FragmentActivity, path: String) =
    viewFile(activity, path)

/** The row menu's and the list's names for DialogHelper.showAlert. */
fun dialog.DialogHelper.showAnimatedDialog(context: Context, animationRes: Int, message: String, showProgress: Boolean, buttonText: String?, cancelable: Boolean, onClick: () -> Unit) =
    showAlert(context, animationRes, message, showProgress, buttonText, cancelable, onClick)

fun dialog.DialogHelper.show(context: Context, animationRes: Int, message: String, showProgress: Boolean, buttonText: String?, cancelable: Boolean, onClick: () -> Unit) =
    showAlert(context, animationRes, message, showProgress, buttonText, cancelable, onClick)

var dialog.DialogHelper.dialog: android.app.Dialog?
    get() = currentDialog
    set(value) { currentDialog = value }

fun saf.FileManagerHost.setFileManager(fileManager: com.code.app.safhelper.FileManager) = onFileManagerCreated(fileManager)

/** First-commit accessor names used by the list's click listener. */
fun com.code.app.view.main.reward.RewardManager.getReward() = reward
fun com.code.app.view.main.reward.model.Reward.getFirstUsedAt(): Long = firstUsedAt
fun SafManager.init(activity: android.app.Activity, path: String) = setDefaultPath(activity, path)

/** addAll of a config list that may be missing. */
fun <T> MutableCollection<T>.addAll(elements: Collection<T>?): Boolean = if (elements == null) false else addAll(elements)

/** R8 name of FragmentManager.popBackStack(). */
fun androidx.fragment.app.FragmentManager.N() = popBackStack()

/** First-commit name of HasAndroidInjector.androidInjector(). */
fun dagger.android.HasAndroidInjector.injector(): dagger.android.AndroidInjector<Any> = androidInjector()

/** IdCommand/ToggleCommand have no backend job: the request is dropped (B, REGISTRY). */
fun DownloadClient.dispatchCommand(command: command.IdCommand) {}
fun DownloadClient.dispatchCommand(command: command.ToggleCommand) {}

/** First-commit name of SafManager.setDefaultPath. */
fun SafManager.setStartPath(activity: android.app.Activity, path: String) = setDefaultPath(activity, path)

/** First-commit name of FileManager.isFileAccessible. */
fun FileManager.hasAccess(context: Context, path: String): Boolean = isFileAccessible(context, path)

/** The row sheet's and row menu's builders, called with the row's DownloadDisplay and the fragment as target. */
fun DownloadActionClickListener(code: Int, item: DownloadDisplay, target: DownloadListFragment) =
    DownloadActionClickListener(code, item as DownloadItem, target)

fun DownloadMenuClickListener(position: Int, item: DownloadDisplay, target: DownloadListFragment) =
    DownloadMenuClickListener(position, item as DownloadItem, target)

/** R8 name of the holder's adapter position. */
fun app.list.ListViewHolder.b(): Int = bindingAdapterPosition
