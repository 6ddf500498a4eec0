/*
 * Connects the game's scripts to native SDK objects. onCreate publishes the activity through
 * BaseSdk.activity, builds six SDK objects, registers each under its class's simple name and calls
 * init on it, then reads the notch parameters and asks for location permission. Activity results,
 * permission answers and new intents then go to every registered SDK in registration order. The
 * static entry points look an SDK up by name and post the call to the UI thread, so they depend on
 * onCreate having run first.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.javascript.Com.BaseSdk;
import org.cocos2dx.javascript.SdkItems.AppFlayer;
import org.cocos2dx.javascript.SdkItems.Device;
import org.cocos2dx.javascript.SdkItems.Facebook;
import org.cocos2dx.javascript.SdkItems.FirebaseAnalyticsMgr;
import org.cocos2dx.javascript.SdkItems.GoogleLogin;
import org.cocos2dx.javascript.SdkItems.GooglePay;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It creates and starts the SDK bridges, hands them the activity's results,
 * and gives scripts static entry points that name an SDK by its class's simple name.
 */
public class AppActivity extends Cocos2dxActivity {
    // Device treats any permission answer other than 3001 (camera) and 3005 (gallery) as location.
    private static final int LOCATION_PERMISSION_CODE = 3000;

    /**
     * Keyed by getSimpleName, so scripts pass names such as "Device" or "Facebook". LinkedHashMap
     * keeps creation order, which is the order the callbacks below fan out in. The map is static
     * so the static entry points can reach it.
     */
    private static final Map<String, BaseSdk> sdks = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any SDK is built, so the field is already in place when each init runs.
        BaseSdk.activity = this;
        // Emptied so that a recreated activity's map holds only the SDKs built here.
        sdks.clear();
        // Kept in its own variable because getNotchParams is called on it after the loop.
        Device device = new Device();
        BaseSdk[] created = {device, new AppFlayer(), new Facebook(), new FirebaseAnalyticsMgr(),
                new GoogleLogin(), new GooglePay()};
        // Registration and init follow array order, so Device is initialised before the others.
        for (BaseSdk sdk : created) {
            sdks.put(sdk.getClass().getSimpleName(), sdk);
            sdk.init();
        }
        // Runs only after every SDK has been initialised.
        device.getNotchParams();
        // The answer comes back through onRequestPermissionsResult below and goes to every SDK,
        // not only Device.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees the result first, then each SDK; every SDK receives every request
        // code and has to ignore codes it did not ask for.
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseSdk sdk : sdks.values()) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (BaseSdk sdk : sdks.values()) {
            sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (BaseSdk sdk : sdks.values()) {
            sdk.onNewIntent(intent);
        }
    }

    public static void login(final String sdk, final String callName) {
        // The call is posted and returns before the SDK runs. The name must match a simple class
        // name exactly: sdks.get gives null for an unknown name, and the lambda then throws a
        // NullPointerException on the UI thread.
        BaseSdk.activity.runOnUiThread(() -> sdks.get(sdk).login(callName));
    }

    public static void pay(final String sdk, final String json) {
        BaseSdk.activity.runOnUiThread(() -> sdks.get(sdk).pay(json));
    }

    public static void share(final String sdk, final int type, final String a, final String b) {
        // a and b land in BaseSdk.share's second and third parameters; for Device the shared text
        // travels as b.
        BaseSdk.activity.runOnUiThread(() -> sdks.get(sdk).share(type, a, b));
    }

    public static void setData(final String sdk, final String data) {
        BaseSdk.activity.runOnUiThread(() -> sdks.get(sdk).setData(data));
    }

    public static void removeData(final String sdk, final String id) {
        BaseSdk.activity.runOnUiThread(() -> sdks.get(sdk).removeData(id));
    }
}
