/*
 * Shared range checks that throw IllegalArgumentException, plus bit helpers.
 */
package random

internal fun boundsErrorMessage(from: Any, until: Any) =
    "Random range is empty: [$from, $until)."

internal fun checkDoubleRange(from: Double, until: Double) {
    require(from < until) { boundsErrorMessage(from, until) }
}

internal fun checkIntRange(from: Int, until: Int) {
    require(from < until) { boundsErrorMessage(from, until) }
}

internal fun checkLongRange(from: Long, until: Long) {
    require(from < until) { boundsErrorMessage(from, until) }
}

internal fun fastLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

/**
 * Keeps the top bitCount bits, for example ushr 28 for 4. The mask is -1 for positive counts and 0
 * for zero, so a count of 0 yields 0.
 */
internal fun takeUpperBits(value: Int, bitCount: Int): Int =
    value.toUInt().shr(32 - bitCount).toInt() and (-bitCount).shr(31)
