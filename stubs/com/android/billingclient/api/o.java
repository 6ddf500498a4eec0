// Stand-in for Google Play Billing's PurchaseHistoryRecord: a purchase's JSON and signature.
package com.android.billingclient.api;

public class o {
    private final String json;
    private final String signature;

    o(String json, String signature) {
        this.json = json;
        this.signature = signature;
    }

    public String b() {
        return json;
    }

    public String c() {
        return signature;
    }
}
