// Stand-in for Google Play Billing's SkuDetailsParams and its builder.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class s {
    final List<String> skus;

    private s(List<String> skus) {
        this.skus = skus;
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private final List<String> skus = new ArrayList<>();

        public a a(List<String> skuList) {
            skus.addAll(skuList);
            return this;
        }

        public a a(String skuType) {
            return this;
        }

        public s a() {
            return new s(skus);
        }
    }
}
