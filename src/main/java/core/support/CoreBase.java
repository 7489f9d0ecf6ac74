package core.support;

/**
 * Root of the support bases; it has no members, since nothing calls one.
 */
public abstract class CoreBase {
}
