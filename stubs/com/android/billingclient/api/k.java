// Stand-in for Google Play Billing's ConsumeResponseListener.
package com.android.billingclient.api;

public interface k {
    void a(h billingResult, String purchaseToken);
}
