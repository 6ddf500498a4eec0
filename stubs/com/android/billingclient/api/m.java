// Stand-in for Google Play Billing's Purchase, read from its JSON: product id, token, state, payload, acknowledged.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class m {
    private final String json;
    private final String signature;
    private final JSONObject parsed;

    public m(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.parsed = new JSONObject(json);
    }

    public String a() {
        return parsed.optString("productId");
    }

    public String b() {
        return parsed.optString("purchaseToken");
    }

    /** 1 purchased, 2 pending. */
    public int c() {
        return parsed.optInt("purchaseState");
    }

    public String d() {
        return parsed.optString("developerPayload");
    }

    public boolean e() {
        return parsed.optBoolean("acknowledged");
    }

    public String f() {
        return json;
    }

    public String g() {
        return signature;
    }
}
