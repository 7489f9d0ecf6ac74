/*
 * Package-private singleton; each latestVersion call returns a new VersionInfo built from 1, 7 and
 * 21.
 */
package core.support;

final class VersionKt {
    public static final VersionKt instance = new VersionKt();

    private VersionKt() {}

    public static final VersionInfo latestVersion() {
        return new VersionInfo(1, 7, 21);
    }
}
