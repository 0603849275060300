/*
 * Runs MainActivity under Robolectric on in-memory Flutter stubs, playing Dart through the
 * permission and readphone channels and playing the user through shadowed permissions, GPS,
 * settings and SIM state. Each call answers at once; answers sent later, after a permission or
 * activity result, pile up in dart.toDart as "method=arguments". JUnit builds a new instance per
 * test, so each test starts with a fresh activity and an empty toDart.
 */
package tech.garnovan.hocmontructuyen;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.firebasemessaging.FirebaseMessagingPlugin;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Coarse then fine, because assertAsked compares arrays element by element and this order must
     * match the request.
     */
    static final String[] LOCATION = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
    private static final String IMEI = "356938035643809";

    /**
     * setup() runs create, start and resume, so the stub has already called
     * configureFlutterEngine.
     */
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
    final ShadowActivity shadowActivity = shadowOf(activity);

    /**
     * Gives the handler's success value, or NOT_IMPLEMENTED, or null if the handler answered
     * neither way before returning.
     */
    Object call(String channel, String method) {
        return dart.call("tech.garnovan.hocmontructuyen/" + channel, method);
    }

    void gps(boolean enabled) {
        // gps is the value of LocationManager.GPS_PROVIDER; this sets the Robolectric flag that
        // isProviderEnabled reads.
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled("gps", enabled);
    }

    /**
     * Grants at the application shadow first, so later permission checks pass, then delivers a
     * result in which 0 is PERMISSION_GRANTED.
     */
    void grant(int requestCode, String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(requestCode, permissions, new int[]{0});
    }

    private void assertAsked(int requestCode, String... permissions) {
        assertArrayEquals(permissions, shadowActivity.getLastRequestedPermission().requestedPermissions);
        assertEquals(requestCode, shadowActivity.getLastRequestedPermission().requestCode);
    }

    @Test
    public void startRegistersPluginAndChannelsRefuseUnknownMethods() {
        assertTrue(activity.getFlutterEngine().getPlugins().has(FirebaseMessagingPlugin.class));
        assertEquals(DartExecutor.NOT_IMPLEMENTED, call("permission", "getDeviceID"));
        assertEquals(DartExecutor.NOT_IMPLEMENTED, call("readphone", "checkGPS"));
    }

    @Test
    public void checkGpsOpensSettingsWhenOffAndReportsOnReturn() {
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        gps(false);
        // With permission held and GPS off, the call answers false now and the settings screen
        // opens.
        assertEquals(false, call("permission", "checkGPS"));
        ShadowActivity.IntentForResult settings = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        gps(true);
        // Result code 0 is RESULT_CANCELED, which is what leaving the settings screen gives; true
        // is still expected because GPS is now on.
        shadowActivity.receiveResult(settings.intent, 0, null);
        assertEquals(List.of("checkGPSCallback=true"), dart.toDart);
    }

    @Test
    public void checkGpsAsksForLocationAndReportsOnlyOnGrant() {
        assertEquals(false, call("permission", "checkGPS"));
        assertAsked(46, LOCATION);
        // -1 is PERMISSION_DENIED for both; a refusal must send nothing to Dart.
        activity.onRequestPermissionsResult(46, LOCATION, new int[]{-1, -1});
        assertEquals(List.of(), dart.toDart);
        grant(46, LOCATION);
        assertEquals(List.of("checkGPSCallback=true"), dart.toDart);
    }

    @Test
    public void rationaleDialogShowsMessageAndAsksWhenCancelled() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true);
        call("permission", "checkGPS");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.title_request_permission_location),
                ((TextView) dialog.findViewById(R.id.txt_thong_bao)).getText().toString());
        // Nothing is requested while the dialog is showing.
        assertNull(shadowActivity.getLastRequestedPermission());
        dialog.findViewById(R.id.btn_dong_y).performClick();
        // Dialog.cancel delivers its cancel callback through a posted message, so the main looper
        // must run first.
        ShadowLooper.idleMainLooper();
        assertAsked(46, LOCATION);
    }

    @Test
    public void deviceIdIsAndroidIdOrNullWhenEmpty() {
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "9774d56d682e549c");
        assertEquals("9774d56d682e549c", call("readphone", "getDeviceID"));
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "");
        assertNull(call("readphone", "getDeviceID"));
    }

    @Test
    public void deviceIdOnApi28AsksForPhoneStateThenFollowsSlotsAndCarrierPrivileges() {
        // Forces the API 28 path, where READ_PHONE_STATE is needed first.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        ShadowTelephonyManager telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        telephony.setImei(0, IMEI);
        telephony.setDeviceId("A0000015D1E4F2");
        // Answers null now and asks under 44; the slot-0 IMEI arrives by callback once the
        // permission is granted.
        assertNull(call("readphone", "getDeviceID"));
        assertAsked(44, READ_PHONE_STATE);
        grant(44, READ_PHONE_STATE);
        assertEquals(List.of("getDeviceIDCallback=" + IMEI), dart.toDart);

        telephony.setHasCarrierPrivileges(true);
        SubscriptionInfoBuilder slot = SubscriptionInfoBuilder.newBuilder();
        ShadowSubscriptionManager slots = shadowOf(activity.getSystemService(SubscriptionManager.class));
        // With carrier privileges, one active subscription gives the device ID set above, and two
        // give the IMEI again.
        slots.setActiveSubscriptionInfos(slot.buildSubscriptionInfo());
        assertEquals("A0000015D1E4F2", call("readphone", "getDeviceID"));
        slots.setActiveSubscriptionInfos(slot.buildSubscriptionInfo(), slot.setId(2).buildSubscriptionInfo());
        assertEquals(IMEI, call("readphone", "getDeviceID"));
    }
}
