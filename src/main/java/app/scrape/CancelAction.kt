package app.scrape

import callbacks.ActionCallback
import com.code.data.scrapper.webview.WebViewScrapper
import io.reactivex.rxjava3.internal.operators.observable.a_2
import kotlin.jvm.internal.Ref

/**
 * Cancels the referenced scrapper when run.
 */
class CancelAction(
    val scrapperRef: Ref.ObjectRef<WebViewScrapper?>,
    val mode: Int // call-site selector; every mode cancels the same way
) : ActionCallback {
    override fun run() {
        a_2.g(arrayOf<Any>())
        // Does nothing while the reference is null.
        scrapperRef.element?.cancel()
    }
}
