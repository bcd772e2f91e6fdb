/*
 * Base fragment that gets view models through an injected factory and runs a fixed set of subclass
 * hooks at lifecycle points. onCreateView returns whatever createContentView builds.
 * onActivityCreated then calls initData, initViews and initListeners in that order, and onStart
 * and onStop call onVisible and onHidden. These lifecycle overrides are final, so subclasses
 * customize only through the hooks.
 */
package com.code.app.view.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModel
import d1.c
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector

import ea.a_2

import ga.b_2

import javax.inject.Inject

import viewmodel.ViewModelFactory

abstract class BaseFragment : b_2() {

    @Inject
    lateinit var vmFactory: a_2<ViewModelFactory>

    /** This fragment's own injector (for child fragments); the component's injector sets it. */
    @JvmField
    var androidInjector: AndroidInjector<Any>? = null

    /**
     * Uses the fragment's own injector when one is set, otherwise falls back to the superclass's.
     */
    override fun androidInjector(): AndroidInjector<Any> = androidInjector ?: super.androidInjector()

    /**
     * Same lookup as the activity's version, but against this fragment's view model store, so
     * instances are scoped to the fragment.
     */
    fun getViewModel(c: Class<*>): ViewModel {
        val factory = vmFactory.get()
        val provider = d1.n_2(viewModelStore, factory, defaultViewModelCreationExtras)
        val kClass = c.kotlin
        val modelClass = kClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        return provider.c(kClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$modelClass")
    }
    abstract fun initViews()
    abstract fun initData()
    abstract fun initListeners()

    open fun onVisible() {}
    open fun onHidden() {}

    /**
     * Pops only when a manager exists and has entries. Returns true when a pop was requested, e.g.
     * false with an empty back stack.
     */
    fun popBackStack(): Boolean {
        val fragmentManager = fragmentManager
        if (fragmentManager != null && fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
            return true
        }
        return false
    }

    abstract fun createContentView(): View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createContentView()



    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Data setup precedes view setup, and listeners come last, so they attach only after both
        // are done.
        initData()
        initViews()
        initListeners()
    }

    final override fun onStart() {
        super.onStart()
        onVisible()
    }

    final override fun onStop() {
        super.onStop()
        onHidden()
    }
}
