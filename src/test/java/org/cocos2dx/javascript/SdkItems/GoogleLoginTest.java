/*
 * Tests the Google sign-in path by starting the activity, asking the script entry point to log in
 * with the callback name "cb", and answering the sign-in screen started for result with request
 * code 1000. A helper checks that the single script handed to the engine has the form cb(1004,'…')
 * and parses its quoted JSON. The first test returns an account and expects err "0" with its id,
 * name and token. The second cancels and expects a status code instead.
 */
package org.cocos2dx.javascript.SdkItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

    /** Logs in through the script entry point, answers the sign-in screen, and returns the 1004 answer. */
    private static JSONObject loginAnswered(int resultCode, Intent answer) throws Exception {
        AppActivity activity = TestSupport.start();
        AppActivity.login("GoogleLogin", "cb");
        // Takes the next activity started for a result, so it must be the sign-in screen with
        // request code 1000.
        IntentForResult signIn = TestSupport.nextForResult(activity, 1000);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        shadowOf(activity).receiveResult(signIn.intent, resultCode, answer);

        String script = TestSupport.scripts().get(0);
        assertTrue(script, script.startsWith("cb(1004,'") && script.endsWith("')"));
        // "cb(1004,'" is 9 characters and "')" is 2, so the substring is the JSON between the
        // quotes; for example, cb(1004,'{"err":"0"}') gives {"err":"0"}.
        return new JSONObject(script.substring(9, script.length() - 2));
    }

    @Test
    public void accountGivesIdNameAndToken() throws Exception {
        // The account carries the id "g-1", the token "id-token-1" and the name "Ann", as the
        // assertions below read them back.
        Intent answer = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("g-1", "id-token-1", "Ann", null));
        JSONObject json = loginAnswered(Activity.RESULT_OK, answer);
        assertEquals("0", json.getString("err"));
        assertEquals("g-1", json.getString("id"));
        assertEquals("Ann", json.getString("name"));
        assertEquals("id-token-1", json.getString("token"));
    }

    @Test
    public void noAccountGivesStatusCode() throws Exception {
        // A canceled result with no data carries no account, so the answer reports the status code
        // 12501 as err and also within errTipId.
        JSONObject json = loginAnswered(Activity.RESULT_CANCELED, null);
        assertEquals("12501", json.getString("err"));
        assertTrue(json.getString("errTipId").contains("12501"));
    }
}
