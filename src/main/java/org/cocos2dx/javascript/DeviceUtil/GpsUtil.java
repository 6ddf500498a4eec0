/*
 * getCurrentLocation makes at most one callback. A missing permission or an empty provider list
 * goes to onFail, and a cached fix goes straight to onSuccess. Either permission is enough,
 * because the check fails only when both fine and coarse are denied. On the update path nothing is
 * called until a fix arrives, and onFail is not used there.
 */
package org.cocos2dx.javascript.DeviceUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

/**
 * One-shot location: the last known location of an enabled provider, or else one update asked of
 * the first enabled provider. The callback runs on the main thread.
 */
public class GpsUtil {

    public interface LocationCallBack {
        void onSuccess(Location location);

        void onFail(String msg);
    }

    @SuppressLint("MissingPermission")
    public static void getCurrentLocation(Activity activity, final LocationCallBack callBack) {
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callBack.onFail("no location permission");
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // true limits the list to enabled providers. Its order decides both which cached fix wins
        // and which provider gets the update request.
        List<String> providers = locationManager.getProviders(true);
        if (providers.isEmpty()) {
            callBack.onFail("no location provider enabled");
            return;
        }
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                callBack.onSuccess(location);
                return;
            }
        }
        // Reached only when no enabled provider holds a cached fix.
        locationManager.requestSingleUpdate(providers.get(0), new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callBack.onSuccess(location);
            }
        }, Looper.getMainLooper());
    }
}
