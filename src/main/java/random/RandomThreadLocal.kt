package random

/**
 * Gives each thread its own java.util.Random, made on first use.
 */
internal class RandomThreadLocal : ThreadLocal<java.util.Random>() {
    override fun initialValue(): java.util.Random = java.util.Random()
}
