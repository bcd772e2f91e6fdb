package app.bytes

import java.util.concurrent.TimeUnit
import okio.Timeout

/**
 * A [Timeout] instance that does not support timing out or checking for
 * cancellation.
 */
class NoOpTimeout : Timeout() {

    /**
     * Returns itself and ignores the argument, so no deadline is ever recorded.
     */
    override fun deadlineNanoTime(deadlineNanoTime: Long): Timeout = this

    override fun throwIfReached() {
        // Do nothing; never times out.
    }

    /**
     * The duration is ignored as well; throwIfReached never throws.
     */
    override fun timeout(duration: Long, unit: TimeUnit): Timeout = this
}
