/*
 * Tests the tracking integrations through the script entry point by reading the log lines that the
 * stubbed libraries write under their own tags. AppsFlyer init and events are sent as "AppFlayer"
 * data, and Firebase Analytics events and Bugly setup are sent as "FirebaseAnalyticsMgr" data. The
 * tests also check the "tt" extra of the launch and new intents. Finally, they check how the
 * messaging service handles a new token and an incoming message.
 */
package org.cocos2dx.javascript.SdkItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void appsFlyerInitAndEvents() {
        AppActivity activity = TestSupport.start();
        // The init data is a comma-separated list whose first two parts appear in the log as the
        // channel property and the dev key.
        AppActivity.setData("AppFlayer", "{\"type\":\"init\",\"data\":\"channel1,devkey1,true\"}");
        // A Registration event is logged as af_complete_registration, with regType renamed to
        // af_registration_method and the other fields passed through by name.
        AppActivity.setData("AppFlayer", "{\"type\":\"event\",\"data\":{\"eventName\":\"Registration\","
                + "\"regType\":\"phone\",\"bt_user_register_id\":\"r-5\",\"bt_user_id\":\"u-5\"}}");
        // An event with no fields besides its name is logged with a null value map, hence
        // "boss_killed null".
        AppActivity.setData("AppFlayer", "{\"type\":\"event\",\"data\":{\"eventName\":\"boss_killed\"}}");

        String log = TestSupport.logs(AppsFlyerLib.TAG);
        assertTrue(log, log.contains("property channel=channel1\n"));
        assertTrue(log, log.contains("preinstall mediaSource=appshot_int"));
        assertTrue(log, log.contains("init devKey=devkey1\n"));
        assertTrue(log, log.contains("trackEvent af_complete_registration {"));
        assertTrue(log, log.contains("af_registration_method=phone"));
        assertTrue(log, log.contains("bt_user_register_id=r-5"));
        assertTrue(log, log.contains("trackEvent boss_killed null\n"));
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        // Tracking starts with the UID that the library gives for this activity, and the device's
        // GAID value ends with "_1_" plus that same UID.
        assertTrue(log, log.contains("startTracking uid=" + uid));
        assertTrue(Device.getGaid().endsWith("_1_" + uid));
    }

    @Test
    public void firebaseEventsBuglyAndLaunchExtra() throws Exception {
        ActivityController<AppActivity> controller =
                Robolectric.buildActivity(AppActivity.class, new Intent().putExtra("tt", "from-launch")).setup();
        assertEquals("from-launch", Device.getFireBaseContent());
        controller.newIntent(new Intent().putExtra("tt", "from-new-intent"));
        assertEquals("from-new-intent", Device.getFireBaseContent());

        AppActivity.setData("FirebaseAnalyticsMgr", "{\"eventName\":\"level_up\",\"value\":\"3\",\"stage\":\"a\"}");
        String log = TestSupport.logs(FirebaseAnalytics.TAG);
        // "logEvent level_up " is 18 characters long, so the rest of that log line is the
        // parameter JSON.
        String event = log.substring(log.indexOf("logEvent level_up ") + 18).split("\n")[0];
        JSONObject params = new JSONObject(event);
        // The value arrives as the string "3" but is logged as the number 3.0, while "stage" stays
        // a string.
        assertTrue(params.get("value") instanceof Number);
        assertEquals(3.0, params.getDouble("value"), 0);
        assertEquals("a", params.get("stage"));

        // The event name "bugly" sets up crash reporting with the given id, version, channel and
        // user instead of being logged as an analytics event, as the final assertion checks.
        AppActivity.setData("FirebaseAnalyticsMgr",
                "{\"eventName\":\"bugly\",\"uid\":\"u-7\",\"version\":\"1.2\",\"channel\":\"ch\",\"buglyId\":\"b-1\"}");
        String crash = TestSupport.logs(CrashReport.TAG);
        assertTrue(crash, crash.contains("initCrashReport appId=b-1 version=1.2 channel=ch uploadProcess=true\n"));
        assertTrue(crash, crash.contains("setUserId u-7\n"));
        assertFalse(TestSupport.logs(FirebaseAnalytics.TAG).contains("logEvent bugly"));
    }

    @Test
    public void messagingServiceTakesTokenAndLogsMessage() {
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "push-token-9");
        // A start command carrying the new-token action and a "token" extra stores that token
        // where Device reads it.
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 1);
        assertEquals("push-token-9", Device.getFireBaseToken());

        // A message with a sender, a notification body and one data field, which the service logs
        // line by line.
        Intent message = new Intent().putExtra(RemoteMessage.EXTRA_FROM, "sender-1")
                .putExtra(RemoteMessage.EXTRA_NOTIFICATION_BODY, "You won").putExtra("room", "7");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);
        String log = TestSupport.logs("MyFirebaseMsgService");
        assertTrue(log, log.contains("From: sender-1\n"));
        assertTrue(log, log.contains("Message data payload: {room=7}\n"));
        assertTrue(log, log.contains("Message Notification Body: You won\n"));
    }
}
