package stream

import com.code.data.model.webview.WebViewResult
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Runs a scrape job with an emitter callback: a result goes on as an item, an error ends the
 * stream, and the final call without error completes it.
 */
class ScrapeCallable(
    private val job: (Function3<WebViewResult?, Throwable?, Boolean, Unit>) -> Unit,
    @Suppress("UNUSED_PARAMETER") kind: Int = 0,
) : FlowableOnSubscribe<WebViewResult> {
    override fun subscribe(emitter: FlowableEmitter<WebViewResult>) {
        job { result, error, done ->
            if (result != null) emitter.onNext(result)
            if (error != null) emitter.tryOnError(error) else if (done) emitter.onComplete()
        }
    }
}
