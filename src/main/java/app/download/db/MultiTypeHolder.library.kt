// The library parts R8 merged into MultiTypeHolder (Fetch2 DownloadDao_Impl, Crashlytics worker, GMA internals,
// Tink registry, OkHttp Dispatcher); the playback progress poller, the Pinterest pin scrape (kind 3) and the
// Twitch scrape step (the apply's else branch) are in MultiTypeHolder.kt.
package app.download.db

import app.scrape.CancelAction
import app.holder.TaskResult
import app.intent2.IntentHelper
import app.playback.PlaybackManager
import app.scrape.ContentScraper
import app.scrape.HlsFunction
import app.scrape.ScrapperCleanup
import app.scrape.TwitchWebSession
import app.services.AppServices
import app.support.ReactiveStream
import app.tasks.DispatchRunnable
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.JsonReader
import androidx.datastore.preferences.protobuf.P_2
import com.code.data.model.twitch.TwitchVideoResponse
import com.code.data.net.TwitchAPI
import com.code.data.scrapper.ContentParser
import com.code.data.scrapper.webview.WebViewScrapper
import com.code.domain.app.model.ContentSelector
import com.google.android.gms.internal.ads.Ai
import com.google.android.gms.internal.ads.By
import com.google.android.gms.internal.ads.C7_2
import com.google.android.gms.internal.ads.Dg
import com.google.android.gms.internal.ads.Dq
import com.google.android.gms.internal.ads.Dy
import com.google.android.gms.internal.ads.FD
import com.google.android.gms.internal.ads.Fq
import com.google.android.gms.internal.ads.Gq
import com.google.android.gms.internal.ads.ID
import com.google.android.gms.internal.ads.Iq
import com.google.android.gms.internal.ads.JB
import com.google.android.gms.internal.ads.Jq
import com.google.android.gms.internal.ads.Kw
import com.google.android.gms.internal.ads.Lf
import com.google.android.gms.internal.ads.MD
import com.google.android.gms.internal.ads.Nr
import com.google.android.gms.internal.ads.Pn
import com.google.android.gms.internal.ads.Ps
import com.google.android.gms.internal.ads.Rc
import com.google.android.gms.internal.ads.Ro
import com.google.android.gms.internal.ads.Rw
import com.google.android.gms.internal.ads.So
import com.google.android.gms.internal.ads.Sp
import com.google.android.gms.internal.ads.Uc
import com.google.android.gms.internal.ads.Uy
import com.google.android.gms.internal.ads.Wy
import com.google.android.gms.internal.ads.an
import com.google.android.gms.internal.ads.cl
import com.google.android.gms.internal.ads.ct
import com.google.android.gms.internal.ads.dv
import com.google.android.gms.internal.ads.fh
import com.google.android.gms.internal.ads.gz
import com.google.android.gms.internal.ads.hc
import com.google.android.gms.internal.ads.hz
import com.google.android.gms.internal.ads.kb_2
import com.google.android.gms.internal.ads.kf
import com.google.android.gms.internal.ads.kp
import com.google.android.gms.internal.ads.kz
import com.google.android.gms.internal.ads.lz
import com.google.android.gms.internal.ads.mz
import com.google.android.gms.internal.ads.qf
import com.google.android.gms.internal.ads.tv
import com.google.android.gms.internal.ads.u4_2
import com.google.android.gms.internal.ads.uj
import com.google.android.gms.internal.ads.ur
import com.google.android.gms.internal.ads.vd
import com.google.android.gms.internal.ads.vh
import com.tonyodev.fetch2.database.DownloadDatabase
import device.DeviceInfo
import fallback.ScrapeFallbackFunction
import flags.FlagStore
import functional.ValueFunction
import futures.ListenableResult
import group.ItemGroup
import httputil.HttpUtil
import httputil.NamedThreadFactory
import io.reactivex.rxjava3.internal.operators.flowable.H
import io.reactivex.rxjava3.internal.operators.flowable.k_2
import java.io.IOException
import java.io.InterruptedIOException
import java.io.Reader
import java.io.StringReader
import java.security.GeneralSecurityException
import java.util.ArrayDeque
import java.util.Collections
import java.util.Timer
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import json.JsonReaders
import kotlin.jvm.internal.Ref
import logging.RxLogger
import mapping.ScrapeResultMapper
import okhttp3.internal.connection.e_2
import okhttp3.internal.connection.h_2
import org.json.JSONException
import org.json.JSONObject
import requests.RequestModule
import streams.StreamUtils
import text.StringMatcher
import text.TextJoin
import work.TaskAdapter

/** Holder whose role depends on [kind]; each variant reuses the four object slots. */
class MultiTypeHolderLib : ValueFunction<Any?, Any?> {
    @JvmField var kind: Int = 0
    @JvmField var owner: Any? = null
    @JvmField var queue: Any? = null
    @JvmField var state: Any? = null
    @JvmField var extra: Any? = null



    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            12 -> {
            }
            // Call queues: ready, running async, running sync
            14 -> {
                queue = ArrayDeque<e_2>()
                state = ArrayDeque<e_2>()
                extra = ArrayDeque<Any?>()
            }
            // Registry maps
            else -> {
                owner = HashMap<Any?, Any?>()
                queue = HashMap<Any?, Any?>()
                state = HashMap<Any?, Any?>()
                extra = HashMap<Any?, Any?>()
            }
        }
    }

    constructor(database: DownloadDatabase) {
        kind = 0
        owner = database
        queue = DownloadEntityAdapter(this)
        state = DownloadQueryAdapter(0)
        extra = DownloadQueryAdapter(this)
    }
    constructor(group: ItemGroup, flags: BooleanArray) {
        kind = 13
        owner = group
        queue = flags
        // Both flag arrays are sized to the group, one slot per item.
        val size = group.size
        state = BooleanArray(size)
        extra = BooleanArray(size)
    }
    constructor(executorService: ExecutorService) {
        kind = 2
        queue = com.bumptech.glide.d_2.k(null)
        state = Any()
        extra = ThreadLocal<Any>()
        owner = executorService
        // Every field is assigned before the runnable is submitted, so the dispatch task never
        // sees a half-built holder.
        executorService.execute(DispatchRunnable(this, 15))
    }

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        owner = first
        queue = second
        state = third
        extra = fourth
    }

    constructor(source: mz) {
        kind = 11
        // HashMap copies are shallow, so later registrations here do not change the maps of
        // source.
        owner = HashMap(source.a)
        queue = HashMap(source.b)
        state = HashMap(source.c)
        extra = HashMap(source.d)
    }

    constructor(tracks: tv?, first: Nr?, second: Nr?, third: Nr?) {
        kind = 10
        // A null track source falls back to tv.G, so owner is never null for this kind.
        val list: dv = if (tracks != null) {
            dv.m(tracks)
        } else {
            tv.G
        }
        owner = list
        queue = first
        state = second
        extra = third
    }
    constructor(context: Context, name: String) {
        kind = 5
        state = context
        extra = name
        owner = qf.k.n() as String
        val map: MutableMap<String, String?> = LinkedHashMap()
        queue = map
        map["s"] = "gmob_sdk"
        map["v"] = "3"
        map["os"] = Build.VERSION.RELEASE
        map["api_v"] = Build.VERSION.SDK
        map["device"] = DeviceInfo.deviceName()
        map["app"] = if (context.applicationContext != null) {
            context.applicationContext.packageName
        } else {
            context.packageName
        }
        val isLite = DeviceInfo.isLiteSdk(context)
        map["is_lite_sdk"] = if (isLite) "1" else "0"
        val monitor = AppServices.instance.networkMonitor
        val future = vd.a.h(u4_2(2, monitor, context))
        // Both values come from the same blocking future; if it fails, the error is reported and
        // the map simply lacks the network keys.
        try {
            map["network_coarse"] = (future.get() as hc).j.toString()
            map["network_fine"] = (future.get() as hc).k.toString()
        } catch (e1: Exception) {
            AppServices.instance.reporter.reportException("CsiConfiguration.CsiConfiguration", e1)
        }
        val flags = FlagStore.instance.reader
        if (flags.a(C7_2.Bb) as Boolean) {
            (queue as MutableMap<String, String?>)["is_bstar"] = if (DeviceInfo.isBstar(context)) "1" else "0"
        }
        // The plugin entry needs both flags on and the plugin name to fail the ct.i check.
        if ((flags.a(C7_2.G9) as Boolean) && (flags.a(C7_2.C2) as Boolean)) {
            val services = AppServices.instance
            if (!ct.i(services.reporter.pluginName)) {
                (queue as MutableMap<String, String?>)["plugin"] = services.reporter.pluginName
            }
        }
    }
    constructor(
        component: kf, module: RequestModule
    ) {
        kind = 6
        queue = component
        owner = module
        state = FD.b(
            Ro(component.p, 19))
        val sp1 = Sp(module, 1)
        val sp2 = Sp(module, 2)
        val sp4 = Sp(module, 4)
        // Instances below are created for their construction only and not kept
        Dg(
            component.g,
            component.d,
            sp1,
            sp2,
            sp4,
            13)
        Ro(component.g, 12)
        val sp0 = Sp(module, 0)
        Lf(sp0, 19)
        So(
            component.d,
            component.g,
            7)
        val sp3 = Sp(module, 3)
        val sp6 = Sp(module, 6)
        val sp7 = Sp(module, 7)
        fh(
            component.O,
            sp3,
            sp4,
            sp0,
            component.d,
            sp6,
            sp7)
        Rc(
            sp0, component.O, component.d, 28)
        val sp5 = Sp(module, 5)
        val gmsSignals = FD.b(
            Ai.E)
        val buildUrl = FD.b(
            qf.q)
        val http = FD.b(
            JB.q)
        val preProcess = FD.b(
            kb_2.q)
        // Sized for the four providers below; the LinkedHashMap keeps their insertion order.
        val providers: LinkedHashMap<ur, FD> = ct.o(4)
        Ps.g(gmsSignals, "provider")
        providers[ur.GMS_SIGNALS] = gmsSignals
        Ps.g(buildUrl, "provider")
        providers[ur.BUILD_URL] = buildUrl
        Ps.g(http, "provider")
        providers[ur.HTTP] = http
        Ps.g(preProcess, "provider")
        providers[ur.PRE_PROCESS] = preProcess
        val providerMap = ID(providers)
        val request = Rc(
            sp5, component.g, providerMap, 10)
        val requestProvider = FD.b(request)
        val providerList = ArrayList<FD>(1)
        providerList.add(requestProvider)
        val providerSet = MD(
            Collections.emptyList<FD>(),
            providerList)
        val injected = vh(providerSet, 25)
        val ready = kp(
            component.d,
            injected)
        // Only state and extra keep providers; the wiring built in between is reached through
        // extra.
        extra = FD.b(
            ready)
    }
    constructor(
        source: Pn?, response: Jq?, config: Dq?, adapter: an?
    ) {
        kind = 8
        owner = response
        queue = config
        state = adapter
        extra = source
    }
    @Throws(IOException::class, JSONException::class)
    constructor(reader: JsonReader, bundle: Bundle?) {
        kind = 9
        extra = bundle
        // The parse-start time is stamped into the bundle only when the flag is on and a bundle
        // was passed.
        if ((FlagStore.instance.reader.a(C7_2.q2) as Boolean) && bundle != null) {
            val key = cl.SERVER_RESPONSE_PARSE_START.a()
            P_2.r(AppServices.instance.clock, bundle, key)
        }

        var configs: List<Dq> = Collections.emptyList()
        val actions = ArrayList<Iq>()
        var fq: Fq? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.nextName()) {
                "responses" -> {
                    // Only the first element of "responses" is read: a second element makes
                    // endArray throw, and an empty array makes beginObject throw;
                    // parseServerResponse turns both into Gq.
                    reader.beginArray()
                    reader.beginObject()

                    while (reader.hasNext()) {
                        val field = reader.nextName()
                        // If "ad_configs" appears more than once, the last array replaces the
                        // earlier ones.
                        if ("ad_configs" == field) {
                            val cnf = ArrayList<Dq>()
                            configs = cnf
                            reader.beginArray()
                            while (reader.hasNext()) {
                                cnf.add(Dq(reader))
                            }

                            reader.endArray()
                        } else if (field == "common") {
                            fq = Fq(reader)

                            // Copies the normalization start and end values from the common
                            // section into the bundle, under the same kind of flag and bundle
                            // check.
                            if ((FlagStore.instance.reader.a(C7_2.r2) as Boolean) && bundle != null) {
                                bundle.putLong(
                                    cl.NORMALIZATION_AD_RESPONSE_START.a(), fq.s
                                )
                                bundle.putLong(
                                    cl.NORMALIZATION_AD_RESPONSE_END.a(), fq.t
                                )
                            }
                        } else {
                            // Unknown fields inside the response object are skipped so the reader
                            // stays aligned.
                            reader.skipValue()
                        }
                    }

                    reader.endObject()
                    reader.endArray()
                }

                "actions" -> {
                    reader.beginArray()

                    while (reader.hasNext()) {
                        reader.beginObject()
                        var info: JSONObject? = null
                        var name: String? = null

                        while (reader.hasNext()) {
                            val field = reader.nextName()

                            if ("name" == field) {
                                name = reader.nextString()
                            } else if ("info" == field) {
                                info = JsonReaders.readObject(reader)
                            } else {
                                reader.skipValue()
                            }
                        }

                        // Actions without a "name" are dropped; a missing "info" leaves info null.
                        if (name != null) {
                            val action = Iq(name, info)
                            actions.add(action)
                        }

                        reader.endObject()
                    }

                    reader.endArray()
                }

                else -> reader.skipValue()
            }
        }

        state = actions
        owner = configs
        var common = fq
        // A missing "common" section is replaced by an Fq parsed from an empty object, so queue is
        // never null after parsing.
        if (fq == null) {
            val emptyReader = JsonReader(StringReader("{}"))
            common = Fq(emptyReader)
        }

        queue = common
    }

    companion object {
        @JvmStatic
        @Throws(Gq::class)
        fun parseServerResponse(reader: Reader, bundle: Bundle?): MultiTypeHolder {
            // IO, state, JSON, number-format and assertion failures all surface as one Gq with the
            // original as its cause.
            try {
                val jsonReader = JsonReader(reader)
                return MultiTypeHolder(jsonReader, bundle)
            } catch (e: IOException) {
                throw Gq("unable to parse ServerResponse", e)
            } catch (e: IllegalStateException) {
                throw Gq("unable to parse ServerResponse", e)
            } catch (e: JSONException) {
                throw Gq("unable to parse ServerResponse", e)
            } catch (e: NumberFormatException) {
                throw Gq("unable to parse ServerResponse", e)
            } catch (e: AssertionError) {
                throw Gq("unable to parse ServerResponse", e)
            } finally {
                // The reader is closed on success and on every failure.
                StreamUtils.closeQuietly(reader)
            }
        }
    }

    fun <T> flushLocked(deque: ArrayDeque<T>, call: T) {
        synchronized(this) {
            // A call that is not in the running deque means it was released twice, so this fails
            // loudly instead of ignoring it.
            if (!deque.remove(call)) {
                throw AssertionError("Call wasn't in-flight!")
            }
        }
        // Promotion runs after the lock is released because promoteReadyCalls takes the same lock
        // itself and submits calls outside it.
        promoteReadyCalls()
    }

    fun releaseCall(call: e_2) {
        // The counter is lowered before removal so the promotion pass run by flushLocked already
        // sees the freed per-counter slot.
        call.e.decrementAndGet()
        flushLocked(
            state as ArrayDeque<e_2>,
            call
        )
    }

    fun promoteReadyCalls() {
        val executable: MutableList<e_2> = ArrayList<e_2>()
        synchronized(this) {
            // Move ready calls to the running set, at most 64 running and 5 per call counter
            val iterator = (queue as ArrayDeque<e_2>).iterator()
            while (iterator.hasNext()) {
                val ready = iterator.next()
                // The running cap stops the whole scan, while the per-counter cap of 5 only skips
                // that call, so it stays in the ready queue in its original order.
                if ((state as ArrayDeque<e_2>).size >= 64) {
                    break
                }
                if (ready.e.get() >= 5) {
                    continue
                }
                iterator.remove()
                ready.e.incrementAndGet()
                executable.add(ready)
                (state as ArrayDeque<e_2>).add(ready)
            }
            synchronized(this) {
                val runningCount = (state as ArrayDeque<e_2>).size
                val syncCount = (extra as ArrayDeque<*>).size
            }
        }
        val size = executable.size
        for (index in 0 until size) {
            val call = executable[index]
            val executor: ThreadPoolExecutor = synchronized(this) {
                if (owner == null) {
                    val unit = TimeUnit.SECONDS
                    val handoff: SynchronousQueue<Runnable> = SynchronousQueue()
                    // Created lazily on first use: no core threads, no thread limit, 60 s idle
                    // timeout and a SynchronousQueue hand-off, so each submitted call either gets
                    // a thread at once or is rejected.
                    owner = ThreadPoolExecutor(
                        0, Int.MAX_VALUE, 60L, unit, handoff, NamedThreadFactory(HttpUtil.clientName + " Dispatcher", false)
                    )
                }
                owner as ThreadPoolExecutor
            }
            val realCall: h_2 = call.E
            try {
                try {
                    // On success the call is not released here; only the rejection and throwable
                    // paths release it.
                    executor.execute(call)
                    continue
                } catch (e1: RejectedExecutionException) {
                    // A rejected call fails with an InterruptedIOException carrying the rejection
                    // as its cause, and is then released below so its running slot and counter are
                    // freed.
                    val interrupted = InterruptedIOException("executor rejected")
                    interrupted.initCause(e1)
                    realCall.k(interrupted)
                    call.c.onFailure(realCall, interrupted)
                }
            } catch (e1: Throwable) {
                // Any other throwable still releases the call before it propagates, so the running
                // deque never keeps a call that was never started.
                realCall.c.c.releaseCall(call)
                throw e1
            }
            realCall.c.c.releaseCall(call)
        }
    }


    fun submitTask(callable: Callable<*>): TaskResult {
        // Tasks are serialized by always chaining on the current tail in queue; state must be
        // non-null, since the lock is taken on it.
        synchronized(state!!) {
            val task: TaskResult = (queue as TaskResult).continueWith(
                owner as Executor,
                TaskAdapter(callable, 11)
            )
            // The tail becomes the continuation, not the task itself, so the next submission
            // starts after this one finishes whatever its outcome.
            queue = task.continueWith(
                (owner) as Executor, IntentHelper(7)
            )
            return task
        }
    }
    fun appendTask(callable: Callable<*>): TaskResult {
        synchronized(state!!) {
            // Same chaining as submitTask, but through continueWithTask.
            val task: TaskResult = (queue as TaskResult).continueWithTask(
                owner as Executor,
                TaskAdapter(callable, 11)
            )
            queue = task.continueWith(
                (owner) as Executor, IntentHelper(7)
            )
            return task
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerGzParser(parser: By) {
        // Keyed by the gz class plus the parser's a value; gz parsers live in queue, gz
        // serializers in owner, hz parsers in extra and hz serializers in state.
        val key = kz(gz::class.java, parser.a)
        val map = queue as HashMap<kz, By>
        if (map.containsKey(key)) {
            val existing = map[key] as By
            // Equality is checked in both directions; re-registering an equal instance under the
            // same key is a no-op, and any mismatch throws.
            if (existing != parser || parser != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal parser for already existing object of type: " + key.toString()
                )
            }
            return
        }
        map[key] = parser
    }

    @Throws(GeneralSecurityException::class)
    fun registerGzSerializer(serializer: Dy) {
        val key = lz(serializer.a, gz::class.java)
        val map = owner as HashMap<lz, Dy>
        if (map.containsKey(key)) {
            val existing = map[key] as Dy
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: " + key.toString()
                )
            }
            return
        }
        map[key] = serializer
    }

    @Throws(GeneralSecurityException::class)
    fun registerHzParser(parser: Uy) {
        val key = kz(hz::class.java, parser.a)
        val map = extra as HashMap<kz, Uy>
        if (map.containsKey(key)) {
            val existing = map[key] as Uy
            if (existing != parser || parser != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal parser for already existing object of type: " + key.toString()
                )
            }
            return
        }
        map[key] = parser
    }

    @Throws(GeneralSecurityException::class)
    fun registerHzSerializer(serializer: Wy) {
        val key = lz(serializer.a, hz::class.java)
        val map = state as HashMap<lz, Wy>
        if (map.containsKey(key)) {
            val existing = map[key] as Wy
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: " + key.toString()
                )
            }
            return
        }
        map[key] = serializer
    }

    fun addCompletionListener(future: ListenableResult, event: cl?) {
        // Nothing is attached when the flag is off; owner must be an Rw here.
        if (FlagStore.instance.reader.a(C7_2.x2) as Boolean) {
            val callback = uj(4, this, event)
            val executor = owner as Rw
            future.addListener(Kw(0, future, callback), executor)
        }
    }

}
