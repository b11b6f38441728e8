/*
 * A final class with no members; nothing in it can be called.
 */
package com.priraro.ssp.util;

public final class ReservedUtils {
}
