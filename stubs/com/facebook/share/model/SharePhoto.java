// Stand-in for the Facebook SDK's SharePhoto and its builder.
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
    public final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class a {
        private Bitmap bitmap;

        public a a(Bitmap photo) {
            bitmap = photo;
            return this;
        }

        public SharePhoto c() {
            return new SharePhoto(bitmap);
        }
    }
}
