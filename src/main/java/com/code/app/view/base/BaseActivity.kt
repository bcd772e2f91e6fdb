/*
 * Base activity that wires dependency injection, per-class view model lookup and the main screen's
 * startup. onCreate reads the language tag and theme, applies night mode, then calls
 * injectDependencies. That method hands this instance to the application's injector and only then
 * runs the framework's super.onCreate. Afterwards onCreate inflates activity_main, checks each
 * required child view, builds the binding and picks how to load selectors. The lateinit fields
 * vmFactory and androidInjector must be filled before getViewModel or a() is called. Each resume
 * schedules a delayed task.
 */
package com.code.app.view.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModel
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatDelegate
import com.code.app.util.ThemeHelper
import d1.c
import dagger.internal.Preconditions

import com.quatera.lib.DefaultBannerAdDisplayView
import com.code.app.R
import com.code.app.view.main.MainActivity
import com.code.app.view.main.MainActivityCallback
import com.code.app.view.main.MainConfigCallback
import com.google.android.gms.internal.measurement.k1_2
import com.google.android.gms.internal.play_billing.l0_2

import binding.ActivityMainBinding

import config.ContentSelectorCache

import e5.D_2

import ea.a_2

import fa.c_2

import i.n_2

import javax.inject.Inject
import app.runner.DispatchRunnable

import viewmodel.ViewModelFactory

abstract class BaseActivity : n_2(), c_2 {
    companion object {
        /**
         * Value themeResId holds until onCreate reads the real one.
         */
        const val DEFAULT_VALUE = 0
    }

    @Inject
    lateinit var androidInjector: D_2

    @Inject
    lateinit var vmFactory: a_2<ViewModelFactory>

    /**
     * Returns the injected androidInjector; calling it before injection throws
     * UninitializedPropertyAccessException because the field is lateinit.
     */
    final override fun a(): D_2 = androidInjector

    final override fun attachBaseContext(base: Context) {
        // Any Throwable from wrapping or attaching the context is caught here and not rethrown;
        // the call in the handler runs instead.
        try {
            super.attachBaseContext(l0_2.D(base))
        } catch (e: Throwable) {
            io.reactivex.rxjava3.internal.operators.observable.a_2.q()
        }
    }

    /**
     * Uses a key built from the class's qualified name in the default-key format, so one class
     * always maps to one key. Local and anonymous classes have no qualified name and are rejected
     * with IllegalArgumentException.
     */
    fun getViewModel(c: Class<*>): ViewModel {
        val factory = vmFactory.get()
        val provider = d1.n_2(viewModelStore, factory, defaultViewModelCreationExtras)
        val kClass = c.kotlin
        val modelClass = kClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        return provider.c(kClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$modelClass")
    }

    /**
     * Requires the Application to implement c_2; otherwise it throws a RuntimeException naming
     * both classes. A null injector fails the Preconditions check, with the application class in
     * the message. super.onCreate is reached only from here, so skipping this call skips the
     * framework's onCreate too.
     */
    fun injectDependencies(savedInstanceState: Bundle?) {
        val app = application
        if (app is c_2) {
            val injector = app.a()
            Preconditions.checkNotNull(
                injector,
                "%s.androidInjector() returned null",
                app.javaClass
            )
            injector.q(this)
            super.onCreate(savedInstanceState)
        } else {
            throw RuntimeException(
                String.format(
                    "%s does not implement %s",
                    app.javaClass.canonicalName,
                    c_2::class.java.canonicalName
                )
            )
        }
    }

    /**
     * Captured at the start of onCreate; null before then.
     */
    var languageTag: String? = null
    // ContextThemeWrapper already has a getThemeResId(): this property's getter takes another JVM name.
    @get:JvmName("currentThemeResId")
    var themeResId: Int = DEFAULT_VALUE
    final override fun onCreate(savedInstanceState: Bundle?) {
        languageTag = l0_2.o(this)
        themeResId = k1_2.h(this)
        l0_2.D(this)
        // Set on the delegate before super.onCreate, which runs later inside injectDependencies.
        delegate.localNightMode = themeResId
        AppCompatDelegate.setDefaultNightMode(ThemeHelper.getNightMode(this))
        injectDependencies(savedInstanceState)
        l0_2.x(this)
        // The cast requires the running instance to be a MainActivity; any other subclass gets a
        // ClassCastException here.
        val activity = this as MainActivity
        val view = activity.layoutInflater.inflate(R.layout.activity_main, null, false)
        // Id of the first required view that is missing from the layout
        var missingId = R.id.banner
        // Each step first moves missingId to the next id and then looks that id up, so a null
        // lookup leaves missingId naming exactly that view. For example, with banner found but
        // fragment_container null, the throw reports fragment_container.
        val banner = com.bumptech.glide.c_2.i(R.id.banner, view) as DefaultBannerAdDisplayView?
        if (banner != null) {
            missingId = R.id.fragment_container
            val fragmentContainer = com.bumptech.glide.c_2.i(R.id.fragment_container, view) as FrameLayout?
            if (fragmentContainer != null) {
                // The inflated root itself is the drawer and is passed as both the first and the
                // fourth binding argument.
                val drawerLayout = view as DrawerLayout
                missingId = R.id.main_layout
                // main_layout, main_content and nav_view are only checked for presence; none is
                // passed to the binding.
                if ((com.bumptech.glide.c_2.i(R.id.main_layout, view) as ConstraintLayout?) != null) {
                    missingId = R.id.main_container
                    val mainContainer = com.bumptech.glide.c_2.i(R.id.main_container, view) as FrameLayout?
                    if (mainContainer != null) {
                        missingId = R.id.main_content
                        if ((com.bumptech.glide.c_2.i(R.id.main_content, view) as ConstraintLayout?) != null) {
                            missingId = R.id.nav_view
                            if ((com.bumptech.glide.c_2.i(R.id.nav_view, view) as LinearLayout?) != null) {
                                activity.binding = ActivityMainBinding(
                                    drawerLayout,
                                    banner,
                                    fragmentContainer,
                                    drawerLayout,
                                    mainContainer,
                                    20
                                )

                                setContentView(activity.binding.root as DrawerLayout)

                                // When versionCode is not -1, the app is initialized first and
                                // selectors load with true and a callback built with 1. When it is
                                // -1, selectors load with default arguments and a callback built
                                // with 0.
                                if (ContentSelectorCache.appContextHolder.versionCode != -1) {
                                    activity.initializeApp()
                                    activity.appConfigManager.get().loadSelectors(true, MainConfigCallback(activity, 1))
                                } else {
                                    activity.appConfigManager.get().loadSelectors(callback = MainConfigCallback(activity, 0))
                                }
                                // Registered with the activity as lifecycle owner, so it is
                                // removed when the activity is destroyed; it starts enabled.
                                activity.onBackPressedDispatcher.addCallback(
                                    activity, object : OnBackPressedCallback(true) {
                                        override fun handleOnBackPressed() = MainActivityCallback(activity, 0).invoke(this)
                                    }
                                )
                                // Success returns here; every failed lookup falls through to the
                                // throw below.
                                return
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onResume() {
        super.onResume()
        // Each resume posts a task to the current thread's looper that runs 500 ms later; nothing
        // cancels it on pause.
        Handler().postDelayed({
            l0_2.get(applicationContext)
            DispatchRunnable(this, 11).run()
        }, 500L)
    }
}
