/*
 * Builds a kotlin Pair from two values, kept in argument order.
 */
package app.functional;

import kotlin.Pair;

public final class TuplesKt {
    public static final <A, B> Pair<A, B> a(A first, B second) {
        return new Pair<>(first, second);
    }
}
