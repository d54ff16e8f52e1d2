/*
 * Feature switch that always reports disabled; reset does nothing.
 */
package flags;

public class Flags {
    public static boolean isEnabled() {
        return false;
    }

    public static void reset() {
    }
}
