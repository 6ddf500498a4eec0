// Stand-in for Google Play Billing's BillingResult: a response code and its message.
package com.android.billingclient.api;

public class h {
    private final int code;
    private final String message;

    h(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
