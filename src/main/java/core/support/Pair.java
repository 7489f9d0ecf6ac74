/*
 * An immutable holder of two objects: each getter returns the same reference the constructor
 * received, with no copy or null check, so nulls pass through.
 */
package core.support;

/**
 * The two values PairFactory.pairOf was given, kept as they are.
 */
public final class Pair {
    private final Object first;
    private final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }
}
