/*
 * Three plain enum constants with no fields or methods of their own.
 */
package core.support;

public enum LazyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE
}
