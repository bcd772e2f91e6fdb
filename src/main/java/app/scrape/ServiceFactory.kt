/*
 * Chooses a ScrapeInteractor for a url by testing a fixed sequence of predicates against the url
 * and a configured services string. It returns the interactor paired with the first predicate that
 * matches, and IntentHelper(19) when none does.
 */
package app.scrape

import android.content.Context
import com.bumptech.glide.e_2
import com.code.data.utils.DataUtils
import app.compat2.CompatHelper
import app.executor.PostExecutionThread
import app.util2.Helpers
import app.intent2.IntentHelper
import io.reactivex.rxjava3.internal.operators.observable.a_2
import io.reactivex.rxjava3.internal.operators.observable.g_2
import io.reactivex.rxjava3.internal.operators.observable.h_2
import logging.RxLogger
import app.webview.mapper.WebViewResultMapper
import service.ScrapeInteractor

class ServiceFactory(
    val context: Context,
    val postExecutionThread: PostExecutionThread,
    val dataUtils: DataUtils,
    val webViewResultMapper: WebViewResultMapper
) {
    fun createService(url: String): ScrapeInteractor {
        // The string resource is looked up by name at runtime; a missing resource (identifier 0)
        // or any lookup exception leaves services as an empty string.
        val services = try {
            val identifier = context.resources.getIdentifier(
                "include_services",
                "string",
                context.packageName
            )
            if (identifier != 0) context.getString(identifier) else null
        } catch (e: Exception) {
            RxLogger.logError(e)
            null
        } ?: ""

        // Order matters: a url accepted by several predicates gets the earliest branch's
        // interactor.
        return when {
            e_2.u(url, services) -> a_2()

            e_2.m(url, services) -> g_2(18)

            e_2.y(url, services) -> h_2(19)

            e_2.r(url, services) -> IntentHelper(18)

            e_2.s(url, services) -> CompatHelper()

            e_2.o(url, services) -> h_2(18)

            e_2.z(url, services) -> Helpers(19)

            e_2.q(url, services) -> Helpers(18)

            e_2.w(url, services) -> g_2(19)

            else -> IntentHelper(19)
        }
    }
}
