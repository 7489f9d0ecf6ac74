/*
 * Package-private abstract class that adds nothing to CoreBase and is extended by LazyHolderBase.
 */
package core.support;

abstract class LazyAbstractBase extends CoreBase {

}
