/*
 * Helpers that the tests share. They launch AppActivity with external storage reported as mounted,
 * drain the main looper, and read Robolectric's captured log by tag. The scripts given to the
 * engine are the log messages under Cocos2dxJavascriptJavaBridge.TAG, so every reader first idles
 * the looper to let posted callbacks log theirs.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.junit.Assert;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the game's activity as the host does and reads what the scripts were sent. */
public final class TestSupport {
    private TestSupport() {
    }

    public static AppActivity start() {
        return launch().get();
    }

    public static ActivityController<AppActivity> launch() {
        // Set before setup, so any storage check the activity makes while it is created sees
        // mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Runs the work posted during creation before the test goes on, so results of start-up
        // calls are already delivered.
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts that the engine was given to evaluate, in order. */
    public static List<String> scripts() {
        // Nothing here clears the log, so within one test the list also holds scripts from earlier
        // starts, in order.
        idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    public static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Each message ends in a newline, so a test can match a whole line by searching for
            // "…\n".
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** The next activity started for a result, which must carry requestCode. */
    public static IntentForResult nextForResult(Activity activity, int requestCode) {
        // Robolectric removes the intent it returns here, so a second call gives the next one
        // started.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Assert.assertEquals(requestCode, started.requestCode);
        return started;
    }

    public static void writeJpeg(File file, int width, int height) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap of the given size, compressed as JPEG at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
