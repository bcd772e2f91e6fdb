/*
 * Implements many unrelated callback interfaces in one class, where the integer kind chosen at
 * construction decides what payload holds, and each callback casts payload to the type it expects.
 * A callback used on a holder of the wrong kind fails with ClassCastException, so a holder must
 * only be handed to the interface its kind matches. The secondary constructors fill payload for
 * some kinds, while the others need the primary constructor. Some methods act on payload as the
 * owned data, such as the WorkKey map, the RecyclerView, the sheet dialog or the ByteBuffer.
 * Others forward to it as a handler, and thenOnSuccess runs a full settings fetch, cache and
 * publish.
 */
package app.wrapper

import app.tasks.RetryDecision
import app.tasks.LoadCallback
import app.tasks.LoadableTask
import app.tasks.LoadScheduler
import app.compat.ItemPool
import app.compat.MediaUtil
import app.measurement2.NetworkResponseCallback
import app.measurement2.ResponseHandler
import app.loader.LoaderRegistry
import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.h_2
import com.google.android.gms.common.api.internal.f0_2
import com.google.android.gms.common.api.internal.l_2
import com.google.android.gms.common.internal.G_2
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.Collections
import java.util.ConcurrentModificationException
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.WeakHashMap
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.json.JSONObject
import app.webview.message.WebMessagePayload
import app.webview.message.WebMessageListener
import app.holder.CallbackHolder
import app.holder.SettingsClient
import app.holder.WebSignInBinding
import app.model.PortAdapter
import app.model.WorkKey
import app.support.ReactiveStream
import app.support.Function
import app.web.StreamSource
import app.web.WebFunctions
import app.accessibility.NodeInfo
import app.accessibility.NodeProviderWrapper
import app.accessibility.NodeProviderWrapperApi26
import app.ads.AdLoadListener
import app.ads.AdRequest
import app.ads.alternate.AlternateAd
import app.ads.cache.AdCache
import app.ads.standard.StandardAd
import app.analytics.EventConnectorImpl
import app.async.PendingTask
import app.async.SuccessContinuation
import app.async.TaskContinuation
import app.async.TaskResult
import app.async.TaskSource
import app.boundary.BoundaryCasts
import app.cache.SettingsCache
import app.crash.AppExceptionLogger
import app.http.HttpRequest
import app.io.IoUtils
import app.loader.AssetFetcherProvider
import app.loader.AssetLoader
import app.loader.BoundedCache
import app.loader.LoaderFactory
import app.loader.ResourceLoader
import app.loader.url.UrlModelLoader
import app.maps.MapSource
import app.media.StreamingSource
import app.resources.ContextResources
import app.download.SettingsManager
import app.settings.model.SettingsRequest
import app.settings.parse.SettingsParser
import app.sheet.InsetsCallback
import app.sheet.SheetDialog

/**
 * Multi-purpose holder: [kind] selects which of the implemented callbacks is active
 * and what [payload] holds.
 */
open class TaggedHolder(var payload: Any?, val kind: Int) : WebMessageListenerBoundaryInterface, LoadCallback,
    AppExceptionLogger, NetworkResponseCallback, TaskContinuation, LoaderFactory, AssetFetcherProvider,
    com.bumptech.glide.load.data.f_2, SuccessContinuation, AdLoadListener, OnApplyWindowInsetsListener, Function,
    androidx.core.view.d_2 {

    /**
     * Only the kinds listed here get a payload, and any other kind leaves payload null. Kind 15
     * nests a kind-14 holder, so its payload's payload is a BoundedCache(3, 500L).
     */
    constructor(kind: Int) : this(null, kind) {
        when (kind) {
            1 -> payload = CopyOnWriteArrayList<Any>()
            8 -> payload = ItemPool(10)
            14 -> payload = BoundedCache(3, 500L)
            15 -> payload = TaggedHolder(14)
            // Kind 17 hands this to the wrapper while construction is still running. API 26 and
            // above get the NodeProviderWrapperApi26 variant, and older devices get
            // NodeProviderWrapper.
            17 -> payload = if (Build.VERSION.SDK_INT >= 26) NodeProviderWrapperApi26(this) else NodeProviderWrapper(this)
            27 -> payload = LinkedHashMap<Any, Any>()
            // Kind 29 holds a set backed by a WeakHashMap, so a member can drop out once nothing
            // else references it. The set is not synchronized.
            29 -> payload = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())
        }
    }

    /**
     * Copies source.data into a new HashMap before wrapping it. Later changes to source.data
     * therefore never show through, and the kind-28 payload is read-only.
     */
    constructor(source: MapSource) : this(Collections.unmodifiableMap(HashMap(source.data)), 28)

    constructor(context: Context) : this(ContextResources(context, 0), 12)

    companion object {
        @JvmStatic
        fun createListenerHolder(looper: Looper?, listener: Any?, listenerType: String?) = run {
            G_2.j(listener, "Listener must not be null")
            G_2.j(looper, "Looper must not be null")
            l_2(looper, listener, listenerType)
        }
    }

    /**
     * Returns null here. Along with findFocus and performAction (which returns false), it is open
     * so that subclasses can supply accessibility data.
     */
    open fun createNodeInfo(i: Int): NodeInfo? = null
    /**
     * Reads MediaUtil.timeInitialized under MediaUtil.lock, so the check agrees with any writer
     * that holds the same lock. When it is false, it logs and calls update(true) on the source,
     * the same path onLoadError takes. The values l and l2 are ignored.
     */
    override fun onLoadCompleted(loadable: LoadableTask, l: Long, l2: Long) {
        val callback = payload as f0_2
        val initialized = synchronized(MediaUtil.lock) {
            MediaUtil.timeInitialized
        }
        if (initialized) {
            callback.r()
        } else {
            val iOException = IOException(ConcurrentModificationException())
            val source = callback.c as StreamingSource
            MediaUtil.logError("DashMediaSource", "Failed to resolve time offset.", iOException)
            source.update(true)
        }
    }
    open fun findFocus(i: Int): NodeInfo? = null
    /**
     * Kind 13 builds an AssetLoader over the AssetManager payload and passes this in, so fetchers
     * come from createFetcher below. Every other kind expects payload to be another TaggedHolder.
     * The registry is not used.
     */
    override fun build(registry: LoaderRegistry): ResourceLoader {
        return if (kind == 13) {
            AssetLoader(0, payload as AssetManager, this)
        } else {
            UrlModelLoader(payload as TaggedHolder)
        }
    }

    open fun performAction(i: Int, i2: Int, bundle: Bundle?): Boolean {
        return false
    }

    /**
     * Swaps in a fresh InsetsCallback on every insets pass. It first removes the previous callback
     * from behavior.W, because otherwise each pass would leave another stale callback registered.
     * The insets are returned unchanged rather than consumed.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val dialog = payload as SheetDialog
        val previousCallback = dialog.insetsCallback
        if (previousCallback != null) {
            dialog.behavior.W.remove(previousCallback)
        }
        dialog.insetsCallback = InsetsCallback(dialog.container, insets)
        dialog.insetsCallback?.attachWindow(dialog.getWindow())
        val bottomSheetBehavior = dialog.behavior
        val currentCallback = dialog.insetsCallback
        val arrayList = bottomSheetBehavior.W
        if (!arrayList.contains(currentCallback)) {
            arrayList.add(currentCallback)
        }
        return insets
    }
    /**
     * Returns null when no entry exists for the key.
     */
    fun remove(id: WorkKey): h_2? {
        val linkedHashMap = payload as LinkedHashMap<WorkKey, h_2>
        return linkedHashMap.remove(id)
    }
    /**
     * Collects the matches into dest first and removes them afterwards, because removing from map
     * while iterating over it would throw ConcurrentModificationException. For example, with keys
     * A("x"), B("y") and C("x"), the call removeAll("x") returns the values of A and C in map
     * order and leaves only B.
     */
    fun removeAll(workSpecId: String): List<h_2> {
        val map = payload as LinkedHashMap<WorkKey, h_2>
        val dest = LinkedHashMap<WorkKey, h_2>()
        for (entry in map) {
            if (entry.key.workSpecId == workSpecId) {
                dest[entry.key] = entry.value
            }
        }
        for (key in dest.keys) {
            map.remove(key)
        }
        return dest.values.toList()
    }

    /**
     * Stores the loaded ad in the cache under the request's key. Kind 20 expects a StandardAd and
     * every other kind an AlternateAd. A put replaces any earlier ad held under the same key.
     */
    override fun onAdLoaded() {
        when (kind) {
            20 -> {
                val binding = payload as WebSignInBinding
                val loadedAds = ((binding.registry as AdCache).loadedAds as ConcurrentHashMap<Any, Any>)
                loadedAds.put((binding.request as AdRequest).key, binding.value as StandardAd)
            }
            else -> {
                val binding = payload as WebSignInBinding
                val loadedAds = ((binding.registry as AdCache).loadedAds as ConcurrentHashMap<Any, Any>)
                loadedAds.put((binding.request as AdRequest).key, binding.value as AlternateAd)
            }
        }
    }

    /**
     * Ignores the error count i and always returns STOP, so the load is never retried after an
     * error.
     */
    override fun onLoadError(loadable: LoadableTask, iOException: IOException, i: Int): RetryDecision {
        val source = (payload as f0_2).c as StreamingSource
        MediaUtil.logError("DashMediaSource", "Failed to resolve time offset.", iOException)
        source.update(true)
        return LoadScheduler.STOP
    }

    /**
     * Calls RecyclerView.M on the child and clears its animation before removing it. When no child
     * exists at i, only the removal runs.
     */
    fun removeViewAt(i: Int) {
        val recyclerView: ViewGroup = payload as RecyclerView
        val childAt = recyclerView.getChildAt(i)
        if (childAt != null) {
            RecyclerView.M(childAt)
            childAt.clearAnimation()
        }
        recyclerView.removeViewAt(i)
    }

    /**
     * Creates and stores an h_2 for the key on first use, and later calls return that same
     * instance. The check and the insert are not synchronized.
     */
    fun getOrCreate(key: WorkKey): h_2 {
        val map = payload as LinkedHashMap<WorkKey, h_2>
        var value = map[key]
        if (value == null) {
            value = h_2(key)
            map[key] = value
        }
        return value
    }

    override fun onLoadCanceled(loadable: LoadableTask, l: Long, l2: Long, z: Boolean) {
        // Do nothing
    }

    override fun b() {
        // Do nothing
    }

    /**
     * Rewinds to position 0 so that every caller reads the buffer from its start, while the limit
     * stays unchanged. The cast to Buffer makes the call bind to Buffer.position, which avoids a
     * NoSuchMethodError on runtimes that lack the ByteBuffer override.
     */
    override fun c(): Any {
        val buffer = payload as ByteBuffer
        (buffer as Buffer).position(0)
        return buffer
    }

    /**
     * Passes every argument through unchanged to the ResponseHandler payload.
     */
    override fun onResponse(s: String?, i: Int, th: Throwable?, bArr: ByteArray?, map: Map<*, *>?) {
        val handler = payload as ResponseHandler
        handler.handleResponse(s, i, th, bArr, map)
    }

    /**
     * Ignores task and runs the Callable payload. Any exception thrown by call propagates to the
     * caller.
     */
    override fun then(task: PendingTask): Any? {
        return (payload as Callable<*>).call()
    }

    override fun getSupportedFeatures(): Array<String> {
        return arrayOf(
            "WEB_MESSAGE_LISTENER",
            "WEB_MESSAGE_ARRAY_BUFFER"
        )
    }

    /**
     * Wraps each port handler in a PortAdapter before building the message. Without array-buffer
     * support, the message takes its data as a string. With support, payload type 0 gives a string
     * and type 1 an array buffer.
     */
    override fun onPostMessage(
        view: WebView, invocationHandler: InvocationHandler, uri: Uri,
        isMainFrame: Boolean, jsReplyInvocationHandler: InvocationHandler
    ) {
        val messageBoundaryInterface = BoundaryCasts.cast(WebMessageBoundaryInterface::class.java, invocationHandler)
                as WebMessageBoundaryInterface
        val invocationHandlerArray = messageBoundaryInterface.ports
        val portArray = arrayOfNulls<PortAdapter>(invocationHandlerArray.size)
        for (i in invocationHandlerArray.indices) {
            val invocationHandlerForPort = invocationHandlerArray[i]
            val port = PortAdapter(15, false)
            port.boundary = BoundaryCasts.cast(
                WebMessagePortBoundaryInterface::class.java, invocationHandlerForPort
            ) as WebMessagePortBoundaryInterface
            portArray[i] = port
        }
        val message: WebMessagePayload? =
            if (!WebFeatures.arrayBufferMessages.isSupported()) {
                WebMessagePayload(messageBoundaryInterface.data, portArray)
            } else {
                val messagePayloadBoundaryInterface = BoundaryCasts.cast(
                    WebMessagePayloadBoundaryInterface::class.java,
                    messageBoundaryInterface.messagePayload
                ) as WebMessagePayloadBoundaryInterface

                // Payload type 0 carries a string, type 1 an array buffer.
                when (messagePayloadBoundaryInterface.type) {
                    0 -> WebMessagePayload(messagePayloadBoundaryInterface.asString, portArray)
                    1 -> WebMessagePayload(messagePayloadBoundaryInterface.asArrayBuffer, portArray)
                    else -> null
                }
            }

        // A payload type other than 0 or 1 yields null, and the listener is then not called.
        if (message != null) {
            val invokedJsReplyProxy: IsomorphicObjectBoundaryInterface = BoundaryCasts.cast(
                JsReplyProxyBoundaryInterface::class.java,
                jsReplyInvocationHandler) as JsReplyProxyBoundaryInterface
            // The reply proxy's peer is obtained through getOrCreatePeer and handed to the
            // listener as its way to answer the page.
            val peer = invokedJsReplyProxy.getOrCreatePeer(CallbackHolder(invokedJsReplyProxy, 7)) as ReplyProxy
            val listener = payload as WebMessageListener
            listener.onMessage(view, message, uri, isMainFrame, peer)
        }
    }

    override fun createFetcher(manager: AssetManager, s: String): com.bumptech.glide.load.data.d_2 {
        return com.bumptech.glide.load.data.i_2(manager, s, 1)
    }

    /**
     * Requests settings over HTTP and, on success, parses, caches and publishes them. An
     * IOException during the request leaves settingsJson null, so nothing is cached, stored or
     * published. Either way the same d_2.k(null) result is returned.
     */
    override fun thenOnSuccess(o: Any?): TaskResult {
        val _void = o as Void?
        val manager = payload as SettingsManager
        val client = manager.client as SettingsClient
        val request = manager.request as SettingsRequest
        val url = client.url

        var writer: FileWriter? = null
        var settingsJson: JSONObject?
        try {
            val queryParams = SettingsClient.buildQueryParams(request)
            val httpRequest = HttpRequest(url, queryParams)

            httpRequest.header("User-Agent", "Crashlytics Android SDK/18.4.3")
            httpRequest.header("X-CRASHLYTICS-DEVELOPER-TOKEN", "YOUR_DEVELOPER_TOKEN")

            SettingsClient.applyHeaders(httpRequest, request)

            val requestMessage = "Requesting settings from $url"
            // Level 3 is Log.DEBUG and level 2 is Log.VERBOSE, so each message appears only when
            // that tag is enabled at that level.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", requestMessage, null)
            }
            val paramsMessage = "Settings query params were: $queryParams"
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", paramsMessage, null)
            }
            settingsJson = client.parseResponse(httpRequest.execute())
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", "Settings request failed.", e)
            settingsJson = null
        }

        if (settingsJson != null) {
            val settings = (manager.parser as SettingsParser).parse(settingsJson)
            val cache = manager.cache as SettingsCache
            val expiresAt = settings.expiresAt
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null)
            }
            try {
                // Adds expires_at before writing, so the cached file carries the expiry that the
                // parser computed.
                settingsJson.put("expires_at", expiresAt)
                writer = FileWriter(cache.file as File)
                writer.write(settingsJson.toString())
                writer.flush()
            } catch (e4: Exception) {
                Log.e("FirebaseCrashlytics", "Failed to cache settings", e4)
            } finally {
                // Runs even when the FileWriter constructor threw, in which case writer is still
                // null. A failed cache write does not stop the steps after it.
                IoUtils.closeQuietly(writer, "Failed to close settings writer.")
            }
            SettingsManager.logSettings("Loaded settings: ", settingsJson)
            val instanceId = request.instanceId as String?
            val context = manager.context as Context
            // The instance id is saved with apply, which writes asynchronously. After that,
            // currentSettings is replaced and trySet tries to complete the pending result with the
            // same settings.
            val sharedPrefs = context.getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            editor.putString("existing_instance_identifier", instanceId)
            editor.apply()
            (manager.currentSettings as AtomicReference<Any?>).set(settings)
            ((manager.pendingResult as AtomicReference<*>).get() as TaskSource).trySet(settings)
        }
        return com.bumptech.glide.d_2.k(null)
    }

    override fun apply(o: Any?): Any? {
        // Kind 22 (the retry handler) is in TaggedHolder.kt. Every other kind attaches the
        // payload source with the "web" tag.
        val stream = o as ReactiveStream
        val source = payload as StreamSource
        return StreamSource.withSource(source, stream, "web")
    }

    /**
     * Logs the bundle as event "_ae" under origin "clx" through the EventConnectorImpl payload.
     */
    override fun logAppException(bundle: Bundle) {
        val connector = payload as EventConnectorImpl
        connector.logEvent("clx", "_ae", bundle)
    }
}
