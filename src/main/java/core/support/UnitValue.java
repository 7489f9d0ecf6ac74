/*
 * Stateless singleton whose toString always returns the fixed text "kotlin.Unit".
 */
package core.support;

public final class UnitValue {
    public static final UnitValue instance = new UnitValue();

    private UnitValue() {}

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
