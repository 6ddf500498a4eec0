// Stand-in for the Facebook SDK's SharePhotoContent and its builder.
package com.facebook.share.model;

public class SharePhotoContent {
    public final SharePhoto photo;

    private SharePhotoContent(SharePhoto photo) {
        this.photo = photo;
    }

    public static class Builder {
        private SharePhoto photo;

        /**
         * Replaces any earlier photo; the real builder appends.
         */
        public Builder addPhoto(SharePhoto sharePhoto) {
            photo = sharePhoto;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photo);
        }
    }
}
