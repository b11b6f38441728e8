package db;

/**
 * The one lock every DAO serialises its database work on.
 */
public final class DatabaseLock {

    public static final Object LOCK = new Object();

    private DatabaseLock() {
    }
}
