/*
 * Final unchecked exception whose only constructor takes the message text.
 */
package core.support;

public final class InternalRuntimeError extends RuntimeException {

    public InternalRuntimeError(String s) {
        super(s);
    }
}
