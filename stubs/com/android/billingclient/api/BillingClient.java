// Stand-in for Google Play Billing's BillingClient. There is no Play store here: the purchases
// still owned are kept in memory for the process, as the store keeps them across app restarts.
// It answers unpaid (the user cancels the purchase screen) unless a test's own call to
// setPaid(true) says that the user pays.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static boolean paid = false;
    /** Purchase JSON by product id, for the purchases not yet consumed. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: whether the user pays on the purchase screen. */
    public static void setPaid(boolean userPays) {
        paid = userPays;
    }

    /**
     * The context is ignored, and every client shares the static owned map and paid flag.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports success at once on the caller's thread; the real client connects to the Play
        // service asynchronously. This stub never reports a disconnect.
        stateListener.onBillingSetupFinished(new BillingResult(OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener skuListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        // Answers synchronously with one detail per requested id and no catalogue check; the real
        // call is asynchronous and leaves out unknown products.
        skuListener.onSkuDetailsResponse(new BillingResult(OK, ""), details);
    }

    /** Shows the purchase screen; its outcome reaches the PurchasesUpdatedListener afterwards. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.sku.getSku();
        final BillingResult result;
        final List<Purchase> purchases;
        if (owned.containsKey(sku)) {
            result = new BillingResult(ITEM_ALREADY_OWNED, "Item is already owned");
            purchases = null;
        } else if (!paid) {
            result = new BillingResult(USER_CANCELED, "User canceled");
            purchases = null;
        } else {
            JSONObject purchase = newPurchase(sku);
            owned.put(sku, purchase);
            result = new BillingResult(OK, "");
            purchases = Collections.singletonList(toPurchase(purchase.toString()));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(OK, "");
    }

    /**
     * The type is ignored here; the real call filters by type.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            records.add(new PurchaseHistoryRecord(purchase.toString(), sign(purchase.toString())));
        }
        historyListener.onPurchaseHistoryResponse(new BillingResult(OK, ""), records);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgeListener) {
        String sku = ownedSku(params.purchaseToken);
        if (sku == null) {
            acknowledgeListener.onAcknowledgePurchaseResponse(new BillingResult(ITEM_NOT_OWNED, "Item is not owned"));
            return;
        }
        try {
            owned.get(sku).put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        acknowledgeListener.onAcknowledgePurchaseResponse(new BillingResult(OK, ""));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String sku = ownedSku(params.purchaseToken);
        if (sku == null) {
            consumeListener.onConsumeResponse(new BillingResult(ITEM_NOT_OWNED, "Item is not owned"), params.purchaseToken);
            return;
        }
        owned.remove(sku);
        consumeListener.onConsumeResponse(new BillingResult(OK, ""), params.purchaseToken);
    }

    private static String ownedSku(String purchaseToken) {
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            if (entry.getValue().optString("purchaseToken").equals(purchaseToken)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static JSONObject newPurchase(String sku) {
        try {
            return new JSONObject()
                    .put("productId", sku)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 1)
                    .put("developerPayload", "")
                    .put("acknowledged", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase toPurchase(String json) {
        try {
            return new Purchase(json, sign(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in store has no signing key: its signature is the JSON's SHA-256, in Base64. */
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
