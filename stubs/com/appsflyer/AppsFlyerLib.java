// Stand-in for AppsFlyer's SDK: there is no attribution server, so setup and events are logged.
// The AppsFlyer uid is an install id made once and kept in the app's preferences.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyerLib";
    private static final String PREFS = "appsflyer-data";
    private static final String UID_KEY = "AF_INSTALLATION";

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The listener is ignored and nothing is started, whereas the real SDK begins attribution and
     * later hands conversion data to the listener.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init devKey=" + devKey);
        return this;
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking uid=" + getAppsFlyerUID(application));
    }

    public void setPreinstallAttribution(String mediaSource, String campaign, String siteId) {
        Log.i(TAG, "preinstall mediaSource=" + mediaSource + " campaign=" + campaign + " siteId=" + siteId);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(UID_KEY, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
            prefs.edit().putString(UID_KEY, uid).apply();
        }
        return uid;
    }
}
