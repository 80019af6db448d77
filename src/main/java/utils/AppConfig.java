/*
 * Reads the CHANNEL meta-data from the app's manifest to tell the build variants apart.
 */
package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The build's channel, from the manifest's CHANNEL meta-data: "google" for the overseas build,
 * anything else for the domestic one.
 */
public final class AppConfig {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the manifest has no meta-data block or no CHANNEL key; isDomestic
            // then answers true, since only the exact overseas value counts as overseas.
            return info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isDomestic(Context context) {
        return !"google".equals(getChannel(context));
    }
}
