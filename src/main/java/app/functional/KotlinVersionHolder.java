package app.functional;

public final class KotlinVersionHolder {

    public static final KotlinVersionHolder INSTANCE = new KotlinVersionHolder();

    /**
     * Returns a new c_2 on every call, built from fixed numbers.
     */
    public static final c_2 getCurrent() {
        return new c_2(1, 9, 24);
    }
}
