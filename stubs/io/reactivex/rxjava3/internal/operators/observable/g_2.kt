package io.reactivex.rxjava3.internal.operators.observable

import service.ScrapeInteractor

/** Stand-in: holder of the built-in scripts of booyah (18) and snackvideo (19); the app hides them. */
class g_2(@Suppress("UNUSED_PARAMETER") kind: Int) : ScrapeInteractor {
    override fun defaultWebViewScript(): String = ""
    override fun defaultWatchResources(): String = ""
}
