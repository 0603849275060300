/*
 * Tells the listener GPS is on when the GPS provider is enabled; otherwise it opens the location
 * settings screen for a result and does not call the listener, so the listener only ever receives
 * true here.
 */
package tech.garnovan.hocmontructuyen;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class GpsUtils {

    private final Activity activity;

    public GpsUtils(Activity activity) {
        this.activity = activity;
    }

    public void turnGPSOn(onGpsListener onGpsListener) {
        if (activity.getSystemService(LocationManager.class).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            onGpsListener.gpsStatus(true);
        } else {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), MainActivity.GPS_SETTTING_CODE);
        }
    }

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}
