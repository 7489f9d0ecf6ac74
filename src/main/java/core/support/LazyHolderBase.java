/*
 * Public abstract subclass of the package-private LazyAbstractBase, adding no members.
 */
package core.support;

public abstract class LazyHolderBase extends LazyAbstractBase {

}
