package tech.garnovan.hocmontructuyen;

import android.provider.Settings;

import org.junit.Test;

/** The start: Android starts MainActivity; this plays the Dart side and the user, and prints. */
public class Start extends MainActivityTest {
    @Test
    public void run() {
        // With GPS off, granting location below opens the settings screen that is answered later.
        gps(false);
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "9774d56d682e549c");
        System.out.println("getDeviceID: " + call("readphone", "getDeviceID"));
        System.out.println("checkGPS: " + call("permission", "checkGPS"));
        grant(46, LOCATION); // the user allows
        gps(true); // in the settings screen that opened
        // Coming back from settings with GPS on sends checkGPSCallback=true.
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, 0, null);
        System.out.println("openMap: " + call("permission", "openMap"));
        System.out.println("sent to Dart: " + dart.toDart);
    }
}
