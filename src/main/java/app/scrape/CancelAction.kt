package app.scrape

import com.code.data.scrapper.webview.WebViewScrapper
import io.reactivex.rxjava3.functions.Action
import kotlin.jvm.internal.Ref
import logging.RxLogger

/**
 * Cancels the referenced scrapper when run.
 */
class CancelAction(
    val scrapperRef: Ref.ObjectRef<WebViewScrapper?>,
    val mode: Int // call-site selector; every mode cancels the same way
) : Action {
    override fun run() {
        RxLogger.log("cancel scrape")
        // Does nothing while the reference is null.
        scrapperRef.element?.cancel()
    }
}
