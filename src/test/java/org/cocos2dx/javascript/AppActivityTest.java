/*
 * Starts the activity under Robolectric and checks what startup leaves behind: the activity is
 * published to BaseSdk and Cocos2dxHelper, the ids have the right shape, each SDK writes its log
 * line, and location is requested with code 3000. A static share call addressed to "Device" must
 * then end in a chooser that wraps a send intent carrying the text.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cocos2dx.javascript.Com.BaseSdk;
import org.cocos2dx.javascript.SdkItems.Device;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startInitialisesEverySdkAndRoutesScriptCalls() {
        AppActivity activity = TestSupport.start();

        assertSame(activity, BaseSdk.activity);
        assertSame(activity, Cocos2dxHelper.getActivity());
        // Sixteen and thirty-two lowercase hex characters; DeviceTest derives both values from
        // MD5.
        assertTrue(Device.getImei().matches("[0-9a-f]{16}"));
        assertTrue(Device.getImeiNew().matches("[0-9a-f]{32}"));
        assertTrue(TestSupport.logs("FacebookSdk").contains("sdkInitialize"));
        assertTrue(TestSupport.logs("FirebaseAnalytics").contains("logEvent app_open"));
        // The exact log line the test expects GooglePay to write during startup.
        assertTrue(TestSupport.logs(BaseSdk.TAG).contains("谷歌支付链接成功"));
        assertEquals(3000, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Type 0 with an empty third argument; the text is passed as the fourth argument.
        AppActivity.share("Device", 0, "", "hello");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
