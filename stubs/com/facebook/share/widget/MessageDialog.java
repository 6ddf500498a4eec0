// Stand-in for the Facebook SDK's MessageDialog: starts Messenger with the link.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    public static final String MESSENGER_PACKAGE = "com.facebook.orca";

    public static void show(Activity activity, ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(MESSENGER_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.contentUrl.toString());
        activity.startActivity(intent);
    }
}
