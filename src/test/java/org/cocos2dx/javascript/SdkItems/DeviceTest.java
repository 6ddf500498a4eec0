/*
 * Checks Device's static helpers after a Robolectric start: the id hashes, the advertising id,
 * answers to location request code 3000, the clipboard, file saves and reads, assets, package
 * info, orientation, vibration and notch handling. Work that finishes asynchronously is polled for
 * with TestSupport.idle and short sleeps. Scripts are read back through TestSupport.scripts and
 * log lines through TestSupport.logs.
 */
package org.cocos2dx.javascript.SdkItems;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Parcel;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Com.BaseSdk;
import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * GpsUtil accepts either location permission, so the fine permission alone stands for a full
     * grant.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

    private static String md5(String text) throws Exception {
        // Hashes the default-charset bytes and prints the digest as a positive BigInteger in 32
        // hex digits, keeping leading zeros.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void idsAreMd5OfUuidAndAndroidId() throws Exception {
        // The expected hashes below hold only if Device reads this value as the android id.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "android-id-1");
        TestSupport.start();
        String uuid = new Device().getUUID();

        // imeiNew is the MD5 of the uuid followed by the android id. imei is characters 8 to 23 of
        // the MD5 of the uuid alone, which are the middle 16 hex digits.
        assertEquals(md5(uuid + "android-id-1"), Device.getImeiNew());
        assertEquals(md5(uuid).substring(8, 24), Device.getImei());
    }

    @Test
    public void gaidIsAdvertisingIdFromPlayServicesThenAppsFlyerUid() throws Exception {
        // Checks the interface token AdvertisingIdClient writes, then echoes the transaction code
        // in the reply, so transaction 1 yields "ad-id-1".
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                reply.writeString("ad-id-" + code);
                return true;
            }
        };
        Intent bind = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // Sends the bind intent that AdvertisingIdClient builds to this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.google.android.gms", "AdIdService"), service);
        TestSupport.start();
        // The test expects gaid to become the advertising id followed by "_1_" and at least one
        // more character.
        AppActivity.setData("AppFlayer", "{\"type\":\"init\",\"data\":\"channel1,devkey1,false\"}");

        // Up to 500 rounds of idling the main looper and sleeping 10 ms. The service connection is
        // delivered on the main looper while the id is read on another thread.
        for (int i = 0; i < 500 && !Device.getGaid().startsWith("ad-id-1_1_"); i++) {
            TestSupport.idle();
            Thread.sleep(10);
        }
        assertTrue(Device.getGaid(), Device.getGaid().matches("ad-id-1_1_.+"));
    }

    @Test
    public void grantedLocationReachesScriptAndDeniedOnlyLogs() {
        AppActivity activity = TestSupport.start();
        // Without the permission, GpsUtil fails at once; Device only logs the message and sends no
        // script.
        activity.onRequestPermissionsResult(3000, LOCATION, GRANTED);
        assertTrue(TestSupport.logs(BaseSdk.TAG).contains("no location permission"));
        assertTrue(TestSupport.scripts().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(77.5);
        location.setLatitude(12.25);
        // GPS is enabled and holds a cached fix, so the answer comes back immediately.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        activity.onRequestPermissionsResult(3000, LOCATION, GRANTED);

        // Code 1000, with longitude first and latitude second, joined by a comma.
        assertEquals(Collections.singletonList("xframe.isolate.localInfoCallBack(1000,'77.5,12.25')"), TestSupport.scripts());
        assertEquals("77.5,12.25", Device.getlocalInfo());
        // ToSetLocal opens the system location settings screen.
        Device.ToSetLocal();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void locationFailsWithNoProviderAndElseWaitsForOneUpdate() {
        AppActivity activity = TestSupport.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With every provider disabled, getProviders(true) is empty and onFail reports that.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, false);
        }
        activity.onRequestPermissionsResult(3000, LOCATION, GRANTED);
        assertTrue(TestSupport.logs(BaseSdk.TAG).contains("no location provider enabled"));

        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // NETWORK is now the only enabled provider and has no cached fix, so GpsUtil asks it for
        // one update and no script is sent yet.
        activity.onRequestPermissionsResult(3000, LOCATION, GRANTED);
        assertTrue(TestSupport.scripts().isEmpty());
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(-3.5);
        location.setLatitude(40.0);
        // Delivering this fix answers the pending single update.
        shadowOf(manager).simulateLocation(location);
        assertEquals(Collections.singletonList("xframe.isolate.localInfoCallBack(1000,'-3.5,40.0')"), TestSupport.scripts());
    }

    @Test
    public void clipboardGivesBackCopiedTextOrEmpty() {
        TestSupport.start();
        // An empty string, not null, when nothing has been copied.
        assertEquals("", Device.getClipboardContent());
        Device.JavaCopy("invite-code-42");
        assertEquals("invite-code-42", Device.getClipboardContent());
    }

    @Test
    public void filesAreSavedReadAndAssetsRead() {
        AppActivity activity = TestSupport.start();
        assertEquals("", Device.readJsonFile("cfg", "a.json"));
        // append false overwrites and append true adds to the end, so these two saves build
        // {"a":1}; a missing file reads as "".
        Device.saveFile("{\"a\":", "cfg", "a.json", false);
        Device.saveFile("1}", "cfg", "a.json", true);
        assertEquals("{\"a\":1}", Device.readJsonFile("cfg", "a.json"));
        Device.saveFile("{}", "cfg", "a.json", false);
        assertEquals("{}", Device.readJsonFile("cfg", "a.json"));
        // getFileDir gives the external cache directory.
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), Device.getFileDir());

        // Asset text comes back whole, including the trailing newline; a missing asset gives null.
        assertEquals("{\"name\":\"sample\",\"level\":3}\n", Device.getAssetsJsonData("sample.json"));
        assertNull(Device.getAssetsJsonData("missing.json"));
    }

    @Test
    public void appInfoComesFromManifestAndPackageManager() {
        AppActivity activity = TestSupport.start();
        // The version code declared by the test build.
        assertEquals(1, Device.getVersionCode());
        assertTrue(Device.isPackageExisted(activity.getPackageName()));
        assertFalse(Device.isPackageExisted("com.example.not.installed"));
    }

    @Test
    public void screenOrientationVibrationAndNotch() throws Exception {
        AppActivity activity = TestSupport.start();
        // Upper-case V selects sensor portrait and lower-case v sensor landscape; only the
        // letter's case differs.
        Device.setOrientation("V");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        Device.setOrientation("v");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        Device.vibrate();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A 100 ms delay then 300 ms of vibration, with repeat -1, so the pattern plays once.
        assertArrayEquals(new long[]{100, 300}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());

        View decor = activity.getWindow().getDecorView();
        // Startup leaves the fullscreen flag set and the cutout mode at NEVER, and the test
        // expects all four insets to be zero.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        JSONObject insets = new JSONObject(Device.getSafeInsetRect());
        for (String key : new String[]{"top", "bottom", "left", "right"}) {
            assertEquals(0, insets.getInt(key));
        }
    }
}
