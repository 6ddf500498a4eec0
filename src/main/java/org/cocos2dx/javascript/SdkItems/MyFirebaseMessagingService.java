/*
 * Receives Firebase Cloud Messaging callbacks: it logs the sender, data payload and notification
 * body of each incoming message, and stores each refreshed registration token in
 * Device.firseBaseToken for other code to read.
 */
package org.cocos2dx.javascript.SdkItems;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Data-only messages carry no notification part.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    @Override
    public void onNewToken(String firseBaseToken) {
        Log.d(TAG, "Refreshed token: " + firseBaseToken);
        // Each new token overwrites the previous one.
        Device.firseBaseToken = firseBaseToken;
    }
}
