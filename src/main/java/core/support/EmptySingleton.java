/*
 * Holds one shared stateless instance; the private constructor blocks any other.
 */
package core.support;

public final class EmptySingleton {
    public static final EmptySingleton instance = new EmptySingleton();

    private EmptySingleton() {}
}
