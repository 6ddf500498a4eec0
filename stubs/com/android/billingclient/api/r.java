// Stand-in for Google Play Billing's SkuDetails. The stand-in store has no catalogue, so the price is empty.
package com.android.billingclient.api;

public class r {
    private final String sku;

    r(String sku) {
        this.sku = sku;
    }

    public String a() {
        return sku;
    }

    public String c() {
        return "";
    }
}
