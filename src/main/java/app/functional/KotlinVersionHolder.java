package app.functional;

public final class KotlinVersionHolder {

    public static final KotlinVersionHolder INSTANCE = new KotlinVersionHolder();

    /**
     * Returns a new KotlinVersion on every call, built from fixed numbers.
     */
    public static final kotlin.KotlinVersion getCurrent() {
        return new kotlin.KotlinVersion(1, 9, 24);
    }
}
