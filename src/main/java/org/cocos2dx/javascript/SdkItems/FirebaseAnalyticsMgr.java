/*
 * Sets up Firebase Analytics, forwards game events to it, and uses the event name "bugly" to
 * configure Bugly crash reporting. init gets the analytics instance, logs app_open and looks for
 * extra "tt" on the launch intent. onNewIntent does the same for later intents, and both pass the
 * value to Device.setFireBaseContent. setData hands JSON to trackCostomEvent, which copies its
 * keys into a Bundle and logs it under eventName. mFirebaseAnalytics is set only in init, so init
 * must come before setData.
 */
package org.cocos2dx.javascript.SdkItems;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import org.cocos2dx.javascript.Com.BaseSdk;
import org.json.JSONObject;

public class FirebaseAnalyticsMgr extends BaseSdk {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Extra key read from the launch intent and from each new intent.
     */
    private String jsonKey = "tt";

    @Override
    public void init() {
        showLog("这里开始激活firebaseAnalytics统计功能");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);
        Bundle bundle = new Bundle();
        bundle.putString("method", "");
        mFirebaseAnalytics.logEvent("app_open", bundle);

        //读取启动参数
        if(activity.getIntent().getExtras() != null){
            Set<String> params = activity.getIntent().getExtras().keySet();
            Iterator<String> iterator = params.iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                if(key.equals(jsonKey)){
                    // toString() lets a non-string extra value through as text.
                    dispose(activity.getIntent().getExtras().get(key).toString());
                }
            }
        }
    }

    @Override
    public void setData(String mess) {
        trackCostomEvent(mess);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // getStringExtra returns null when the extra is absent or not a String, and then nothing
        // is passed on.
        String content = intent.getStringExtra(jsonKey);
        if(content != null){
            dispose(content);
        }
    }
    public void dispose(String param){
        if(param != null){
            Device.setFireBaseContent(param);
        }
    }
    public void trackCostomEvent(String mess){
        Bundle params = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(mess);
            Iterator<String> ite = jsonObject.keys();
            // eventName is read before the loop, so a message without it throws. The catch then
            // swallows the exception, and nothing is logged.
            String eventName = jsonObject.getString("eventName");
            while (ite.hasNext()) {
                String key = ite.next();
                // Only "value" is stored as a double. Every other key, eventName included, is
                // stored as text: {"eventName":"buy","value":9.5,"item":3} gives value 9.5 and
                // item "3".
                if(key.equals("value")){
                    params.putDouble(key, jsonObject.getDouble(key));
                }else{
                    params.putString(key, jsonObject.getString(key));
                }
            }

            // A bugly message is not sent to Firebase, and it must carry uid, version, channel and
            // buglyId, or getString throws.
            if(eventName.equals("bugly")){
                String uid = jsonObject.getString("uid");
                String version = jsonObject.getString("version");
                String channel = jsonObject.getString("channel");
                String buglyId = jsonObject.getString("buglyId");
                //bugly
                if(!buglyId.isEmpty()){
                    initBugly(version, channel, uid, buglyId);
                }

                if(!uid.isEmpty()){
                    CrashReport.setUserId(uid);
                }
                showLog("bugly设置玩家的ID:" + uid);
                showLog("FirebaseFireBaseUtil trackCostomEvent -> eventName: " + eventName + ", json_data: " + mess);
            }else{
                mFirebaseAnalytics.logEvent(eventName, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBugly(String version, String channel, String uid, String buglyId) {
        showLog("获取到指定的配置信息:version : " + version + ", channel : " + channel + ", uid : " + uid);
        Context context = activity.getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Reports upload only from the main process, whose name equals the package name. A name
        // that can't be read counts as the main process.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 设置渠道
        strategy.setAppChannel(channel);
        // 设置版本号。
        strategy.setAppVersion(version);
        CrashReport.initCrashReport(context, buglyId, false, strategy);
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline and returns null on any failure. trim removes
     * every char up to U+0020, so it also strips the NUL that ends the cmdline argument, letting
     * the name compare equal to the package name.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
