/*
 * Holds the app's debug switch as a mutable static that starts off.
 */
package config;

public final class DebugConfig {
    /** Debug builds show the tail of each device address in the device list. */
    public static boolean isDebug = false;
}
