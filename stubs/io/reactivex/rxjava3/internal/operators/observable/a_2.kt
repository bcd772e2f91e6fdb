package io.reactivex.rxjava3.internal.operators.observable

import service.ScrapeInteractor

/** Stand-in: holder of the built-in reddit scripts; the app hides them. (Not the logger: logging.RxLogger.) */
class a_2 : ScrapeInteractor {
    override fun defaultWebViewScript(): String = ""
    override fun defaultWatchResources(): String = ""

    companion object {
        /** The app's debug-log calls under this name, their arguments stripped by R8: nothing is left to log. */
        @JvmStatic
        fun q() {
        }

        @JvmStatic
        fun g(vararg args: Any?) {
        }

        @JvmStatic
        fun r(vararg args: Any?) {
        }

        @JvmStatic
        fun f() {
        }

        @JvmStatic
        fun t() {
        }

        @JvmStatic
        fun u() {
        }
    }
}
