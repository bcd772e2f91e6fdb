/*
 * Sends activity lifecycle events to one of several handlers chosen by kind, with target holding
 * the state that handler works on. Kind 1 feeds creation, resume, pause, state saving and
 * destruction into a measurement context's screen and session trackers, mostly by posting tasks to
 * its scheduler. Kind 2 records the pause time and, on resume, restarts the session once the gap
 * passes a timeout. Any kind outside 0 to 3 keeps intents in a weak set so each notification
 * intent is logged once. onActivityStarted and onActivityStopped do nothing for any kind.
 */
package app.playback

import app.mirevel.ResumeAdController
import app.analytics.AnalyticsBridge
import app.analytics.AnalyticsBridgeImpl
import app.analyticsrules.EventRules
import app.core.AppInstance
import app.measurement2.Flags
import app.measurement2.MeasurementContext
import app.measurement2.MeasurementHost
import app.measurement2.ReferrerTask
import app.measurement2.ScreenChangeTask
import app.measurement2.ScreenState
import app.measurement2.ScreenTrackerTask
import app.measurement2.SessionTask
import app.measurement2.TimedTask
import app.support.StorageUtils
import app.timing.TimeSpan
import app.timing.TimeSpanUnit
import com.code.app.mediaplayer.AudioPlayerService
import com.google.android.gms.internal.measurement.c0_2
import com.google.android.gms.internal.measurement.o0_2
import com.google.android.gms.internal.measurement.y3_2
import com.google.android.gms.internal.play_billing.l0_2
import com.google.android.material.timepicker.e_2
import com.google.firebase.sessions.w_2
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import java.util.Collections
import java.util.WeakHashMap

/**
 * Library internals R8 merged into LifecycleDispatcher (kept out of the build): kind 1 Firebase
 * Analytics screen tracking (MeasurementHost), 2 Firebase Sessions (w_2), any other kind
 * FirebaseMessaging's notification-open logging (a mutable set of Intents). The app's kinds 0 and
 * 3 are in LifecycleDispatcher.
 */
class LifecycleDispatcherLib : Application.ActivityLifecycleCallbacks {
    /**
     * The target must match the kind: a MeasurementHost for 1, a w_2 for 2, and a MutableSet of
     * Intents otherwise, because every handler casts it unchecked.
     */
    constructor(target: Any, kind: Int) {
        this.target = target
        this.kind = kind
    }

    val target: Any

    // Selects which lifecycle handling this instance performs
    val kind: Int

    /**
     * The WeakHashMap-backed set holds its Intents weakly, so an Intent nothing else references
     * can leave the set by itself. Kind 4 takes the else branch of every when.
     */
    constructor() {
        this.target = Collections.newSetFromMap<Any>(WeakHashMap())
        this.kind = 4
    }

    companion object {
        /**
         * Reads the bundle under gcm.n.analytics_data. Reading extras can throw a
         * RuntimeException; it is logged, the bundle stays null, and nothing is logged for that
         * intent. Nothing happens unless google.c.a.e is the string 1.
         */
        @JvmStatic
        fun logNotificationAnalytics(intent: Intent) {
            var intentAnalytics: Bundle? = null
            try {
                val extras: Bundle? = intent.getExtras()
                if (extras != null) {
                    intentAnalytics = extras.getBundle("gcm.n.analytics_data")
                }
            } catch (e: RuntimeException) {
                Log.w(
                    "FirebaseMessaging",
                    "Failed trying to get analytics data from Intent extras.",
                    e
                )
            }
            if (intentAnalytics != null && "1" == intentAnalytics.getString("google.c.a.e")) {
                // When google.c.a.tc is also 1, the campaign id is set as a user property and a
                // campaign event is logged. Otherwise only a debug line is written.
                if (intentAnalytics != null && "1" == intentAnalytics.getString("google.c.a.tc")) {
                    // The analytics component may be absent, in which case only a warning is
                    // logged.
                    val analyticsConnector: AnalyticsBridge? =
                        AppInstance.getInstance().getComponent(AnalyticsBridge::class.java) as AnalyticsBridge?
                    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                        Log.d(
                            "FirebaseMessaging",
                            "Received event with track-conversion=true. Setting user property and reengagement event"
                        )
                    }
                    if (analyticsConnector != null) {
                        val sendId: String? = intentAnalytics.getString("google.c.a.c_id")
                        val connector = analyticsConnector as AnalyticsBridgeImpl
                        // The user property is set only when EventRules accepts the origin and the
                        // property name. The campaign event below is logged either way, and sendId
                        // may be null.
                        if (EventRules.isValidOrigin("fcm") && EventRules.isValidUserProperty("fcm", "_ln")) {
                            val client = connector.sdk.delegate as o0_2
                            client.c(c0_2(client, "fcm", "_ln", sendId, true))
                        }
                        connector.logEvent(
                            "fcm",
                            "_cmp",
                            Bundle().apply {
                                putString("source", "Firebase")
                                putString("medium", "notification")
                                putString("campaign", sendId)
                            })
                    } else {
                        Log.w(
                            "FirebaseMessaging",
                            "Unable to set user property for conversion tracking:  analytics library is missing"
                        )
                    }
                } else if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d(
                        "FirebaseMessaging",
                        "Received event with track-conversion=false. Do not set user property"
                    )
                }
                // The _no event is logged for every intent that passed the google.c.a.e check,
                // whatever its conversion setting.
                StorageUtils.logEventToAnalytics(intentAnalytics, "_no")
            }
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        when (kind) {
            0 -> {}
            1 -> {
                // For kind 1, the logger must be ready before the first trace, and the code then
                // looks for a referral URI in the intent.
                val measurement = (target as MeasurementHost).measurement as MeasurementContext
                try {
                    val logger = measurement.logger
                    MeasurementContext.checkReady(logger)
                    logger.trace.log("onActivityCreated")
                    val intent = activity.getIntent()
                    // Returning here still runs the finally block, so the screen tracker hears of
                    // every creation.
                    if (intent == null) {
                        return
                    }
                    y3_2.e.c.zza()
                    val settings = measurement.config

                    // With the flag off, only intent.data is used. With it on, a missing or
                    // non-hierarchical data URI falls back to the referral_url extra, and an empty
                    // string there gives null.
                    var data =
                        if (!settings.isFlagEnabled(null, Flags.referralUrlFromExtras)) intent.data
                        else intent.data.takeIf { it?.isHierarchical == true } ?: intent.extras
                            ?.getString("com.android.vending.referral_url")
                            ?.let { if (TextUtils.isEmpty(it)) null else Uri.parse(it) }
                    // Only hierarchical URIs have query parameters, so anything else ends the
                    // referrer handling.
                    if (data == null || !data.isHierarchical()) {
                        return
                    }
                    val threadGuard = measurement.utils
                    MeasurementContext.checkPresent(threadGuard)
                    val referrerName = intent.getStringExtra("android.intent.extra.REFERRER_NAME")
                    // The source is gs only for the three listed referrer names; any other or
                    // missing name gives auto.
                    val source =
                        if (("android-app://com.google.android.googlequicksearchbox/https/www.google.com" == referrerName) || ("https://www.google.com" == referrerName) || ("android-app://com.google.appcrawler" == referrerName)) "gs" else "auto"
                    val referrer = data.getQueryParameter("referrer")
                    // No saved state means a first launch rather than a recreation.
                    val firstLaunch = bundle == null

                    val threadGuard3 = measurement.scheduler
                    MeasurementContext.checkReady(threadGuard3)

                    // The referrer work runs later on the scheduler, carrying this listener, the
                    // URI, the source, the referrer parameter and the first-launch flag.
                    threadGuard3.post(
                        ReferrerTask(
                            this,
                            firstLaunch,
                            data,
                            source,
                            referrer
                        )
                    )
                } catch (e: RuntimeException) {
                    // Any RuntimeException from the steps above is logged and swallowed, so
                    // lifecycle dispatch goes on.
                    val logger = measurement.logger
                    MeasurementContext.checkReady(logger)
                    logger.error.logValue(e, "Throwable caught in onActivityCreated")
                } finally {
                    // Runs after every path, including early returns and caught errors.
                    val screenTracker = measurement.screenTracker
                    MeasurementContext.checkInitialized(screenTracker)
                    screenTracker.handleActivityCreated(activity, bundle)
                }
            }

            2 -> {}
            3 -> {}
            else -> {
                // add returns false for an Intent object already in the set, so that intent is
                // logged only once even if its activity is created again. On API 25 and below,
                // logging is posted to the main looper as a task built from this listener and the
                // intent; on newer versions it runs at once.
                val intent = activity.intent
                if (intent != null) {
                    if ((target as MutableSet<Intent>).add(intent)) {
                        if (Build.VERSION.SDK_INT <= 25) {
                            val handler = Handler(Looper.getMainLooper())
                            handler.post(e_2(this, intent))
                        } else {
                            logNotificationAnalytics(intent)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        when (kind) {
            0 -> {}
            1 -> {}
            2 -> {}
            3 -> {}
            else -> {}
        }
    }

    override fun onActivityResumed(activity: Activity) {
        when (kind) {
            0 -> {}
            1 -> {
                // For kind 1, the session tracker gets a task with the resume time. The pause
                // handler posts the same task class with 1 instead of 0 as its last argument.
                val measurement = (target as MeasurementHost).measurement as MeasurementContext
                val sessionTracker = measurement.sessionTracker
                MeasurementContext.checkInitialized(sessionTracker)

                // The time is read before posting, so the task sees when the resume happened, not
                // when the task runs.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                var threadGuard = (sessionTracker.context as MeasurementContext).scheduler
                MeasurementContext.checkReady(threadGuard)


                threadGuard.post(SessionTask(sessionTracker, elapsedRealtime, 0))
                val screenTracker = measurement.screenTracker
                MeasurementContext.checkInitialized(screenTracker)

                // The lock guards resumed, paused and currentActivity, which the pause and destroy
                // handlers also change.
                synchronized(screenTracker.lock) {
                    screenTracker.resumed = true
                    // Resuming the activity that is already current keeps its state. Only a switch
                    // to another activity resets paused and, with screen tracking on, clears
                    // lastScreen and posts a tracker task.
                    if (activity !== screenTracker.currentActivity) {
                        screenTracker.currentActivity = activity
                        screenTracker.paused = false
                        if ((screenTracker.context as MeasurementContext).config.isScreenTrackingEnabled()) {
                            screenTracker.lastScreen = null
                            val threadGuard2 = (screenTracker.context as MeasurementContext).scheduler
                            MeasurementContext.checkReady(threadGuard2)
                            threadGuard2.post(ScreenTrackerTask(screenTracker, 1))
                        }
                    }
                }
                // With screen tracking off, the last screen becomes current again and a tracker
                // task is posted. With it on, this activity's screen is set as current and a timed
                // task goes to the layout resolver's scheduler.
                if (!(screenTracker.context as MeasurementContext).config.isScreenTrackingEnabled()) {
                    screenTracker.currentScreen = screenTracker.lastScreen
                    val threadGuard3 = (screenTracker.context as MeasurementContext).scheduler
                    MeasurementContext.checkReady(threadGuard3)
                    threadGuard3.post(ScreenTrackerTask(screenTracker, 0))
                } else {
                    screenTracker.setCurrentScreen(activity, screenTracker.screenFor(activity), false)
                    val layoutTypeResolver = (screenTracker.context as MeasurementContext).layoutTypeResolver()
                    val elapsedRealtime2 = SystemClock.elapsedRealtime()
                    val threadGuard4 = (layoutTypeResolver.context as MeasurementContext).scheduler
                    MeasurementContext.checkReady(threadGuard4)
                    threadGuard4.post(TimedTask(layoutTypeResolver, elapsedRealtime2, 0))
                }
            }
            2 -> {
                // For kind 2, elapsed is the time since the pause moment that onActivityPaused
                // stored in e.
                val firebaseSessions = target as w_2
                val timeNow = l0_2.C(SystemClock.elapsedRealtime(), TimeSpanUnit.MILLISECONDS)
                val elapsed = TimeSpan.plus(timeNow, TimeSpan.negate(firebaseSessions.e))
                val settings = firebaseSessions.c
                val localOverrides = settings.a.c as Bundle
                // The timeout is the first of three candidates that is positive and finite: the
                // local override in seconds, then the remote setting in seconds, then 30 minutes.
                // With neither set, a pause at minute 10 and a resume at minute 45 gives 35
                // minutes. That exceeds 30, so a() is called.
                val localTimeout: Long? =
                    if (localOverrides.containsKey("firebase_sessions_sessions_restart_timeout")) {
                        l0_2.B(
                            localOverrides.getInt("firebase_sessions_sessions_restart_timeout"),
                            TimeSpanUnit.SECONDS
                        )
                    } else {
                        null
                    }
                val restartTimeout: Long =
                    if (localTimeout != null && localTimeout > 0L && !TimeSpan.isInfinite(localTimeout)) {
                        localTimeout
                    } else {
                        // Reaching this point with no session configs loaded throws. The remote
                        // settings must therefore be initialised before any resume that lacks a
                        // valid local override.
                        val sessionConfigs = settings.b.c.b
                            ?: throw UninitializedPropertyAccessException(
                                "lateinit property sessionConfigs has not been initialized"
                            )
                        val remoteSeconds: Int? = sessionConfigs.c
                        val remoteTimeout: Long? =
                            if (remoteSeconds != null) l0_2.B(remoteSeconds, TimeSpanUnit.SECONDS) else null
                        if (remoteTimeout != null && remoteTimeout > 0L && !TimeSpan.isInfinite(remoteTimeout)) {
                            remoteTimeout
                        } else {
                            l0_2.B(30, TimeSpanUnit.MINUTES)
                        }
                    }
                // The comparison is strict: an elapsed time exactly equal to the timeout does not
                // restart the session.
                if (TimeSpan.compare(elapsed, restartTimeout) > 0) {
                    firebaseSessions.a()
                }
            }
            3 -> {}
            else -> {}
        }
    }

    override fun onActivityPaused(activity: Activity) {
        when (kind) {
            0 -> {}
            1 -> {
                // For kind 1, the flags are flipped under the same lock that the resume handler
                // uses.
                val measurement = (target as MeasurementHost).measurement as MeasurementContext
                val screenTracker = measurement.screenTracker
                MeasurementContext.checkInitialized(screenTracker)
                run {
                    synchronized(screenTracker.lock) {
                        screenTracker.resumed = false;
                        screenTracker.paused = true;
                    }
                }


                // One timestamp serves the screen task; the session task below reads the clock
                // again.
                val realtime = SystemClock.elapsedRealtime()
                // With screen tracking off, only currentScreen is cleared. With it on, the current
                // screen is kept as previousScreen before clearing, and a screen-change task
                // carries this activity's screen state.
                if (!(screenTracker.context as MeasurementContext).config.isScreenTrackingEnabled()) {
                    screenTracker.currentScreen = null
                    var threadGuard = (screenTracker.context as MeasurementContext).scheduler
                    MeasurementContext.checkReady(threadGuard)


                    threadGuard.post(TimedTask(screenTracker, realtime, 1))
                } else {
                    val screenState = screenTracker.screenFor(activity)
                    screenTracker.previousScreen = screenTracker.currentScreen
                    screenTracker.currentScreen = null
                    var threadGuard = (screenTracker.context as MeasurementContext).scheduler
                    MeasurementContext.checkReady(threadGuard)

                    threadGuard.post(
                        ScreenChangeTask(
                            1,
                            realtime,
                            screenTracker,
                            screenState,
                            false
                        )
                    )
                }
                // The session task is posted after the screen task, with 1 as its last argument.
                val sessionTracker = measurement.sessionTracker
                MeasurementContext.checkInitialized(sessionTracker)

                val elapsedRealtime = SystemClock.elapsedRealtime()
                var threadGuard = (sessionTracker.context as MeasurementContext).scheduler
                MeasurementContext.checkReady(threadGuard)


                threadGuard.post(SessionTask(sessionTracker, elapsedRealtime, 1))
            }
            2 -> {
                val firebaseSessions = target as w_2
                // For kind 2, the pause moment is stored so the next resume can measure against
                // it.
                firebaseSessions.e =
                    l0_2.C(SystemClock.elapsedRealtime(), TimeSpanUnit.MILLISECONDS)
            }
            // Kind 3 ignores pauses. For the intent-set kinds, only a finishing activity drops its
            // intent; a pause that does not finish keeps it, so a later creation with the same
            // Intent object logs nothing.
            3 -> {}
            else -> if (activity.isFinishing()) {
                (target as MutableSet<Intent>).remove(activity.intent)
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        when (kind) {
            0 -> {}
            1 -> {}
            2 -> {}
            3 -> {}
            else -> {}
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outBundle: Bundle) {
        when (kind) {
            0 -> {}
            1 -> {
                val screenTracker = ((target as MeasurementHost).measurement as MeasurementContext).screenTracker
                MeasurementContext.checkInitialized(screenTracker)

                // For kind 1 with screen tracking on, this activity's screen id, name and referrer
                // name are saved in a nested bundle under the screen_service key. An activity with
                // no screen state saves nothing.
                if ((screenTracker.context as MeasurementContext).config.isScreenTrackingEnabled() && outBundle != null) {
                    val screenState = screenTracker.screens[activity] as ScreenState?
                    if (screenState != null) {
                        val bundle = Bundle()
                        bundle.putLong("id", screenState.id)
                        bundle.putString("name", screenState.name)
                        bundle.putString("referrer_name", screenState.referrerName)
                        outBundle.putBundle("com.google.app_measurement.screen_service", bundle)
                    }
                }
            }

            2 -> {}
            3 -> {}
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        when (kind) {
            0 -> {}
            1 -> {
                // For kind 1, currentActivity is cleared only if it is this activity. The
                // activity's screen state is dropped only while screen tracking is on.
                val screenTracker = ((target as MeasurementHost).measurement as MeasurementContext).screenTracker
                MeasurementContext.checkInitialized(screenTracker)

                synchronized(screenTracker.lock) {
                    if (activity === screenTracker.currentActivity) {
                        screenTracker.currentActivity = null
                    }
                }
                if ((screenTracker.context as MeasurementContext).config.isScreenTrackingEnabled()) {
                    screenTracker.screens.remove(activity)
                }
            }
            2 -> {}
            3 -> {}
            else -> {}
        }
    }

    private fun onActivityPrepared(activity: Activity?) {}
    private fun onActivityResuming(activity: Activity?) {}
    private fun onActivityStateSaved(activity: Activity?, bundle: Bundle?) {}
    private fun onActivityPausing(activity: Activity?) {}
    private fun onActivityFinishing(activity: Activity?) {}
    private fun onActivityAttached(activity: Activity?) {}
    private fun onActivityDetached(activity: Activity?) {}
}
