/*
 * Keeps a listener on the system clipboard for as long as the service lives, and tries to bring
 * the service back after it is destroyed or its task is removed. onCreate injects dependencies
 * from the application's injector, publishes the object in the companion's instance field and
 * registers clipChangedListener; onStartCommand registers it again and returns START_STICKY.
 * onDestroy and onTaskRemoved both release resources first and then set a one-shot alarm that
 * starts the service about five seconds later. The companion instance is set in onCreate and
 * cleared in releaseResources.
 */
package com.code.app.view.download

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import checks.Checks
import injection.InjectorHost
import app.interactor.ServiceRegistry
import logging.RxLogger
import provider.PreferencesProvider

/**
 * سرویسی که تغییرات کلیپ‌بورد را دنبال می‌کند و پس از بسته شدن دوباره زمان‌بندی می‌شود
 */
class AutoDownloadService : Service() {

    lateinit var downloadInteractor: PreferencesProvider<Any>

    /** The default preferences (set by the injector; read by ClipboardListener). */
    lateinit var preferences: PreferencesProvider<android.content.SharedPreferences>

    /**
     * Its value is cast to ServiceRegistry and cleared in releaseResources, so injection must have
     * filled it before either teardown path runs, or the lateinit read throws.
     */
    lateinit var socialInteractor: PreferencesProvider<Any>

    /**
     * One listener object per service, so the same reference can be removed and added again
     * without piling up registrations.
     */
    @JvmField
    val clipChangedListener = ClipboardListener(this)

    @JvmField
    var clipboardManager: ClipboardManager? = null


    /////////////////////////////////////////////////////////////////////////
    // OVERRIDE FUNCTIONS
    /////////////////////////////////////////////////////////////////////////

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        injectDependencies()
        instance = this

        RxLogger.g()

        clipboardManager =
            applicationContext.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // Removing before adding means repeated calls leave at most one registration of this
        // listener; onStartCommand repeats the same pair.
        clipboardManager?.removePrimaryClipChangedListener(clipChangedListener)
        clipboardManager?.addPrimaryClipChangedListener(clipChangedListener)
    }

    override fun onDestroy() {
        releaseResources()
        scheduleRestart()
        super.onDestroy()

    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        releaseResources()
        scheduleRestart()
        super.onTaskRemoved(rootIntent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        RxLogger.g()

        clipboardManager?.removePrimaryClipChangedListener(clipChangedListener)
        clipboardManager?.addPrimaryClipChangedListener(clipChangedListener)
        // START_STICKY asks the system to recreate the service after it is killed, and then the
        // intent may be null; this method never reads it.
        return START_STICKY
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    // HELPER FUNCTIONS
    /////////////////////////////////////////////////////////////////////////////////////////////////

    // تزریق وابستگی‌ها و سپس اجرای onCreate کلاس پایه
    fun injectDependencies() {
        val app = application
        if (app is InjectorHost) {
            val androidInjector = app.injector()
            // injector() must not return null here, since inject is called on its result right
            // after.
            Checks.notNull(androidInjector, "%s.androidInjector() returned null", app.javaClass)

            androidInjector.inject(this)
        } else {
            // An application that does not implement InjectorHost cannot supply dependencies, so
            // creation fails here rather than later on an uninitialized lateinit field.
            throw RuntimeException(
                app.javaClass.canonicalName + " does not implement " + InjectorHost::class.java.canonicalName
            )
        }

        // The base onCreate runs here, after injection, so onCreate itself does not call super.
        super.onCreate()
    }
    
    fun scheduleRestart() {
        val intent = Intent(applicationContext, AutoDownloadService::class.java)
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // only there; FLAG_ONE_SHOT lets the intent be sent once.
        val flag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT
		
        val pendingIntent = PendingIntent.getService(this, 1, intent, flag)
        val alarmService =
            this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
		
        // The elapsed-realtime clock keeps counting while the device sleeps, and the WAKEUP type
        // wakes it; for example, at 100000 ms since boot the alarm is due at 105000 ms.
        alarmService.set(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + 5000,
            pendingIntent
        )
    }

    fun releaseResources() {
        // true also removes the notification if the service was in the foreground.
        stopForeground(true)

        // Cleared here so the companion field never refers to a service that is being torn down.
        instance = null

        clipboardManager?.removePrimaryClipChangedListener(clipChangedListener)

        (socialInteractor.get() as ServiceRegistry).clearAll()

        RxLogger.g()
    }


    /////////////////////////////////////////////////////////////////////////
    // COMPANION OBJECT
    /////////////////////////////////////////////////////////////////////////

    companion object {
        @JvmField
        var instance: AutoDownloadService? = null

    }

}
