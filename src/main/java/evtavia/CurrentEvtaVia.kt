/*
 * Calls ThreadLocalRandom.current() on each call instead of storing the result, so values always
 * come from the calling thread's generator. Ranged calls go straight to ThreadLocalRandom, which
 * rejects empty ranges itself.
 */
package evtavia

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.RandomBase

/**
 * A random number generator that delegates to [ThreadLocalRandom].
 */
class CurrentEvtaVia : RandomBase() {
    override fun delegate(): Random = ThreadLocalRandom.current()

    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)

    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
}
