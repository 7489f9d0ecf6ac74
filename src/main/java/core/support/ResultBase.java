/*
 * Abstract class extending ValueBase that declares no members of its own.
 */
package core.support;

public abstract class ResultBase extends ValueBase {

}
