package app.dispatch2

import app.scrape.HlsFunction
import app.scrape.TwitchWebSession
import com.code.app.view.download.DownloadListFragment
import com.code.data.model.twitch.TwitchToken
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * The app's roles of one R8-merged class (its library roles are in TypedDelegate.library.kt, out
 * of the build). Each method casts delegate to the type its role needs; kind picks the behaviour
 * of apply.
 */
class TypedDelegate(
    @JvmField val delegate: Any?,
    @JvmField val kind: Int,
) : Consumer<Any>, Function<Any, Any> {

    /**
     * o must be a non-null Long, or the cast throws.
     */
    override fun accept(o: Any) {
        val free = o as Long
        (delegate as DownloadListFragment).showFreeSpace(free)
    }

    override fun apply(o: Any): Any {
        // Kind 19 expects the error stream of retryWhen; every other kind expects a TwitchToken.
        when (kind) {
            19 -> {
                return (o as Flowable<Throwable>).zipWith(Flowable.range(1, 3), HlsFunction.COMBINER)
                    .flatMap { HlsFunction.MAPPER.apply(it) as Publisher<Any> }
            }

            else -> {
                val token = o as TwitchToken
                (delegate as TwitchWebSession).token = token
                val currentTimeMillis = System.currentTimeMillis()
                // expiresIn counts seconds and the clock milliseconds, so 3600 at time 1000 gives
                // an expiresAt of 3601000.
                token.expiresAt = token.expiresIn * 1000L + currentTimeMillis
                return Flowable.just(true)
            }
        }
    }
}
