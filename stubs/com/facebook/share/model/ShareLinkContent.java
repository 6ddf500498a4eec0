// Stand-in for the Facebook SDK's ShareLinkContent and its builder.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    public final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public static class a {
        private Uri contentUrl;

        public a a(Uri url) {
            contentUrl = url;
            return this;
        }

        public ShareLinkContent a() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
