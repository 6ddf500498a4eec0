package org.cocos2dx.javascript.SdkItems;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.a;
import com.google.android.gms.auth.api.signin.c;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.g;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.cocos2dx.javascript.Com.BaseSdk;

/**
 * Bridges Google sign-in to the script layer: login() starts the sign-in screen and the result
 * comes back through onActivityResult under request code 1000.
 */
public class GoogleLogin extends BaseSdk {
    private static c mGoogleSignInClient;
    private static Gson gson = new GsonBuilder().create();
    private String loginCallName = "";

    @Override
    public void init() {
        googleInit();
    }

    void googleInit() {
        showLog("这里开始初始化google登录");
        GoogleSignInOptions gso = new GoogleSignInOptions.a(GoogleSignInOptions.f)
                .b()
                .a("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .d();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = a.a(activity, gso);
    }

    @Override
    public void login(String callBackScript) {
        Intent signInIntent = mGoogleSignInClient.a();
        showLog("logingoogleLogin:");
        // Request code 1000 must match the check in onActivityResult, or the result is never
        // handled.
        activity.startActivityForResult(signInIntent, 1000);
        showLog("logingoogleLogin:2");
        // Stored after the intent is launched; the result only arrives later through
        // onActivityResult, so the name is in place by the time handleSignInResult reports.
        loginCallName = callBackScript;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        showLog("onActivityResult-----" + requestCode + "-----");
        if (requestCode == 1000) {
            g<GoogleSignInAccount> task = a.a(intent);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(g<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when sign-in failed or was cancelled, so only the success path
            // reads account fields.
            GoogleSignInAccount account = completedTask.a(ApiException.class);

            showLog("id--------" + account.a() + "----name----" + account.e() + "---photo--" + account.h());
            HashMap map = new HashMap();
            map.put("id", account.a());
            map.put("name", account.e());
            map.put("token", account.b());
            map.put("err", "0");
            String json = gson.toJson(map);
            // Success and failure both report under 1004; the script tells them apart by "err",
            // which is "0" only on success.
            toJs(loginCallName, 1004, json);
        } catch (ApiException e) {
            showLog("signInResult" + e.a());
            showLog("错误信息为" + e.toString());

            HashMap map = new HashMap();
            map.put("err", e.a() + "");
            map.put("errTipId", e.toString() + "");
            toJs(loginCallName, 1004, gson.toJson(map));
        }
    }
}
