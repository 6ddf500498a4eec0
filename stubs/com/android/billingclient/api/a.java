// Stand-in for Google Play Billing's AcknowledgePurchaseParams and its builder.
package com.android.billingclient.api;

public class a {
    final String purchaseToken;

    private a(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder a(String token) {
            purchaseToken = token;
            return this;
        }

        public a a() {
            return new a(purchaseToken);
        }
    }
}
