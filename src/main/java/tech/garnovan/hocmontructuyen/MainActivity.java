/*
 * Bridges a Flutter app to Android for two native queries: whether GPS is on, and a device
 * identifier. Dart calls arrive on two method channels whose names come from the package name.
 * Each handler either answers at once through the Result or, after a permission prompt or a
 * settings screen, pushes a later value back to Dart with invokeMethod. Permission grants come
 * back through onRequestPermissionsResult, which runs the same query again with a null Result so
 * that its answer goes out as a callback. configureFlutterEngine must run before any of these
 * paths, because it creates both channel fields.
 */
package tech.garnovan.hocmontructuyen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.plugins.firebasemessaging.FirebaseMessagingPlugin;

public class MainActivity extends FlutterActivity {

    MethodChannel permissionChannel;
    MethodChannel readPhoneChannel;
    private String PACKAGE_NAME;
    private String PERMISSION_CHANNEL;
    private String READPHONE_CHANNEL;
    final String mTAG = "MTL";
    /**
     * onActivityResult treats a returning request with this code as the GPS settings screen and
     * reports the current GPS state to Dart.
     */
    public static final int GPS_SETTTING_CODE = 55;

    /**
     * Links location permission results in onRequestPermissionsResult back to checkGPS.
     */
    private static final int LOCATION_PERMISSION_CODE = 46;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new FirebaseMessagingPlugin());
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        // Both channel names are prefixed with the package name, so a package "a.b" gives
        // "a.b/permission" and "a.b/readphone". The Dart side must use the same strings.
        PACKAGE_NAME = getApplicationContext().getPackageName();
        PERMISSION_CHANNEL = PACKAGE_NAME + "/permission";
        READPHONE_CHANNEL = PACKAGE_NAME + "/readphone";

        permissionChannel = new MethodChannel(flutterEngine.getDartExecutor(), PERMISSION_CHANNEL);
        permissionChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                switch (call.method) {
                    case "checkGPS":
                        checkGPS(result);
                        break;
                    default:
                        // Any other method name is answered as not implemented, so the Dart call
                        // fails instead of waiting forever.
                        result.notImplemented();
                }
            }
        });

        readPhoneChannel = new MethodChannel(flutterEngine.getDartExecutor(), READPHONE_CHANNEL);
        readPhoneChannel.setMethodCallHandler(
                (call, result) -> {
                    switch (call.method) {
                        case "getDeviceID":
                            getDeviceID(result);
                            break;
                        default:
                            result.notImplemented();
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The GPS provider is read again on return, whatever resultCode is, and sent as
        // checkGPSCallback. This is the second answer Dart may get after checkGPS has already
        // replied false.
        if (requestCode == GPS_SETTTING_CODE) {
            LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            permissionChannel.invokeMethod("checkGPSCallback", enabled);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the request is checked, which for location is the coarse
        // one. A denial does nothing here, so Dart gets no callback after its earlier false or
        // null reply.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case READ_PHONE_STATE_PERMISSION_CODE:
                    // With a null Result, getDeviceID sends its value through getDeviceIDCallback
                    // instead of replying.
                    getDeviceID(null);
                    break;
                case LOCATION_PERMISSION_CODE:
                    checkGPS(null);
                    break;
            }
        }
    }

    private static final int READ_PHONE_STATE_PERMISSION_CODE = 44;


    @SuppressLint("HardwareIds")
    private void getDeviceID(MethodChannel.Result result) {
        String deviceID = "";

        // Only API levels 26 to 28 read the IMEI, and only when READ_PHONE_STATE is held. Every
        // other level uses ANDROID_ID and needs no permission. While the permission is still
        // missing, deviceID stays "" and the caller gets null now; the real value follows through
        // the callback after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, getString(R.string.title_request_permission_phone_state), READ_PHONE_STATE_PERMISSION_CODE)) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(MainActivity.this);
                int count = subscriptionManager.getActiveSubscriptionInfoCountMax();
                TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // With more than one possible subscription slot, the IMEI of slot 0 is used. A
                // single-slot device uses getDeviceId when it has carrier privileges and
                // getImei(0) otherwise.
                if (count > 1) {
                    deviceID = telMgr.getImei(0);
                } else {
                    if (telMgr.hasCarrierPrivileges()) {
                        // for carrier-privileged apps
                        deviceID = telMgr.getDeviceId();
                    } else {
                        deviceID = telMgr.getImei(0);
                    }
                }
            }
        } else {
            deviceID = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (result != null) {
            // Null and "" both become null in the direct reply, so Dart never receives an empty
            // string this way.
            if (deviceID == null || deviceID.isEmpty()) {
                result.success(null);
            } else {
                result.success(deviceID);
            }
        } else {
            // The callback path passes deviceID unchanged, so it can be "" or null.
            readPhoneChannel.invokeMethod("getDeviceIDCallback", deviceID);
        }
    }

    /**
     * Reports false at once while the permission is pending, and the grant handler calls this
     * again. If GPS is off, Dart gets false now and later a second checkGPSCallback from
     * onActivityResult when the settings screen returns.
     */
    private void checkGPS(MethodChannel.Result result) {
        boolean enabled = false;
        // checkPermission returns false while the permission is missing, so enabled stays false
        // and no GPS lookup happens.
        if (checkPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, getString(R.string.title_request_permission_location), LOCATION_PERMISSION_CODE)) {
            LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!enabled) {
                // When GPS is off, GpsUtils is asked to turn it on. Whatever status its listener
                // reports is forwarded to Dart as checkGPSCallback, separately from the reply
                // below.
                new GpsUtils(MainActivity.this).turnGPSOn(new GpsUtils.onGpsListener() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                        permissionChannel.invokeMethod("checkGPSCallback", isGPSEnable);
                    }
                });
            }
        }
        if (result != null) {
            result.success(enabled);
        } else {
            permissionChannel.invokeMethod("checkGPSCallback", enabled);
        }
    }

    /**
     * Returns true only if the first permission in the array is already granted. Otherwise it
     * starts a request for the whole array and returns false. When a rationale should be shown, a
     * CustomDialogClass holding thongBao appears first, and the request is made only once that
     * dialog is cancelled. The outcome arrives in onRequestPermissionsResult under codeResult.
     */
    private boolean checkPermission(final String[] permissions, String thongBao, int codeResult) {
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permissions[0])) {
                final CustomDialogClass cdc = new CustomDialogClass(MainActivity.this);
                cdc.thongBao = thongBao;
                cdc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdc.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        requestPermissions(permissions, codeResult);
                    }
                });
                cdc.show();
            } else {
                requestPermissions(permissions, codeResult);
            }
            return false;
        } else {
            return true;
        }

    }
}
