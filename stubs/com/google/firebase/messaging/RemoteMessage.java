// Stand-in for Firebase Cloud Messaging's RemoteMessage, read from a message's extras: "from" is the
// sender, "gcm.notification.body" the notification's body, every other key the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_NOTIFICATION_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        from = bundle.getString(EXTRA_FROM);
        String body = bundle.getString(EXTRA_NOTIFICATION_BODY);
        notification = body == null ? null : new Notification(body);
        // Only these two keys are kept out of the data; the real class also drops its other
        // reserved gcm. and google. keys.
        for (String key : bundle.keySet()) {
            if (!EXTRA_FROM.equals(key) && !EXTRA_NOTIFICATION_BODY.equals(key)) {
                data.put(key, String.valueOf(bundle.get(key)));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
