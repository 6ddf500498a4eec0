// Stand-in for Google Play Billing's BillingClientStateListener: setup finished, or disconnected.
package com.android.billingclient.api;

public interface f {
    void a(h billingResult);

    void a();
}
