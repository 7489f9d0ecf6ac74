/*
 * Static helper that builds a new Pair from its two arguments in the given order.
 */
package core.support;

public abstract class PairFactory {

    public static final Pair pairOf(Object a, Object b) {
        return new Pair(a, b);
    }
}
