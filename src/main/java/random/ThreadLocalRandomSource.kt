/*
 * Serves random values from the calling thread's ThreadLocalRandom, so threads never share one
 * generator.
 */
package random

import randombase.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomProvider() {

    override fun nextLong(min: Long, max: Long): Long {
        return ThreadLocalRandom.current().nextLong(min, max)
    }

    override fun javaRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
