// Stand-in for Google Play Billing's BillingFlowParams and its builder.
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails sku;

    private BillingFlowParams(SkuDetails sku) {
        this.sku = sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails sku;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            sku = skuDetails;
            return this;
        }

        /**
         * Builds with no details set, where the real builder throws.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(sku);
        }
    }
}
