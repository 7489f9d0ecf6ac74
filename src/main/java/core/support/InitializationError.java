/*
 * Unchecked exception with only the implicit no-argument constructor and no message.
 */
package core.support;

public class InitializationError extends RuntimeException {
}
