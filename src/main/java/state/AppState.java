/*
 * Process-wide mutable flag for app state, false at start.
 */
package state;

public final class AppState {
    /** Set once the camera screen has been opened for a connected gimbal. */
    public static boolean cameraEntered = false;
}
