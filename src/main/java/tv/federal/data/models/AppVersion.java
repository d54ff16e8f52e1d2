/*
 * Immutable holder of three version numbers, all set in the constructor; it neither parses nor
 * compares versions itself.
 */
package tv.federal.data.models;

/**
 * A "major.minor.patch" version.
 */
public class AppVersion {

    private final int major;

    private final int minor;

    private final int patch;

    public AppVersion(int major, int minor, int patch) {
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
