/*
 * Shows the downloads as a list and acts on its rows: it opens finished files in a media viewer,
 * an audio player or an outside app, and it shares them, deletes them after a storage permission
 * check, or reposts them to another app. createContentView fills the lateinit binding, so it has
 * to run before initData or any method that reads a view. initData builds the adapter and the
 * toolbar, and bindData then connects the view model, starts a one-second progress poll and starts
 * a free-space check that schedules itself again. Rows are reached by adapter position, and
 * findPosition maps a download id to its position, while viewModel.originalList keeps the
 * unfiltered items that filterAndRefresh filters again. onDestroy releases the link resolver, the
 * poll subscription, the playback controller and any open viewer.
 */
package com.code.app.view.download

import ads.AppOpenAdManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import android.util.TypedValue
import android.view.ActionMode
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.X_2
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import audio.AudioNotificationManager
import audio.AudioPlayer
import audio.AudioPlayerProvider
import audio.AudioQueueNavigator
import billing.AdsAvailability
import bindings.EmptyStateBinding
import callbacks.ActivityCallback
import callbacks.CallbackHolder
import callbacks.PlayerNotificationListener
import changes.ImageChangeCallback
import com.quatera.lib.AdManager
import com.airbnb.lottie.LottieAnimationView
import com.code.app.downloader.DownloadManagerImpl
import com.code.app.downloader.model.DownloadStatus
import com.code.app.downloader.model.DownloadUpdate
import com.code.app.safhelper.SafPermissionRequester
import com.code.app.safhelper.StorageHelperFactory
import com.code.app.safhelper.StorageHelperImpl
import com.code.app.utils.GenericFileProvider
import com.code.app.view.base.BaseFragment
import com.code.app.view.custom.EmptyMessageView
import com.code.app.view.custom.RefreshLayout
import com.code.app.view.main.report.ErrorReport
import com.code.app.view.main.reward.RewardManager
import com.code.domain.app.model.ContentSelector
import com.google.android.gms.internal.ads.fk
import com.google.android.gms.internal.play_billing.l0_2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import config.AppConfigHolder
import dagger.Lazy
import descriptions.DescriptionAdapter
import detect.MediaDetector
import dialogs.ImageViewerDialog
import fileactions.FileActionCallback
import format.Formatters
import handlers.ActionHandler
import images.ImageViewer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import listeners.ProgressConsumer
import media.MediaFile
import media.MediaType
import media.PlaybackController
import notification.PlayerNotifier
import receivers.NotificationActionReceiver
import results.ResultCallback
import scanner.FileScanner
import session.SessionConnector
import sheets.SheetViews
import storage.StorageHelperHost
import tasks.RefreshTask
import tasks.TaskCallback
import tracks.AudioTrack
import ui.UiHelpers
import viewer.DelayedTask
import viewer.ImageViewerView
import viewerconfig.ViewerConfig
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import app.list.FragmentNavigator
import app.ads2.BannerAdPresenter
import javax.inject.Inject

/**
 * Each injected dependency comes wrapped in a dagger Lazy, so the object is only created on its
 * first get() call and later calls on the same wrapper return that same object.
 */
class DownloadListFragment : BaseFragment() {

    /**
     * Supplies the low-space threshold that showFreeSpace reads, and preferences() and
     * preferences2 hand it out to other code.
     */
    @Inject
    lateinit var preferences: Lazy<SharedPreferences>

    /**
     * Used to check whether ads are available, to turn ads off before the upgrade sheet, to mark
     * the next app-open ad to be skipped, and to build the banner presenter for the list.
     */
    @Inject
    lateinit var adManager: Lazy<AdManager>

    @Inject
    lateinit var rewardAdManager: Lazy<RewardManager>

    /**
     * Receives an IOException whenever checkFreeSpace cannot read the free space, or reads a value
     * of zero or less.
     */
    @Inject
    lateinit var errorReport: Lazy<ErrorReport>

    @Inject
    lateinit var bannerAdManager: Lazy<AdManager>

    @Inject
    lateinit var nativeAdManager: Lazy<AdManager>

    /**
     * Stays null until initData creates it. For that reason every method here either returns early
     * on null or calls it through ?.
     */
    var adapter: DownloadListAdapter? = null
    /**
     * Holds the subscription of the one-second progress poll. onDestroy disposes it and sets it
     * back to null.
     */
    var disposable: Disposable? = null
    /**
     * Holds the media viewer that is open now. It is closed before another viewer opens, before a
     * link is resolved and in onDestroy, so only one viewer stays on screen.
     */
    var imageViewer: ImageViewer? = null
    /**
     * Set by openDownloadByUid when the adapter has no rows yet. This class only writes the field
     * and never reads it.
     */
    var pendingUid: String? = null
    /**
     * toggleSelection sets its title to the number of selected rows. It stays null until something
     * else assigns it.
     */
    var actionMode: ActionMode? = null
    /**
     * The previous resolver is released before a new one is made, and again in onDestroy, so at
     * most one resolver is active at a time.
     */
    var linkResolver: LinkResolver? = null
    /**
     * Only createContentView assigns this. Reading it earlier throws
     * UninitializedPropertyAccessException, which is why every view access depends on the content
     * view being created first.
     */
    @get:JvmName("bindingField")
    lateinit var binding: fk

    /**
     * Created on first access through the loader. Every use of viewModel in this class shares that
     * single instance.
     */
    val viewModel: DownloadListViewModel by lazy(ViewModelLoader(this, 0))
    /**
     * Paused when the fragment is hidden, resumed when it becomes visible, and released in
     * onDestroy.
     */
    val playbackController = PlaybackController()
    /**
     * Holds adapter positions, not download ids. mapToDownloadIds turns them into ids, and
     * toggleSelection adds or removes one position per call.
     */
    val selectedIds = ArrayList<Int>()
    val actionModeCallback = SelectionActionCallback(this)
    val scrollHandler = ListScrollHandler(this, 0)
    val downloadObserver = DownloadObserver(this, 0)
    /**
     * bindData observes viewModel.reset with this observer.
     */
    val refreshObserver = DownloadObserver(this, 2)

    /**
     * Does nothing unless canShowRewardAd allows it. Otherwise it shows both the animation and its
     * label before starting the animation, because initData hides the two views whenever the promo
     * is not allowed.
     */
    fun playRewardAnimation() {
        if (!canShowRewardAd()) {
            return
        }
        (binding.g as LottieAnimationView).visibility = View.VISIBLE
        (binding.k as TextView).visibility = View.VISIBLE
        val animationView = binding.g as LottieAnimationView
        animationView.playAnimation()
    }

    /**
     * Picks one action for the row. Images and videos open the media viewer, audio goes into the
     * audio player as a one-track queue, and other files open in an outside app only when the
     * config flag spopn is set. A missing adapter or item does nothing, and a row that is not a
     * finished download makes isValidDownload post its message instead.
     */
    fun openItem(position: Int, view: View?) {
        val adapter = adapter ?: return
        val item = adapter.getItem(position) as DownloadItem?
        if (item != null && isValidDownload(item)) {
            val path = item.update.filePath
            val type = MediaDetector.detect(item.update.fileUri, path).type
            // The media type is tested first, so a file detected as video or image always goes to
            // the viewer, even when its update also has isAudio set.
            if (type != MediaType.VIDEO && type != MediaType.IMAGE) {
                if (item.update.isAudio) {
                    val update = item.update
                    // Without a context, an audio row falls through and nothing happens.
                    val context = context
                    if (context != null) {
                        val audioPlayer = AudioPlayerProvider.getPlayer(context) as AudioPlayer
                        val playerContext = audioPlayer.context
                        // The icon resources are set before any notifier is built, because the
                        // notifier construction below reads smallIconRes from the player.
                        audioPlayer.largeIconRes = 2131231306
                        audioPlayer.smallIconRes = 2131231308
                        AudioPlayerProvider.smallIconRes = 2131231308
                        audioPlayer.setNotificationEnabled(true)
                        val channelName = context.getString(2131952259)
                        val currentNotifier = audioPlayer.notifier
                        // The notifier and media session are built only the first time this player
                        // is used. On later calls the else branch just hands the current player to
                        // the existing notifier and session connector.
                        if (currentNotifier == null) {
                            val listener = PlayerNotificationListener(audioPlayer, 2)
                            audioPlayer.notificationListener = listener
                            val descriptionAdapter = DescriptionAdapter(audioPlayer, 3)
                            val actionReceiver = NotificationActionReceiver(ActionHandler())
                            val smallIcon = audioPlayer.smallIconRes
                            audioPlayer.notifier = PlayerNotifier(
                                playerContext, channelName, listener, descriptionAdapter, actionReceiver, smallIcon
                            )
                            val notificationListener = audioPlayer.notificationListener!!
                            val iconRes = audioPlayer.smallIconRes
                            // This is the notifier that ends up stored on the player. The icon,
                            // player, actions and session token are all applied to it before it
                            // replaces the one assigned just above.
                            val notifier: PlayerNotifier = AudioNotificationManager(
                                playerContext, channelName, notificationListener, descriptionAdapter, actionReceiver, iconRes
                            )
                            val newSmallIcon = audioPlayer.smallIconRes
                            val handler = notifier.handler
                            // Each change re-posts the notification update if it is already showing
                            if (notifier.smallIconRes != newSmallIcon) {
                                notifier.smallIconRes = newSmallIcon
                                // Message 0 is only sent when none is already waiting, so several
                                // changes made in a row lead to a single notification update.
                                // Nothing is posted before the notifier has started.
                                if (notifier.started && !handler.hasMessages(0)) {
                                    handler.sendEmptyMessage(0)
                                }
                            }
                            notifier.setPlayer(audioPlayer.player)
                            if (!notifier.actionsEnabled) {
                                notifier.actionsEnabled = true
                                if (notifier.started && !handler.hasMessages(0)) {
                                    handler.sendEmptyMessage(0)
                                }
                            }
                            audioPlayer.notifier = notifier
                            // The session is made active and its token is passed to the notifier,
                            // so that the notification is tied to this session.
                            val mediaSession = MediaSessionCompat(playerContext, "audio_player_media_session", null, null)
                            mediaSession.isActive = true
                            val sessionNotifier = audioPlayer.notifier
                            if (sessionNotifier != null) {
                                val token = mediaSession.sessionToken
                                // The token is only applied when it differs from the current one,
                                // and the update is posted with the same coalescing rule used for
                                // the icon.
                                if (sessionNotifier.sessionToken != token) {
                                    sessionNotifier.sessionToken = token
                                    if (sessionNotifier.started) {
                                        val sessionHandler = sessionNotifier.handler
                                        if (!sessionHandler.hasMessages(0)) {
                                            sessionHandler.sendEmptyMessage(0)
                                        }
                                    }
                                }
                            }
                            audioPlayer.mediaSession = mediaSession
                            // This cannot be null here, because the session was assigned on the
                            // line before.
                            val session = audioPlayer.mediaSession!!
                            val connector = SessionConnector(session)
                            val navigator = AudioQueueNavigator(audioPlayer, session)
                            val currentNavigator = connector.queueNavigator
                            // The comparison is by identity. An earlier navigator is removed from
                            // the command receivers, and the new one is added only once, so a
                            // receiver list never holds two navigators.
                            if (currentNavigator !== navigator) {
                                val receivers = connector.commandReceivers
                                if (currentNavigator != null) {
                                    receivers.remove(currentNavigator)
                                }
                                connector.queueNavigator = navigator
                                if (!receivers.contains(navigator)) {
                                    receivers.add(navigator)
                                }
                            }
                            connector.setPlayer(audioPlayer.player)
                            audioPlayer.sessionConnector = connector
                        } else {
                            currentNotifier.setPlayer(audioPlayer.player)
                            audioPlayer.sessionConnector?.setPlayer(audioPlayer.player)
                        }
                        // The player is prepared before the new track list is handed over.
                        audioPlayer.preparePlayer()
                        val id = update.id
                        // The title falls back to the display name and then to the file name
                        // without its extension. For example, "/dl/song.mp3" with no title and no
                        // display name gives "song".
                        val title = update.title ?: update.displayName ?: File(update.filePath).nameWithoutExtension
                        // When no content URI is stored, the plain file path is parsed as the URI.
                        val uri = update.fileUri ?: Uri.parse(update.filePath)
                        // When there is no cover path, the audio file's own path is passed as the
                        // cover.
                        val coverPath = update.coverPath ?: update.filePath
                        androidx.work.impl.r_2.q(
                            audioPlayer,
                            arrayListOf(AudioTrack(id, title, uri, "audio/*", coverPath)),
                            6
                        )
                        return
                    }
                } else if (AppConfigHolder.config.spopn) {
                    val host = activity
                    if (host != null) {
                        val uri = item.update.fileUri
                        val target = uri?.toString() ?: item.update.filePath
                        GenericFileProvider.openFile(host, target)
                        return
                    }
                }
            } else {
                showMediaViewer(position, view)
            }
        }
    }

    /**
     * Scans the rows in order and opens the first one whose uid matches, passing no view, so the
     * viewer opens without a transition image. When rows exist but none matches, nothing happens
     * and pendingUid is left as it was.
     */
    fun openDownloadByUid(downloadUid: String) {
        val adapter = adapter ?: return
        if (adapter.itemCount > 0) {
            val count = adapter.itemCount
            for (i in 0 until count) {
                val item = adapter.getItem(i) as DownloadItem?
                val uid = item?.update?.uid
                if (uid == downloadUid) {
                    openItem(i, null)
                    return
                }
            }
        } else {
            pendingUid = downloadUid
        }
    }

    /**
     * Collects every completed image or video row into one list and opens the viewer at the tapped
     * row. For example, with rows 0 audio, 1 image and 2 video, position 2 gives the list [image,
     * video] and startIndex 1. A position that is not an image or video leaves startIndex at 0.
     */
    fun showMediaViewer(position: Int, view: View?) {
        val mediaList = ArrayList<MediaFile>()
        val adapter = adapter
        var startIndex = 0
        if (adapter != null) {
            val count = adapter.itemCount
            for (i in 0 until count) {
                val item = adapter.getItem(i) as DownloadItem?
                if (item != null && item.update.isCompleted) {
                    val path = item.update.filePath
                    val media = MediaDetector.detect(item.update.fileUri, path)
                    val type = media.type
                    if (type == MediaType.IMAGE || type == MediaType.VIDEO) {
                        mediaList.add(media)
                        if (i == position) {
                            startIndex = mediaList.size - 1
                        }
                    }
                }
            }
        }
        // With no completed image or video in the list, the method returns without showing
        // anything.
        if (mediaList.isEmpty()) {
            return
        }
        val imageLoader = DownloadListCallbacks(this)
        val previewLoader = DownloadListCallbacks(this)
        // The overlay must contain three children. missingId is updated before each lookup, so the
        // exception at the end names the first child that was not found.
        val overlayView = layoutInflater.inflate(2131558529, null, false)
        var missingId = 2131362211
        val prevButton = com.bumptech.glide.c_2.i(2131362211, overlayView) as ImageButton?
        if (prevButton != null) {
            missingId = 2131362223
            val nextButton = com.bumptech.glide.c_2.i(2131362223, overlayView) as ImageButton?
            if (nextButton != null) {
                missingId = 2131362721
                val titleView = com.bumptech.glide.c_2.i(2131362721, overlayView) as TextView?
                if (titleView != null) {
                    val layout = overlayView as ConstraintLayout
                    val overlayBinding = CallbackHolder(layout, prevButton, nextButton, titleView)
                    nextButton.setOnClickListener(ArgumentClickListener(this, mediaList, 3))
                    prevButton.setOnClickListener(FragmentClickListener(this, 9))
                    // The overlay title starts with the name of the item the viewer opens on.
                    titleView.text = mediaList[startIndex].name
                    val themedContext = ContextThemeWrapper(context, 2132017166)
                    val config = ViewerConfig(mediaList, imageLoader, previewLoader)
                    config.overlayView = layout
                    config.startPosition = startIndex
                    config.imageChangeListener = ImageChangeCallback(mediaList, overlayBinding, this, 6)
                    config.dismissListener = DownloadListCallbacks(this)
                    // A transition image is only set when a row view is passed in and contains the
                    // image view. Calls from openDownloadByUid pass null, so they get none.
                    if (view != null) {
                        val transitionView = view.findViewById<ImageView>(2131362254)
                        if (transitionView != null) {
                            config.transitionImageView = transitionView
                        }
                    }
                    try {
                        // An open viewer is closed first, so that two viewers are never on screen
                        // together.
                        val current = imageViewer
                        if (current != null) {
                            ((current.dialog as ImageViewerDialog).viewerView as ImageViewerView).close()
                        }
                        val viewer = ImageViewer()
                        val dialog = ImageViewerDialog(themedContext, config)
                        viewer.dialog = dialog
                        if (mediaList.isNotEmpty()) {
                            dialog.animateOpen = true
                            (dialog.alertDialog as Dialog).show()
                        } else {
                            Log.w(themedContext.getString(2131952024), "Images list cannot be empty! Viewer ignored.")
                        }
                        imageViewer = viewer
                        return
                    } catch (e: Throwable) {
                        io.reactivex.rxjava3.internal.operators.observable.a_2.q()
                        return
                    }
                }
            }
        }
        // This line is reached only when one of the three overlay views is missing.
        val resourceName = overlayView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Builds a sheet of four sections in a fixed order. Each section gets an extra description
     * line only when the lookup for its key, "u1" to "u4", returns non-null. The sheet cannot be
     * cancelled and is not closed by a touch outside it.
     */
    fun showUpgradeSheet() {
        val host = activity ?: return
        // Ads are turned off before the sheet opens, and nothing in this method turns them back
        // on.
        adManager.get().setAdsEnabled(false)
        val sheet = SheetViews.create(host)
        sheet.setTitle(2131952448)
        sheet.canceledOnTouchOutside = false
        sheet.cancelable = false
        sheet.addSection(2131952011)
        sheet.addText(2131952128, null)
        if (l0_2.k(host, "u1") != null) {
            sheet.addDescription(l0_2.l(host, "u1"))
        }
        sheet.addSection(2131952012)
        sheet.addText(2131952129, null)
        if (l0_2.k(host, "u2") != null) {
            sheet.addDescription(l0_2.l(host, "u2"))
        }
        sheet.addSection(2131952013)
        sheet.addText(2131952130, null)
        if (l0_2.k(host, "u3") != null) {
            sheet.addDescription(l0_2.l(host, "u3"))
        }
        sheet.addSection(2131952014)
        sheet.addText(2131952131, null)
        if (l0_2.k(host, "u4") != null) {
            sheet.addDescription(l0_2.l(host, "u4"))
        }
        sheet.addSpace(16.0f)
        sheet.addButton(2131951689, null, null)
        sheet.addSpace(16.0f)
        sheet.show(null)
    }

    /**
     * Closes any open viewer and releases the previous resolver before resolving the new link.
     * When the factory or its resolver is null, linkResolver becomes null and the link is not
     * resolved. Otherwise the outcome goes to a ResultCallback that carries the url.
     */
    fun openLink(url: String) {
        val host = activity ?: return
        val viewer = imageViewer
        if (viewer != null) {
            ((viewer.dialog as ImageViewerDialog).viewerView as ImageViewerView).close()
        }
        linkResolver?.release()
        val factory = com.bumptech.glide.e_2.h(host)
        val resolver = factory?.create()
        linkResolver = resolver
        resolver?.resolve(host, url, ResultCallback(this, url))
    }

    /**
     * Tries the targets in this order: the preferred repost site, then the first installed package
     * from repostAppPkg, then the first from repostAppPkgLite, then the repost site, and finally a
     * message naming the app. For example, with repostAppPkg "a,b" and only b installed, b is
     * launched.
     */
    fun openRepostApp(selector: ContentSelector) {
        val host: Context = activity ?: return
        val repostSite = selector.repostSite
        if (!repostSite.isNullOrEmpty() && selector.repostSitePrefer) {
            openInBrowser(selector.repostSite!!)
            return
        }
        val repostAppPkg = selector.repostAppPkg
        var intent: Intent? = null
        // Each name in the comma-separated list gets its own launch-intent lookup, and the loop
        // stops at the first package that resolves.
        for (pkg in (repostAppPkg ?: "").split(",")) {
            intent = host.packageManager.getLaunchIntentForPackage(pkg)
            if (intent != null) break
        }
        if (intent == null) {
            val repostAppPkgLite = selector.repostAppPkgLite
            if (!repostAppPkgLite.isNullOrEmpty()) {
                for (pkg in (selector.repostAppPkgLite ?: "").split(",")) {
                    val launchIntent = host.packageManager.getLaunchIntentForPackage(pkg)
                    if (launchIntent != null) {
                        intent = launchIntent
                        break
                    }
                }
            }
        }
        if (intent != null) {
            intent.addFlags(335675392)
            try {
                host.startActivity(intent)
                return
            } catch (e: Throwable) {
                io.reactivex.rxjava3.internal.operators.observable.a_2.q()
            }
        }
        // Fall back to the website, or tell the user the app is missing
        if (!selector.repostSite.isNullOrEmpty()) {
            openInBrowser(selector.repostSite!!)
            return
        }
        val repostAppName = selector.repostAppName
        // When repostAppName is null, the message is formatted with an empty name.
        val message = host.getString(2131951902, repostAppName ?: "")
        UiHelpers.showMessage(host, message)
    }

    /**
     * Asks for the browser selector activity with the URL as its data. With no activity attached,
     * nothing starts, and any exception is caught here.
     */
    fun openInBrowser(url: String) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent.makeMainSelectorActivity(
                "android.intent.action.MAIN",
                "android.intent.category.APP_BROWSER"
            )
            intent.data = uri
            intent.addFlags(268435456)
            activity?.startActivity(intent)
        } catch (e: Throwable) {
            io.reactivex.rxjava3.internal.operators.observable.a_2.r(e)
        }
    }

    /**
     * When the path is already writable, it goes straight to the delete confirmation. Otherwise it
     * requests storage access for that path, and FileActionCallback continues once the request
     * returns. The host activity must implement StorageHelperHost, or the cast throws.
     */
    fun requestDelete(item: DownloadItem) {
        val host = activity ?: return
        val storageHelper = StorageHelperFactory.create(host)
        (host as StorageHelperHost).attach(storageHelper)
        val path = item.update.filePath
        val helper = storageHelper as StorageHelperImpl
        if (helper.canWrite(host, path)) {
            confirmDelete(item)
            return
        }
        (adManager.get().appOpenAds().get() as AppOpenAdManager).skipNextAd = true
        val callback = FileActionCallback(storageHelper, host, path, this, item, 3)
        helper.prepare()
        val requester = helper.getPermissionRequester() as SafPermissionRequester
        requester.callback = callback
        requester.storagePath = path
        requester.request(host, false)
    }

    /**
     * Shares a finished file. The repost target is derived from the source URL, or from the
     * download URL when there is no source URL. A null URI shows a toast instead. A non-empty
     * repostIntent sends a targeted share intent, and otherwise a plain SEND share runs. If that
     * throws, the share is tried again with repostIntent as the action.
     */
    fun shareDownload(item: DownloadItem) {
        if (!isValidDownload(item)) return
        val host = activity ?: return
        val config = AppConfigHolder.config
        val sourceUrl = item.update.sourceUrl
        val selector = com.bumptech.glide.e_2.k(host, config, sourceUrl ?: item.update.url)
        val repostIntent = selector?.repostIntent ?: ""
        val repostAppName = selector?.repostAppName ?: ""
        val storageHelper = StorageHelperFactory.create(host)
        val file = File(item.update.filePath)
        val helper = storageHelper as StorageHelperImpl
        helper.getPermissionRequester()
        // The file is scanned before its URI is requested.
        FileScanner.scanFile(host, file.absolutePath)
        val uri = helper.getUri(host, file.absolutePath, true)
        // When no MIME type is stored, it is taken from the extension. For example, "clip.mp4"
        // gives "video/mp4" from MimeTypeMap.
        val mimeType = item.update.mimeType ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
        if (uri == null) {
            UiHelpers.showToast(host, 2131951863)
            return
        }
        try {
            if (repostIntent.isNotEmpty()) {
                host.startActivity(GenericFileProvider.createShareIntent(host, uri, repostIntent, mimeType))
                return
            }
            GenericFileProvider.shareFile(
                host, uri.toString(), "android.intent.action.SEND",
                selector?.repostAppPkg, mimeType,
                host.getString(2131951902, repostAppName)
            )
        } catch (e: Throwable) {
            GenericFileProvider.shareFile(
                host, uri.toString(), repostIntent,
                selector?.repostAppPkg, mimeType,
                host.getString(2131951902, repostAppName)
            )
        }
    }

    /**
     * Returns true only when ads are available, rwdBis is non-empty and at least one rewarded ad
     * source is configured.
     */
    fun canShowRewardAd(): Boolean {
        if (!"internet".contains("_kc", false) &&
            (adManager.get().adsAvailability().get() as AdsAvailability).isAvailable()
        ) {
            val rwdBis = AppConfigHolder.config.rwdBis
            if (!rwdBis.isNullOrEmpty() && !AppConfigHolder.config.rewardedAdSources.isEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Adds the position if it is absent and removes it if present. On a list of Int, remove takes
     * the element, not the index. For example, selecting 2 and then 5 sets the title count to 2,
     * and selecting 2 again sets it to 1.
     */
    fun toggleSelection(position: Int) {
        val list = selectedIds
        if (list.contains(position)) {
            list.remove(position)
        } else {
            list.add(position)
        }
        actionMode?.title = getString(2131952424, list.size)
        adapter?.notifyItemChanged(position)
    }

    /**
     * Called for each progress update. It finds the row by download id. If the row is in range,
     * the row's data is replaced, and if the id is not shown, only QUEUED or ERROR updates are
     * added as new items. Every other unmatched status is dropped. The summary is refreshed in all
     * cases.
     */
    fun onDownloadUpdated(update: DownloadUpdate) {
        val count = adapter?.itemCount ?: 0
        val position = findPosition(update.id)
        if (position >= 0 && position < count) {
            val item = adapter?.getItem(position) as DownloadItem?
            if (item != null) {
                // Only six fields are compared. Changes to progress, speed or ETA alone therefore
                // take the fast path, which redraws the visible row without a rebind.
                if (item.update.title == update.title && item.update.downloadUrl == update.downloadUrl &&
                    item.update.filePath == update.filePath && item.update.isCompleted == update.isCompleted &&
                    item.update.error == update.error && item.update.status == update.status
                ) {
                    // Only progress changed: update the visible row in place
                    item.update = update
                    val rowView = (binding.f as RecyclerView).layoutManager?.findViewByPosition(position)
                    // When the row is off screen, or is not a DownloadItemViewContainer, only the
                    // item's data changes, and the new values appear the next time the row is
                    // bound.
                    val container = rowView as? DownloadItemViewContainer
                    val itemView = container?.getDownloadItemView()
                    if (itemView != null) {
                        itemView.setETA(item)
                        itemView.setSpeed(item)
                        itemView.setProgress(item)
                        itemView.setDownloadState(item)
                    }
                } else {
                    item.update = update
                    adapter?.notifyItemChanged(position)
                }
            }
        } else if (update.status == DownloadStatus.QUEUED || update.status == DownloadStatus.ERROR) {
            // New items, and links that failed before they were queued, go to the top of the
            // original list and the downloader is asked to refresh.
            addToOriginalList(UiHelpers.createDownloadItem(update))
            val downloader = viewModel.downloader
            (downloader as DownloadManagerImpl).refresh(RefreshTask())
        }
        refreshSummary()
    }

    /**
     * Uses one color when no filter is active, meaning the status is UNKNOWN and the file type is
     * -1, and the other color as soon as either filter is set.
     */
    fun tintFilterIcon() {
        val context = context ?: return
        val color = ContextCompat.getColor(
            context,
            if (viewModel.filterByStatus == DownloadStatus.UNKNOWN && viewModel.filterByFileType == -1) 2131099774
            else 2131099782
        )
        val item = (binding.j as Toolbar).menu?.findItem(2131361866)
        item?.icon?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Returns when the fragment is being removed, is detached, has no activity or has saved its
     * state, and also when no download path is stored. The value is shown even when it is zero or
     * less, and is then reported. Because only showFreeSpace schedules the next check, any early
     * return or exception ends the chain of repeated checks.
     */
    fun checkFreeSpace() {
        if (isRemoving || isDetached || activity == null || isStateSaved) return
        val applicationContext = context?.applicationContext ?: return
        val path = viewModel.preferences.getString(getString(2131952304), null)
        if (path.isNullOrEmpty()) return
        try {
            val freeSpace = (StorageHelperFactory.create(applicationContext) as StorageHelperImpl).getFreeSpace(path)
            showFreeSpace(freeSpace)
            if (freeSpace <= 0L) {
                errorReport.get().report(IOException("Cannot get free space $path"))
                return
            }
        } catch (e: Throwable) {
            errorReport.get().report(IOException("Cannot get free space $path", e))
            io.reactivex.rxjava3.internal.operators.observable.a_2.q()
        }
    }

    /**
     * The threshold is read from preferences, with a default of 104857600 bytes (100 × 1024 ×
     * 1024). For example, 52428800 free bytes is below it, so the label switches to the low color
     * and the warning appears.
     */
    fun showFreeSpace(freeBytes: Long) {
        val context = context ?: return
        val threshold = preferences.get().getLong(context.getString(2131952314), 104857600L)
        val isLow = freeBytes < threshold
        (binding.l as TextView).text = getString(2131952117, Formatters.formatSize(freeBytes))
        (binding.l as TextView).setTextColor(
            ContextCompat.getColor(requireContext(), if (!isLow) 2131100565 else 2131100564)
        )
        (binding.n as TextView).visibility = if (isLow) View.VISIBLE else View.GONE
        // While the fragment is started, the free space is read again a little later.
        lifecycleScope.launchWhenStarted {
            // Each call schedules exactly one later check, so a single chain runs once every
            // FREE_SPACE_REFRESH_MS. lifecycleScope cancels it when the lifecycle is destroyed.
            kotlinx.coroutines.delay(FREE_SPACE_REFRESH_MS)
            checkFreeSpace()
        }
    }

    /**
     * The default order is MODIFIED with DESC, and it gets the same color as the unfiltered state
     * in tintFilterIcon. Any other sort field or direction gets the highlight color.
     */
    fun tintSortIcon() {
        val context = context ?: return
        val color = ContextCompat.getColor(
            context,
            if (viewModel.sortBy != SortBy.MODIFIED || viewModel.orderBy != OrderBy.DESC) 2131099782
            else 2131099774
        )
        val item = (binding.j as Toolbar).menu?.findItem(2131361888)
        item?.icon?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Writes the counts and the overall progress into the summary text. It marks the end of paging
     * once either the unfiltered list or the adapter holds at least the total. For example, with a
     * total of 50 and 20 rows loaded the end flag is false, and it becomes true at 50.
     */
    fun refreshSummary() {
        if (context != null && !isStateSaved && !isRemoving && !isDetached) {
            val adapter = adapter ?: return
            (binding.o as TextView).text = getString(
                2131952102,
                viewModel.summary.totalCount,
                viewModel.summary.completedCount,
                viewModel.summary.downloadingCount,
                viewModel.summary.failedCount,
                viewModel.summary.pausedCount,
                Formatters.formatProgress(viewModel.summary.downloadedBytes, viewModel.summary.totalBytes)
            )
            viewModel.loadMoreEnd.h(
                viewModel.originalList.size >= viewModel.summary.totalCount ||
                    adapter.itemCount >= viewModel.summary.totalCount
            )
        }
    }

    /**
     * A download is valid only when it is completed and has a non-empty file path. Any other
     * download posts a message through viewModel.message and returns false.
     */
    fun isValidDownload(item: DownloadItem): Boolean {
        if (item.update.isCompleted && item.update.filePath.isNotEmpty()) {
            return true
        }
        viewModel.message.h(getString(2131951864))
        return false
    }

    /**
     * Inflates the layout and looks up each required child in a fixed order. missingId is updated
     * before each lookup, so the exception names the first child that is absent. The app bar, two
     * constraint layouts and one image view are checked for presence but are not kept in the
     * binding.
     */
    override fun createContentView(): View {
        val view = layoutInflater.inflate(2131558492, null, false)
        var missingId = 2131361923
        if ((com.bumptech.glide.c_2.i(2131361923, view) as AppBarLayout?) != null) {
            missingId = 2131361962
            val loadMoreButton = com.bumptech.glide.c_2.i(2131361962, view) as Button?
            if (loadMoreButton != null) {
                missingId = 2131362108
                val editText = com.bumptech.glide.c_2.i(2131362108, view) as EditText?
                if (editText != null) {
                    missingId = 2131362165
                    val fab = com.bumptech.glide.c_2.i(2131362165, view) as FloatingActionButton?
                    if (fab != null) {
                        missingId = 2131362200
                        if ((com.bumptech.glide.c_2.i(2131362200, view) as ConstraintLayout?) != null) {
                            missingId = 2131362237
                            val emptyView = com.bumptech.glide.c_2.i(2131362237, view)
                            if (emptyView != null) {
                                val emptyBinding = EmptyStateBinding.bind(emptyView)
                                missingId = 2131362242
                                if ((com.bumptech.glide.c_2.i(2131362242, view) as ConstraintLayout?) != null) {
                                    missingId = 2131362251
                                    if ((com.bumptech.glide.c_2.i(2131362251, view) as ImageView?) != null) {
                                        missingId = 2131362270
                                        val recyclerView = com.bumptech.glide.c_2.i(2131362270, view) as RecyclerView?
                                        if (recyclerView != null) {
                                            missingId = 2131362286
                                            val animationView = com.bumptech.glide.c_2.i(2131362286, view) as LottieAnimationView?
                                            if (animationView != null) {
                                                missingId = 2131362523
                                                val refreshLayout = com.bumptech.glide.c_2.i(2131362523, view) as RefreshLayout?
                                                if (refreshLayout != null) {
                                                    missingId = 2131362642
                                                    val shortcutLayout = com.bumptech.glide.c_2.i(2131362642, view) as LinearLayout?
                                                    if (shortcutLayout != null) {
                                                        missingId = 2131362670
                                                        val toolbar = com.bumptech.glide.c_2.i(2131362670, view) as Toolbar?
                                                        if (toolbar != null) {
                                                            missingId = 2131362689
                                                            val text1 = com.bumptech.glide.c_2.i(2131362689, view) as TextView?
                                                            if (text1 != null) {
                                                                missingId = 2131362704
                                                                val text2 = com.bumptech.glide.c_2.i(2131362704, view) as TextView?
                                                                if (text2 != null) {
                                                                    missingId = 2131362708
                                                                    val text3 = com.bumptech.glide.c_2.i(2131362708, view) as TextView?
                                                                    if (text3 != null) {
                                                                        missingId = 2131362709
                                                                        val text4 = com.bumptech.glide.c_2.i(2131362709, view) as TextView?
                                                                        if (text4 != null) {
                                                                            missingId = 2131362719
                                                                            val text5 = com.bumptech.glide.c_2.i(2131362719, view) as TextView?
                                                                            if (text5 != null) {
                                                                                missingId = 2131362725
                                                                                val text6 = com.bumptech.glide.c_2.i(2131362725, view) as TextView?
                                                                                if (text6 != null) {
                                                                                    missingId = 2131362726
                                                                                    val text7 = com.bumptech.glide.c_2.i(2131362726, view) as TextView?
                                                                                    if (text7 != null) {
                                                                                        missingId = 2131362735
                                                                                        val bottomLayout = com.bumptech.glide.c_2.i(2131362735, view) as LinearLayout?
                                                                                        if (bottomLayout != null) {
                                                                                            // The binding is built from the found views in this
                                                                                            // order, and its root is returned as the content
                                                                                            // view.
                                                                                            binding = fk(
                                                                                                view as CoordinatorLayout, loadMoreButton,
                                                                                                editText, fab, emptyBinding, recyclerView,
                                                                                                animationView, refreshLayout, shortcutLayout,
                                                                                                toolbar, text1, text2, text3, text4, text5,
                                                                                                text6, text7, bottomLayout
                                                                                            )
                                                                                            return binding.a as CoordinatorLayout
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * initViews and initListeners stay empty, and all the setup is done in initData.
     */
    override fun initViews() {}

    override fun onHidden() {
        playbackController.onPause()
    }

    override fun onVisible() {
        playbackController.onResume()
    }

    override fun initListeners() {}

    /**
     * Builds the adapter with the list, the refresh layout and the empty view, then sets up the
     * toolbar, the buttons, the reward promo and the shortcut row. Each FragmentClickListener
     * carries a number that tells the actions apart. The function reference passed near the end
     * names bindData, which does the loading.
     */
    override fun initData() {
        val recyclerView = binding.f as RecyclerView
        val model = viewModel
        val refreshLayout = binding.h as RefreshLayout
        val emptyView = (binding.e as EmptyStateBinding).messageView as EmptyMessageView
        val activityCallback = ActivityCallback(9, activity, false)
        adapter = DownloadListAdapter(this, recyclerView, model, refreshLayout, emptyView, activityCallback)
        // The feed native ad among the rows, placed by the ad settings' counters.
        adapter?.swipeHandler = BannerAdPresenter(adManager.get())
        (binding.j as Toolbar).setNavigationOnClickListener(FragmentClickListener(this, 8))
        (binding.j as Toolbar).setOnMenuItemClickListener(DownloadListCallbacks(this))
        val menu = (binding.j as Toolbar).menu
        if (menu != null) {
            // Two toolbar entries are hidden whenever the menu contains them.
            val item = menu.findItem(2131361875)
            if (item != null) {
                "".split(",")
                item.isVisible = false
            }
        }
        val menu1 = (binding.j as Toolbar).menu
        if (menu1 != null) {
            val item = menu1.findItem(2131361863)
            if (item != null) {
                item.isVisible = false
            }
        }
        val hasKey = "internet".contains("_kc", false)
        if (!hasKey) {
            (binding.d as FloatingActionButton).setOnClickListener(FragmentClickListener(this, 0))
            (binding.d as FloatingActionButton).visibility = View.GONE
        } else {
            (binding.d as FloatingActionButton).visibility = View.VISIBLE
            (binding.d as FloatingActionButton).setImageResource(2131231311)
            (binding.d as FloatingActionButton).setOnClickListener(FragmentClickListener(this, 1))
        }
        val messageView = (binding.e as EmptyStateBinding).messageView as EmptyMessageView
        messageView.setMessage(getString(2131952107))
        (binding.h as RefreshLayout).isRefreshing = true
        (binding.p as TextView).setOnClickListener(FragmentClickListener(this, 2))
        (binding.q as TextView).setOnClickListener(FragmentClickListener(this, 3))
        (binding.b as Button).setOnClickListener(FragmentClickListener(this, 4))

        // Rewarded ad promo
        val canShowReward = canShowRewardAd()
        val animationView = binding.g as LottieAnimationView
        animationView.visibility = if (canShowReward) View.VISIBLE else View.GONE
        // Each playAnimation plays the animation once and then repeats it three more times.
        animationView.repeatCount = 3
        animationView.setOnClickListener(FragmentClickListener(this, 5))
        (binding.k as TextView).visibility = if (canShowReward) View.VISIBLE else View.GONE

        // App shortcuts
        val shortcuts = "".split(",")
        // More than two entries hide the shortcut row. Fewer than two hide it as well and decide
        // the bottom layout instead. Exactly two build one icon button per entry and hide the
        // bottom layout.
        if (shortcuts.size > 2) {
            (binding.i as LinearLayout).visibility = View.GONE
        } else if (shortcuts.size < 2) {
            (binding.i as LinearLayout).visibility = View.GONE
            (binding.r as LinearLayout).visibility =
                if (!"internet".contains("_kc", false)) View.VISIBLE else View.GONE
        } else {
            (binding.i as LinearLayout).visibility = View.VISIBLE
            (binding.r as LinearLayout).visibility = View.GONE
            val context = requireContext()
            val shortcutLabel = context.getString(2131951999)
            // The borderless ripple background is resolved once and reused for every button.
            val outValue = TypedValue()
            requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
            for (shortcut in shortcuts) {
                val button = ImageButton(context)
                (binding.i as LinearLayout).addView(button)
                button.setBackgroundResource(outValue.resourceId)
                // The first test that matches decides the icon. When none of the six matches, the
                // fallback is the same drawable the floating button uses.
                button.setImageResource(
                    if (com.bumptech.glide.e_2.p(shortcut, shortcutLabel)) 2131231053
                    else if (com.bumptech.glide.e_2.t(shortcut, shortcutLabel)) 2131231054
                    else if (com.bumptech.glide.e_2.n(shortcut, shortcutLabel)) 2131231052
                    else if (com.bumptech.glide.e_2.y(shortcut, shortcutLabel)) 2131231055
                    else if (com.bumptech.glide.e_2.C(shortcut, shortcutLabel)) 2131231313
                    else if (com.bumptech.glide.e_2.B(shortcut, shortcutLabel)) 2131231312
                    else 2131231311
                )
                val params = LinearLayout.LayoutParams(com.bumptech.glide.e_2.j(40), com.bumptech.glide.e_2.j(40))
                params.marginStart = com.bumptech.glide.e_2.j(10)
                button.layoutParams = params
                // Each button's listener carries its own shortcut string.
                button.setOnClickListener(ArgumentClickListener(this, shortcut, 2))
            }
        }

        com.bumptech.glide.f_2.h(
            100L,
            androidx.activity.A_2(0, this, DownloadListFragment::class.java, "bindData", "bindData()V", 0, 3)
        )

        // Free space labels
        val freeSpaceViews = arrayListOf(binding.l as TextView, binding.m as TextView)
        // Both free-space labels share the same listener number.
        for (view in freeSpaceViews) {
            view.setOnClickListener(FragmentClickListener(this, 6))
        }
        (binding.n as TextView).setOnClickListener(FragmentClickListener(this, 7))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity result callbacks have to be registered no later than onCreate, which is why the
        // registration happens here.
        registerForActivityResult(X_2(2), DownloadListCallbacks(this))
    }

    /**
     * Releases resources in order: the resolver, then the poll, then the playback controller, then
     * the viewer. The viewer is closed inside a try, so a failure there still reaches
     * super.onDestroy.
     */
    override fun onDestroy() {
        linkResolver?.release()
        linkResolver = null
        disposable?.dispose()
        disposable = null
        viewModel.downloader
        playbackController.release()
        try {
            val viewer = imageViewer
            if (viewer != null) {
                ((viewer.dialog as ImageViewerDialog).viewerView as ImageViewerView).close()
            }
        } catch (e: Throwable) {
            io.reactivex.rxjava3.internal.operators.observable.a_2.q()
        }
        imageViewer = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        (binding.h as RefreshLayout).requestFocus()
    }

    override fun onResume() {
        super.onResume()
        // The task is posted on a new main-thread Handler and runs 900 ms after each resume.
        Handler(Looper.getMainLooper()).postDelayed(DelayedTask(this, 25), 900L)
    }

    /**
     * Does nothing when an item with the same id is already present. Otherwise it puts the newest
     * item at the top and filters again, so the item appears only if it matches the current
     * filters.
     */
    fun addToOriginalList(item: DownloadItem) {
        if (viewModel.originalList.any { it.update.id == item.update.id }) return
        viewModel.originalList.add(0, item)
        filterAndRefresh()
    }

    /**
     * The name and extension come from the last path segment. For example, "/d/a.b.mp4" gives
     * "a.b.mp4" and "mp4", and both are handed to the confirmation callback together with the file
     * and the item.
     */
    fun confirmDelete(item: DownloadItem) {
        val path = item.update.filePath
        val file = File(path)
        val fileName = file.name
        val extension = file.extension
        l0_2.A(
            context, 2131951829, 2131951826, 2131951825, 1, fileName,
            FileActionCallback(extension, fileName, file, this, item)
        )
    }

    // Polls download progress every second and delivers it on the main thread
    fun startProgressUpdates() {
        // The first tick comes one second after subscribing. The mapping runs on the io scheduler
        // and the consumer runs on the main thread, so views are only touched on the main thread.
        val applicationContext = context?.applicationContext ?: return
        disposable = Observable.interval(1L, 1L, TimeUnit.SECONDS)
            .map(CallbackHolder(17, this, applicationContext))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgressConsumer(this, 25))
        ka.e_2.z((viewModel.downloader as DownloadManagerImpl).updates)
    }

    /**
     * An empty list shows a toast. A non-empty list shows the sheet only when both an activity and
     * a title exist. In that case buttonText must not be null, or the !! throws.
     */
    fun showMessageSheet(list: List<*>, title: Int?, buttonText: Int?, secondaryText: Int?, callback: TaskCallback) {
        if (list.isEmpty()) {
            val host = activity
            if (host != null) {
                UiHelpers.showToast(host, 2131952111)
                return
            }
        } else {
            val host = activity
            if (host != null && title != null) {
                val sheet = SheetViews.create(host)
                sheet.setTitle(title)
                sheet.addButton(buttonText!!, secondaryText, callback)
                sheet.addSpace(16.0f)
                sheet.show(null)
            }
        }
    }

    /**
     * The icons are tinted again after filtering, because the filter or sort state they reflect
     * may have changed.
     */
    fun filterAndRefresh() {
        viewModel.filterDownloads()
        tintFilterIcon()
        tintSortIcon()
    }

    /**
     * Scans the rows in order and returns the first position whose download id matches, or -1 when
     * there is no match or no adapter. For example, if id 42 sits in the third row the result is
     * 2. Callers treat -1 as "not shown".
     */
    fun findPosition(downloadId: Int): Int {
        val adapter = adapter
        if (adapter != null) {
            val count = adapter.itemCount
            for (i in 0 until count) {
                val current = this.adapter
                if (current != null) {
                    val item = current.getItem(i) as DownloadItem?
                    if (item != null) {
                        val update = item.update
                        if (update != null && update.id == downloadId) {
                            return i
                        }
                    }
                }
            }
        }
        return -1
    }

    /**
     * Runs once the screen is laid out (posted by initData): hooks the list to the downloader and
     * its clicks, loads the first page and starts the progress and free-space updates.
     */
    fun bindData() {
        // Returns without doing anything when the fragment has no context, is being removed or is
        // detached.
        if (context == null || isRemoving || isDetached) return
        // setup runs before the listeners are attached and before reload, so the callbacks passed
        // here are already in place when the first page loads.
        viewModel.setup(DownloadListCallback(this, 2), DownloadActionHandler(this, 0), DownloadListCallback(this, 0))
        val listener = DownloadListCallbacks(this)
        adapter?.itemClickListener = listener
        adapter?.longClickListener = listener
        // The observer is tied to the view lifecycle, not to the fragment, so it stops receiving
        // updates once the view is destroyed.
        viewModel.reset.observe(viewLifecycleOwner, refreshObserver)
        viewModel.reload()
        startProgressUpdates()
        checkFreeSpace()
        DownloadEmptyTextLoader(this).load()
        tintFilterIcon()
        tintSortIcon()
    }

    /**
     * Turns off the spinner that initData started.
     */
    fun hideProgress() {
        (binding.h as RefreshLayout).isRefreshing = false
    }

    /* The names the list's listeners and helpers call these members by. */
    fun onItemClick(position: Int, view: View?) = openItem(position, view)

    /**
     * The item is looked up by its index in the adapter's items. When it is not found, or there is
     * no adapter, the index is -1, which matches no row, so the viewer opens on the first media
     * file.
     */
    fun showMediaViewer(item: DownloadDisplay) = showMediaViewer(adapter?.items?.indexOf(item) ?: -1, null)

    val storageCallback: SelectionActionCallback get() = actionModeCallback

    fun reload(any: Any?) = viewModel.reload()

    fun loadThumbnail(url: String?) = openLink(url ?: "")

    fun onClipboardUrl(url: String) = openLink(url)

    /**
     * Goes through requestDelete, which checks write access first and then asks for the delete
     * confirmation.
     */
    fun checkStorageAndOpen(item: DownloadItem) = requestDelete(item)

    /**
     * Goes straight to the delete confirmation without checking write access.
     */
    fun processDownload(item: DownloadItem) = confirmDelete(item)

    val preferences2: Lazy<SharedPreferences> get() = preferences

    fun preferences(): Lazy<SharedPreferences> = preferences

    fun viewModel(): DownloadListViewModel = viewModel

    fun binding(): fk = binding

    fun getBinding(): fk = binding

    fun appSettings(): DownloadListViewModel = viewModel

    fun showPromoAnimation() = playRewardAnimation()

    fun refreshFilters() = filterAndRefresh()

    fun findPositionById(downloadId: Int): Int = findPosition(downloadId)

    /** The row's details sheet (= DownloadSheetOpener). */
    fun buildBottomSheet(): DownloadSheetLauncher = DownloadSheetLauncher(this)

    /** The screen navigator of the host (used by the flavour with a More tab). */
    val navigator: Lazy<FragmentNavigator> get() = Lazy { FragmentNavigator(requireContext()) }

    /** The extra toolbar entry is always hidden in this flavour (initData), so it is never clicked. */
    fun onExtraAction() {}

    /**
     * The billing controller (the app component's singleton). The resume check
     * (app.runner.DispatchRunnable 25) queues PendingAction(this, 3) on it until billing is ready.
     */
    @Suppress("UNCHECKED_CAST")
    val iabManager: Lazy<billing.IabController>
        get() = dagger.internal.DoubleCheck.lazy(
            com.bumptech.glide.e_2.h(binding.root.context)!!.appAssetsProviderProvider as javax.inject.Provider<billing.IabController>
        )

    /** The rows already loaded (null when nothing is loaded yet: the resume check reloads then). */
    val restoredItems: List<DownloadItem>? get() = viewModel.originalList.takeIf { it.isNotEmpty() }

    /** Re-applies what depends on the purchase state: the reward promo and the toolbar icons. */
    fun updateState() {
        // Returns when the fragment is not added to a host.
        if (!isAdded) return
        val canShowReward = canShowRewardAd()
        (binding.g as View).visibility = if (canShowReward) View.VISIBLE else View.GONE
        (binding.k as View).visibility = if (canShowReward) View.VISIBLE else View.GONE
        tintSortIcon()
        tintFilterIcon()
    }

    companion object {
        /**
         * The free-space check repeats every 30 seconds while the fragment is started.
         */
        const val FREE_SPACE_REFRESH_MS = 30_000L

        @JvmStatic
        fun mapToDownloadIds(fragment: DownloadListFragment, positions: ArrayList<*>): ArrayList<Int> {
            val ids = ArrayList<Int>()
            for (position in positions) {
                val index = (position as Number).toInt()
                val adapter = fragment.adapter
                if (adapter != null) {
                    val item = adapter.getItem(index) as DownloadItem?
                    if (item != null) {
                        ids.add(item.update.id)
                    }
                }
            }
            return ids
        }
    }
}
