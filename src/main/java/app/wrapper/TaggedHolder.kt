package app.wrapper

import app.scrape.HlsFunction
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * The app's role of one R8-merged holder (its library roles are in TaggedHolder.library.kt, out of
 * the build): kind 22 is the retry handler of the WebView scrape, [payload] its data store.
 */
open class TaggedHolder(var payload: Any?, val kind: Int) : Function<Any, Any> {

    override fun apply(o: Any): Any {
        // Kind 22 pairs each error of the stream with its attempt number (retryWhen).
        return (o as Flowable<Throwable>).zipWith(Flowable.range(1, 3), HlsFunction.COMBINER)
            .flatMap { HlsFunction.MAPPER.apply(it) as Publisher<Any> }
    }
}
