/*
 * Signs the player in with Google and reports the outcome to the script side as JSON. init builds
 * one shared sign-in client that asks for email and an ID token. login then launches the sign-in
 * screen with request code 1000 and remembers the script callback name. The host must forward
 * onActivityResult, which turns the result intent into an account and sends id, name and token
 * with err "0", or the ApiException status code and text, through toJs with id 1004. init must run
 * before login, because login uses the client that init creates.
 */
package org.cocos2dx.javascript.SdkItems;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.cocos2dx.javascript.Com.BaseSdk;

public class GoogleLogin extends BaseSdk {
    /**
     * Static, so every instance shares one client; it stays null until googleInit runs.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    private static Gson gson = new GsonBuilder().create();
    /**
     * Set by login and read when the result comes back, so a result that arrives before any login
     * is sent to an empty callback name.
     */
    private String loginCallName = "";

    @Override
    public void init() {
        googleInit();
    }

    void googleInit() {
        showLog("这里开始初始化google登录");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void login(String callBackScript) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        showLog("logingoogleLogin:");
        // The request code 1000 must match the check in onActivityResult, or the result is
        // ignored.
        activity.startActivityForResult(signInIntent, 1000);
        showLog("logingoogleLogin:2");
        loginCallName = callBackScript;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        showLog("onActivityResult-----" + requestCode + "-----");
        // Other request codes are ignored, so results meant for other SDKs pass through untouched.
        if (requestCode == 1000) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed, for example when the user
            // cancels, and its status code becomes the err value.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            showLog("id--------" + account.getId() + "----name----" + account.getDisplayName() + "---photo--" + account.getPhotoUrl());
            HashMap map = new HashMap();
            map.put("id", account.getId());
            map.put("name", account.getDisplayName());
            map.put("token", account.getIdToken());
            // "0" marks success; the failure branch puts the status code here instead.
            map.put("err", "0");
            String json = gson.toJson(map);
            toJs(loginCallName, 1004, json);
        } catch (ApiException e) {
            showLog("signInResult" + e.getStatusCode());
            showLog("错误信息为" + e.toString());

            HashMap map = new HashMap();
            map.put("err", e.getStatusCode() + "");
            map.put("errTipId", e.toString() + "");
            toJs(loginCallName, 1004, gson.toJson(map));
        }
    }
}
