// Stand-in for Google Play Billing's ConsumeParams and its builder.
package com.android.billingclient.api;

public class j {
    final String purchaseToken;

    private j(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private String purchaseToken;

        public a a(String token) {
            purchaseToken = token;
            return this;
        }

        public a b(String developerPayload) {
            return this;
        }

        public j a() {
            return new j(purchaseToken);
        }
    }
}
