/*
 * Process-wide static that holds the chosen camera type; it stays NONE until something sets it and
 * is read when the camera screen opens.
 */
package camera;

/**
 * The camera type that the camera screen opens for, picked from the gimbal's name or by hand.
 */
public final class CameraTypeHolder {

    public enum CameraType {
        NONE,
        CM8,
        CAPTURE_5
    }

    public static CameraType cameraType = CameraType.NONE;
}
