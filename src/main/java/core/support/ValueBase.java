package core.support;

/**
 * Base of ResultBase; it has no members, since nothing calls one.
 */
public abstract class ValueBase {
}
