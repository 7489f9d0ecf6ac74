/*
 * Final unchecked exception with only the implicit constructor and no message.
 */
package core.support;

public final class UninitializedError extends RuntimeException {

}
