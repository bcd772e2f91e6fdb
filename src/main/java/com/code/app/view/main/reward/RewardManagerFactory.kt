/*
 * Builds a RewardManager from five untyped providers, casting the value of each to the type the
 * constructor takes for that argument.
 */
package com.code.app.view.main.reward

import android.content.Context
import app.list.FragmentNavigator
import com.code.domain.logic.model.AppAssets
import com.google.gson.Gson
import com.quatera.lib.AdManager
import javax.inject.Provider

/** The RewardManager binding. */
class RewardManagerFactory(
    private val context: Provider<*>,
    private val adManager: Provider<*>,
    private val gson: Provider<*>,
    private val assets: Provider<*>,
    private val navigator: Provider<*>
) : Provider<RewardManager> {
    /**
     * Each get call asks all five providers for a value in constructor order; a provider that
     * returns another type makes its cast throw ClassCastException.
     */
    override fun get() = RewardManager(
        context.get() as Context,
        adManager.get() as AdManager,
        gson.get() as Gson,
        assets.get() as AppAssets,
        navigator.get() as FragmentNavigator
    )
}
