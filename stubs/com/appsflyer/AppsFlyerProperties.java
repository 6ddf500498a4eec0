// Stand-in for AppsFlyer's properties: keeps what is set, and logs it.
package com.appsflyer;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {
    private static final AppsFlyerProperties instance = new AppsFlyerProperties();
    private final Map<String, String> properties = new HashMap<>();

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    /**
     * Nothing here reads values back; the real class also has getters.
     */
    public void set(String key, String value) {
        properties.put(key, value);
        Log.i(AppsFlyerLib.TAG, "property " + key + "=" + value);
    }
}
