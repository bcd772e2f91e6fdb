package com.code.app.view.base

/**
 * A fragment built through the data hooks: observeData subscribes, setupViews wires the content,
 * loadData fills it. B is the binding type of its content.
 */
abstract class BaseDataBindingFragment<B> : BaseFragment() {
    abstract fun observeData()
    abstract fun setupViews()
    abstract fun loadData()

    final override fun initData() = observeData()

    final override fun initViews() = setupViews()

    final override fun initListeners() = loadData()
}
