package org.cocos2dx.javascript.Com;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Base of every SDK bridge. AppActivity sets activity and hands each SDK the script calls and the
 * activity's results; an SDK overrides only what it handles. toJs answers a script on the GL thread.
 */
public class BaseSdk {
    /**
     * Set by AppActivity.onCreate and null until then.
     */
    public static Activity activity;
    public static final String TAG = "BaseSdk";

    public static void showLog(String msg) {
        Log.d(TAG, msg);
    }

    public void init() {
    }

    public void setData(String data) {
    }

    public void login(String callName) {
    }

    public void pay(String json) {
    }

    public void share(int type, String callName, String params) {
    }

    public void removeData(String id) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Intent intent) {
    }

    /** Evaluates callName(code,'data') on the GL thread. */
    public void toJs(String callName, int code, String data) {
        // code goes in unquoted, as a number.
        evalOnGLThread(callName + "(" + code + "," + quote(data) + ")");
    }

    /** Evaluates callName(code,'data','data2') on the GL thread. */
    public void toJs(String callName, int code, String data, String data2) {
        evalOnGLThread(callName + "(" + code + "," + quote(data) + "," + quote(data2) + ")");
    }

    // Backslashes first, then single quotes, as Device.toImageJs escapes a single-quoted JS string.
    private static String quote(String value) {
        // Escaping quotes first would have their added backslash doubled, ending the string early.
        // For example, it's C:\games becomes 'it\'s C:\\games'. A null value becomes the text
        // 'null'.
        String safe = value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
        return "'" + safe + "'";
    }

    private static void evalOnGLThread(final String js) {
        // Logged on the calling thread, before the script is queued.
        showLog("toJs " + js);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }
}
