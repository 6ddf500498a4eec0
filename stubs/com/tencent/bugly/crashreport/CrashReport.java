// Stand-in for Bugly's CrashReport: there is no crash-report server, so the setup and the user id
// are logged.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static final String TAG = "CrashReport";

    /**
     * This only logs and needs a non-null strategy; the real Bugly call accepts null and starts
     * crash capture.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        Log.i(TAG, "initCrashReport appId=" + appId + " version=" + strategy.appVersion
                + " channel=" + strategy.appChannel + " uploadProcess=" + strategy.uploadProcess);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static class UserStrategy {
        String appVersion;
        String appChannel;
        boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean isUploadProcess) {
            uploadProcess = isUploadProcess;
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }

        public void setAppVersion(String version) {
            appVersion = version;
        }
    }
}
