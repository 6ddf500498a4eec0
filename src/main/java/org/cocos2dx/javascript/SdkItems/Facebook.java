/*
 * Wraps Facebook login, link and photo sharing, and app event logging for the game. init must run
 * first: it initializes the SDK, creates the static CallbackManager and ShareDialog, and registers
 * the login and share callbacks on them. login and share store the JS callback name and start the
 * SDK flow. The activity's result comes back through onActivityResult to callbackManager, which
 * runs the registered callback, and that callback answers JS through toJs with code 1001. setData
 * logs its whole argument as an app event name.
 */
package org.cocos2dx.javascript.SdkItems;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.cocos2dx.javascript.Com.BaseSdk;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook extends BaseSdk {
    /**
     * One name per kind of call, so a second login or share replaces the name before the first
     * one's result arrives, and that result goes to the newer callback.
     */
    private String loginCallName = "";
    private String shareCallName = "";
    /**
     * Static, so every instance shares one manager and dialog, and each init replaces them.
     */
    static CallbackManager callbackManager;
    static ShareDialog fbShareDialog;


    @Override
    public void init() {
        FacebookSdk.sdkInitialize(activity);
        callbackManager = CallbackManager.Factory.create();
        fbShareDialog = new ShareDialog(activity);

        initFBLogin();
        initFBShare();
        showLog("fb 初始化完成");
    }

    @Override
    public void setData(String json) {
        // The whole string is used as the event name; it is not parsed as JSON.
        event(json);
    }


    private void event(String name){
        AppEventsLogger.newLogger(activity).logEvent(name);
    }

    private void initFBLogin(){
        //注册登录的回调函数
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("LOG_TAG", "initFBLogin: " + loginResult.getAccessToken());

                // After login, the profile is fetched first, then a 160x160 picture URL. JS is
                // called with the profile plus "headUrl", which stays empty when the picture URL
                // can't be had, or with "false" when the profile can't.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    Log.d("res", object.toString());
                                    Log.d("res_obj", response.toString());

                                    // The profile id builds the Graph path /<id>/picture for the
                                    // avatar request.
                                    String uid = object.optString("id");

                                    Bundle mParams = new Bundle();
                                    mParams.putBoolean("redirect", false);
                                    mParams.putString("height", "160");
                                    mParams.putString("type", "normal");
                                    mParams.putString("width", "160");
                                    // This request uses the SDK's current access token, not the
                                    // token from loginResult.
                                    GraphRequest meRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + uid + "/picture", mParams,
                                            HttpMethod.GET, new GraphRequest.Callback() {
                                        @Override
                                        public void onCompleted(GraphResponse response) {
                                            JSONObject jo = null;
                                            if(response == null) {
                                                Log.d("facebook failed", "111");
                                            } else if(response.getError() != null) {
                                                Log.d("facebook failed", response.getError().getErrorMessage());
                                            } else if((jo = response.getJSONObject()) == null) {
                                                Log.d("facebook failed", "222");
                                            }
                                            Log.d("fb", "facebook直接返回的头像信息是" + jo);
                                            String avatarUrl = "";

                                            try {
                                                avatarUrl = jo.getJSONObject("data").getString("url");
                                                Log.d("fb", "用户头像获取完毕 avatarUrl:" + avatarUrl);
                                            }catch (Exception e) {
                                                Log.d("facebook failed", e.getStackTrace().toString());
                                            }
                                            Log.d("facebook success", avatarUrl);
                                            try {
                                                // A failed picture request or URL lookup still
                                                // calls JS, with an empty headUrl.
                                                object.put("headUrl", avatarUrl);
                                                Log.d("facebook success", object.toString());
                                                toJs(loginCallName, 1001, object.toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    });
                                    Log.d("fb", "version:" + meRequest.getVersion());
                                    // The picture request is sent only after the profile has
                                    // arrived, because it needs the profile id.
                                    meRequest.executeAsync();
                                } else {
                                    toJs(loginCallName, 1001, "false");
                                }
                            }

                        });

                Bundle parameters = new Bundle();
                // Only these profile fields are requested, and they are the fields JS receives
                // besides headUrl.
                parameters.putString("fields", "id, first_name, last_name, email, gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel answers "cancle" and an error "false", as share does.
                Log.d("LOG_TAG", "initFBLoginonCancel: ");
                toJs(loginCallName, 1001, "cancle");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("LOG_TAG", "initFBLoginonError: " + error);
                toJs(loginCallName, 1001, "false");
            }
        });
    }

    private void initFBShare(){
        //注册分享的回调函数

        fbShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                toJs(shareCallName, 1001, "true");
            }

            @Override
            public void onCancel() {

                toJs(shareCallName, 1001, "cancle");
            }

            @Override
            public void onError(FacebookException error) {
                toJs(shareCallName, 1001, "false");
            }
        });
    }

    /**
     * Without this forward from the activity, callbackManager never sees the login or share
     * result, and none of the registered callbacks fire.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //回调cocos的activity，收集平台返回的参数
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login(String callName) {
        loginCallName = callName;
        // Login starts from Cocos2dxHelper's activity, not from the activity field.
        LoginManager.getInstance().logInWithReadPermissions(Cocos2dxHelper.getActivity(), Arrays.asList("public_profile","email"));
    }

    @Override
    public void share(int type, final String callName, final String params) {
        shareCallName = callName;

        // 1011 shares a link in the share dialog, 1012 sends a link through Messenger, and 1014
        // shares a photo. Other types do nothing. When canShow is false, nothing is shown and JS
        // is not called.
        switch (type) {
            case 1011: //分享链接到facebook
                if (ShareDialog.canShow(ShareLinkContent.class)){
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(params))
                            .build();

                    fbShareDialog.show(content);
                }
                break;

            case 1012: //facebook Messenger
                // The Messenger case checks ShareDialog.canShow for link content before showing
                // MessageDialog.
                if (ShareDialog.canShow(ShareLinkContent.class)){
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(params))
                            .build();

                    MessageDialog.show(Cocos2dxHelper.getActivity(), content);
                }
                break;

            case 1014: //分享图片到facebook
                if (ShareDialog.canShow(SharePhotoContent.class)){
                    // 创建图片对象
                    Bitmap photo = getBitmap(params);
                    // A photo that can't be loaded, such as a missing file or a failed download,
                    // answers "false" at once without opening the dialog.
                    if (photo == null) {
                        toJs(shareCallName, 1001, "false");
                        break;
                    }
                    SharePhoto sharePhoto = new SharePhoto.Builder()
                            .setBitmap(photo)
                            .build();

                    SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                            .addPhoto(sharePhoto)
                            .build();


                    fbShareDialog.show(sharePhotoContent);

                    break;
                }
        }
    }

    /**
     * A path containing "http" anywhere is fetched over the network on the calling thread; any
     * other path is decoded from a file. Null is returned when decoding fails or an exception is
     * caught.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        if(!path.contains("http")){
            bitmap = BitmapFactory.decodeFile(path);
        }else{
            URL url = null;
            try {
                // A malformed URL leaves url null, so openConnection below throws
                // NullPointerException, which the second catch handles, and null is returned.
                url = new URL(path);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            //网络请求，获取图片
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

                is.close();
            } catch (Exception e) {
                //处理异常
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
