/*
 * A single shared instance whose text form is the string kotlin.Unit.
 */
package app.functional;

public final class UnitObject {

    public static final UnitObject INSTANCE = new UnitObject();

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
