/*
 * Checks the Facebook bridge through its activity results: login, link share, Messenger share,
 * photo share and app events. Each call is routed by the name "Facebook" through AppActivity. The
 * dialog's request is taken from the started activities, and the answer is fed back with
 * receiveResult. The bridge then sends cb(1001,...) with 'true', 'cancle', 'false' or a profile
 * JSON.
 */
package org.cocos2dx.javascript.SdkItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * The query string checks that the link is passed on unchanged.
     */
    private static final String LINK = "https://game.example/invite?from=7";
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = TestSupport.start();
    }

    private IntentForResult nextForResult(int requestCode) {
        return TestSupport.nextForResult(activity, requestCode);
    }

    @Test
    public void loginAnswersProfileWithHeadUrlOrCancleOrFalse() throws Exception {
        // CANCELED gives 'cancle', and the other non-OK code gives 'false'.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER}) {
            AppActivity.login("Facebook", "cb");
            shadowOf(activity).receiveResult(nextForResult(LoginManager.REQUEST_CODE).intent, result, null);
        }
        assertEquals(Arrays.asList("cb(1001,'cancle')", "cb(1001,'false')"), TestSupport.scripts());

        AppActivity.login("Facebook", "cb");
        // An OK result carrying a token and user id 1234 leads to a profile whose headUrl holds
        // that id's picture path.
        Intent answer = new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token-1").putExtra(LoginManager.EXTRA_USER_ID, "1234");
        shadowOf(activity).receiveResult(nextForResult(LoginManager.REQUEST_CODE).intent, Activity.RESULT_OK, answer);
        assertTrue(profile(TestSupport.scripts().get(2)).getString("headUrl").contains("/1234/picture?"));

        // Logged out before the picture request: the profile still arrives, without a picture.
        AppActivity.login("Facebook", "cb");
        shadowOf(activity).receiveResult(nextForResult(LoginManager.REQUEST_CODE).intent, Activity.RESULT_OK, answer);
        AccessToken.setCurrentAccessToken(null);
        assertEquals("", profile(TestSupport.scripts().get(3)).getString("headUrl"));
    }

    private static JSONObject profile(String script) throws Exception {
        assertTrue(script, script.startsWith("cb(1001,'") && script.endsWith("')"));
        // Strips the nine characters "cb(1001,'" in front and the two "')" behind, and undoes the
        // doubled backslashes, leaving the JSON.
        JSONObject profile = new JSONObject(script.substring(9, script.length() - 2).replace("\\\\", "\\"));
        assertEquals("1234", profile.getString("id"));
        return profile;
    }

    @Test
    public void shareLinkAnswersTrueCancleOrFalse() {
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER}) {
            // Type 1011 is a link share through ShareDialog; 1012 below goes to Messenger and 1014
            // shares a photo file.
            AppActivity.share("Facebook", 1011, "cb", LINK);
            IntentForResult share = nextForResult(ShareDialog.REQUEST_CODE);
            assertEquals(LINK, share.intent.getDataString());
            shadowOf(activity).receiveResult(share.intent, result, null);
        }
        assertEquals(Arrays.asList("cb(1001,'true')", "cb(1001,'cancle')", "cb(1001,'false')"), TestSupport.scripts());
    }

    @Test
    public void messengerGetsLinkAndPhotoIsReadFromFile() throws Exception {
        AppActivity.share("Facebook", 1012, "cb", LINK);
        Intent messenger = shadowOf(activity).getNextStartedActivity();
        // Messenger is started directly with the link as text, not for a result.
        assertEquals(MessageDialog.MESSENGER_PACKAGE, messenger.getPackage());
        assertEquals(LINK, messenger.getStringExtra(Intent.EXTRA_TEXT));

        File photo = new File(activity.getFilesDir(), "shot.jpg");
        TestSupport.writeJpeg(photo, 12, 6);
        AppActivity.share("Facebook", 1014, "cb", photo.getPath());
        Bitmap shared = nextForResult(ShareDialog.REQUEST_CODE).intent.getParcelableExtra(ShareDialog.EXTRA_PHOTO);
        // A width of 12 shows the photo was decoded from the 12 by 6 file.
        assertEquals(12, shared.getWidth());
    }

    @Test
    public void setDataLogsAppEvent() {
        AppActivity.setData("Facebook", "level_up");
        // The data string is logged as the event name.
        assertTrue(TestSupport.logs(AppEventsLogger.TAG).contains("logEvent level_up\n"));
    }
}
