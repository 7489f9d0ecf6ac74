/*
 * Single-method interface whose getValue returns an untyped Object.
 */
package core.support;

public interface LazyValue {
    Object getValue();
}
