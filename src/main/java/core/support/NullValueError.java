/*
 * A NullPointerException subclass whose constructor passes the given name as the message.
 */
package core.support;

public class NullValueError extends NullPointerException {

    public NullValueError(String name) {
        super(name);
    }
}
