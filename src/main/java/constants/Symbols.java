/*
 * Holds a single shared character constant named marker.
 */
package constants;

public class Symbols {
    public static final char marker = '\u1007';
}
