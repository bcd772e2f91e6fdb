package com.code.app.view.base

import android.view.View

/**
 * A fragment built through the tab hooks: createView makes the content, setupViews wires it,
 * runWhenBillingReady starts the work that needs the views, releaseResources frees them.
 */
abstract class BaseTabFragment : BaseFragment() {
    abstract fun createView(): View
    abstract fun setupViews()
    abstract fun runWhenBillingReady()
    abstract fun releaseResources()

    final override fun createContentView(): View = createView()

    final override fun initData() {}

    final override fun initViews() = setupViews()

    final override fun initListeners() = runWhenBillingReady()

    override fun onDestroyView() {
        releaseResources()
        super.onDestroyView()
    }
}
