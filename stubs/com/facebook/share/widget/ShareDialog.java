// Stand-in for the Facebook SDK's ShareDialog. The share service is not rebuilt: the share screen
// is started for a result with the link or photo; OK is a share, cancelled a cancel, else an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_PHOTO = "photo";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers by content type alone, while the real check also depends on what the device can
     * show.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Share failed"));
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent(ACTION_SHARE).setData(content.contentUrl), REQUEST_CODE);
    }

    public void show(SharePhotoContent content) {
        activity.startActivityForResult(new Intent(ACTION_SHARE).putExtra(EXTRA_PHOTO, content.photo.bitmap), REQUEST_CODE);
    }
}
