// Stand-in for Google Play Billing's Purchase, read from its JSON: product id, token, state, payload, acknowledged.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject parsed;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.parsed = new JSONObject(json);
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    /** 1 purchased, 2 pending. */
    public int getPurchaseState() {
        // Gives the stored value unmapped, whereas the real class reports 2 for stored state 4 and
        // 1 otherwise.
        return parsed.optInt("purchaseState");
    }

    public String getDeveloperPayload() {
        return parsed.optString("developerPayload");
    }

    public boolean isAcknowledged() {
        return parsed.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }
}
