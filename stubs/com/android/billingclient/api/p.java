// Stand-in for Google Play Billing's PurchaseHistoryResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface p {
    void a(h billingResult, List<o> purchaseHistoryList);
}
