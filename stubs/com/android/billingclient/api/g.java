// Stand-in for Google Play Billing's BillingFlowParams and its builder.
package com.android.billingclient.api;

public class g {
    final r sku;

    private g(r sku) {
        this.sku = sku;
    }

    public static Builder k() {
        return new Builder();
    }

    public static class Builder {
        private r sku;

        public Builder a(r skuDetails) {
            sku = skuDetails;
            return this;
        }

        public g a() {
            return new g(sku);
        }
    }
}
