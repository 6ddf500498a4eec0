// Stand-in for Google Play Billing's SkuDetailsResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface t {
    void a(h billingResult, List<r> skuDetailsList);
}
