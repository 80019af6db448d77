/*
 * Sends the user to the system location settings when the location service is off.
 */
package camera;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public final class LocationPermission {

    /**
     * LE scans find nothing while the phone's location service is off, so that case opens the
     * system location settings.
     */
    public static void check(Activity activity) {
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        // This checks only the service switch, not the app's location permission, which
        // HomeActivity requests separately.
        if (!locationManager.isLocationEnabled()) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
