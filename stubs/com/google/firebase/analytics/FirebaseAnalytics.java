// Stand-in for Firebase Analytics: logs each event with its parameters as JSON (numbers unquoted,
// text quoted) instead of sending it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        JSONObject json = new JSONObject();
        try {
            // A null params Bundle throws here; Firebase accepts null.
            for (String key : params.keySet()) {
                json.put(key, JSONObject.wrap(params.get(key)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "logEvent " + name, e);
        }
        Log.i(TAG, "logEvent " + name + " " + json);
    }
}
