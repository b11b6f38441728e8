package app.random;

import kotlin.random.Random;

/**
 * Supplies the Random implementation for the running platform; subclasses pick a better one on
 * newer SDK levels.
 */
public class RandomBase {

    public Random getRandom() {
        return new random.ThreadLocalRandomSource();
    }
}
