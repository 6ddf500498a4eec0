// Stand-in for the Cocos2d-x engine's JavaScript bridge: there is no script engine, so each script
// it is given is logged, and a run shows what the game would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJsBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
