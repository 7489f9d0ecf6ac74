/*
 * An immutable triple of ints with no range or sign checks; CoreSupportTest joins the three with
 * dots and expects 1.7.21 from VersionKt.latestVersion.
 */
package core.support;

/**
 * A version's three parts, as VersionKt.latestVersion gives them.
 */
public final class VersionInfo {
    private final int major;
    private final int minor;
    private final int patch;

    public VersionInfo(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }
}
