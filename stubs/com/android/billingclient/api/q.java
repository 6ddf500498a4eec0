// Stand-in for Google Play Billing's PurchasesUpdatedListener.
package com.android.billingclient.api;

import java.util.List;

public interface q {
    void onPurchasesUpdated(h billingResult, List<m> purchases);
}
