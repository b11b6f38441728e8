package random

import kotlin.random.Random

/**
 * An abstract class for Random number generators.
 */
abstract class RandomBase internal constructor() : Random() {
    /**
     * Returns the Java [random number generator][java.util.Random] that is used by this generator
     * as the source of randomness.
     */
    public abstract fun delegate(): java.util.Random

    /**
     * Takes the top bitCount bits of one full 32-bit draw; a bitCount of 0 gives 0.
     */
    override fun nextBits(bitCount: Int): Int =
        takeUpperBits(delegate().nextInt(), bitCount)

    override fun nextBoolean(): Boolean =
        delegate().nextBoolean()

    /**
     * Fills the caller's array in place and returns that same array.
     */
    override fun nextBytes(array: ByteArray): ByteArray {
        delegate().nextBytes(array)
        return array
    }

    override fun nextDouble(): Double =
        delegate().nextDouble()

    override fun nextFloat(): Float =
        delegate().nextFloat()

    override fun nextInt(): Int =
        delegate().nextInt()

    /**
     * until must be positive, or java.util.Random throws.
     */
    override fun nextInt(until: Int): Int =
        delegate().nextInt(until)

    override fun nextLong(): Long =
        delegate().nextLong()
}
