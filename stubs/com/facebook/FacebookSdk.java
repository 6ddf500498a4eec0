// Stand-in for the Facebook SDK's FacebookSdk: setup, with no Facebook services behind it.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    /**
     * Only logs; the real call also reads the app id and sets up the SDK.
     */
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
