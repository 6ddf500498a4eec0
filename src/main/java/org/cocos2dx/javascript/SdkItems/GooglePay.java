/*
 * Runs Google Play one-time purchases for the script side and keeps an on-disk cache of orders
 * until the script removes them. pay reads productid and orderid into curItem and connects if
 * needed. startPay launches a new billing flow only when the cache is empty; otherwise it first
 * consumes known purchases from history. A new purchase is acknowledged, then consumed, then
 * paySuccess stores its signature and JSON, saves the cache and notifies the script with id 1003.
 * Entries leave the cache only through removeData, which the script or showError calls, and
 * emptying the cache while a pay waits resumes startPay.
 */
package org.cocos2dx.javascript.SdkItems;

import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.javascript.Com.BaseSdk;
import org.json.JSONException;

public class GooglePay extends BaseSdk implements PurchasesUpdatedListener {
    /**
     * Maps product id to its pending order and is written to orderCache.json; because it is keyed
     * by product, a second order for the same product replaces the first.
     */
    public static HashMap<String, GoogleItem> payOrderDic = new HashMap<String, GoogleItem>();
    private static Gson gson = new GsonBuilder().create();
    /**
     * consumeImmediately tags consumes started from purchase history, consumeDelay tags consumes
     * of a fresh purchase; only consumeDelay gets the server-error retry.
     */
    private final int consumeImmediately = 0;
    private final int consumeDelay = 1;
    private BillingClient billingClient;
    private String payCallName = "";
    private final String dirName = "../order";
    private final String fileName = "orderCache.json";
    /**
     * Cleared on setup failure or disconnect, so the next pay reconnects first.
     */
    private boolean isConnect = false;
    private GoogleItem curItem = null;
    /**
     * Set when pay arrives while disconnected; onBillingSetupFinished then calls startPay once.
     */
    private boolean isContinuePay = false;
    /**
     * Set by pay and cleared when startPay launches a flow; while it is set, removeData emptying
     * the cache restarts startPay.
     */
    private boolean isContinuePayOnConsume = false;
    /**
     * Used only to delay the consume retry by 5 seconds.
     */
    private Handler handler = new Handler();

    @Override
    public void init() {
        // The cache is loaded before the client exists, so leftover orders block a new purchase
        // until they are settled.
        getLocalData();
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        Connect();
    }

    public void saveData() {
        Device.saveFile(gson.toJson(payOrderDic), dirName, fileName, false);
    }

    @Override
    public void removeData(String gooldId) {
        // Unknown ids are ignored and nothing is saved.
        if (payOrderDic.containsKey(gooldId)) {
            showLog("remove" + gooldId);
            payOrderDic.remove(gooldId);
            saveData();
            // A pay was held back by leftover orders; now that the cache is empty it proceeds.
            if (payOrderDic.size() == 0 && isContinuePayOnConsume) {
                startPay();
            }
        }
    }

    @Override
    public void setData(String payCallName) {
        this.payCallName = payCallName;
        boolean flag = true;
        // With an empty cache only the callback name is stored.
        if (payOrderDic.size() == 0) {
            return;
        }
        List<GoogleItem> list = new ArrayList<>();
        for (String key : payOrderDic.keySet()) {
            showLog("" + key + "===" + payOrderDic.get(key).ordId);
            GoogleItem item = payOrderDic.get(key);
            // An empty ordSign means the purchase never reached paySuccess, so store history is
            // queried to finish it; entries with a signature are sent to the script again.
            if (item.ordSign.equals("")) {
                flag = false;
            } else {
                list.add(item);
            }
        }
        if (!flag) {
            // One history query covers all unsigned entries, however many there are.
            queryAndConsumePurchase(true);
        }
        for (GoogleItem item : list) {
            paySuccess(item.ordSign, item.ordJson, item.gooldId);
        }
    }

    public void getLocalData() {
        String orderData = Device.readJsonFile(dirName, fileName);
        // Nothing stored: the current map is kept as is.
        if (orderData == "") {
            return;
        }
        showLog("获取本地数据：" + orderData);
        Type type = new TypeToken<HashMap<String, GoogleItem>>() {}.getType();
        // Replaces the whole map with the stored one.
        payOrderDic = gson.fromJson(orderData, type);

        for (String key : payOrderDic.keySet()) {
            showLog("" + key + "===" + payOrderDic.get(key).gooldId + payOrderDic.get(key).ordId + "====:"
                    + payOrderDic.get(key).ordSign
                    + "====:"
                    + payOrderDic.get(key).ordJson);
        }
    }

    private void Connect() {

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 0 is BillingResponseCode.OK.
                if (billingResult.getResponseCode() == 0) {
                    isConnect = true;
                    showLog("谷歌支付链接成功");
                    if (isContinuePay) {
                        isContinuePay = false;
                        startPay();
                    }

                } else {
                    isConnect = false;
                    showLog("谷歌支付链接失败：" + billingResult.getResponseCode());
                    // "-1" makes showError drop curItem's cache entry, if there is one.
                    showError(billingResult.getResponseCode(), "-1", 103);

                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                isConnect = false;
            }

        });
    }

    @Override
    public void pay(String json) {
        // Reset so that a flag left by an earlier failed connect cannot start a second purchase.
        isContinuePay = false;
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);
        String payGoodsId = jsonObject.get("productid").getAsString();
        String orderId = jsonObject.get("orderid").getAsString();
        // For example {"productid":"gem_1","orderid":"A7"} gives an item with gooldId gem_1 and
        // ordId A7; a missing key makes get return null and the call throw.
        curItem = new GoogleItem(payGoodsId, orderId);
        isContinuePayOnConsume = true;

        if (!isConnect) {
            isContinuePay = true;
            Connect();
        } else {
            startPay();
        }
    }

    private void startPay() {
        // Any leftover entry blocks the new purchase; the history path finishes old orders, and
        // once the script removes them removeData calls startPay again.
        if (payOrderDic.size() > 0) {
            queryAndConsumePurchase(true);

        } else {
            isContinuePayOnConsume = false;
            // The entry is saved before the flow starts, so an interrupted purchase leaves an
            // unsigned entry that setData later settles.
            payOrderDic.put(curItem.gooldId, curItem);
            saveData();
            List<String> skuList = new ArrayList<String>();
            skuList.add(curItem.gooldId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // "inapp" selects one-time products.
            params.setSkusList(skuList).setType("inapp");
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {

                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
                            showLog("querySkuDetailsAsync=getResponseCode==" + billingResult.getResponseCode() + ",skuDetailsList.size="
                                    + skuDetailsList.size());
                            if (billingResult.getResponseCode() == 0) {
                                // An empty list means the store returned no product for this id,
                                // reported as tip 100.
                                if (skuDetailsList.size() > 0) {
                                    Iterator skuIterator = skuDetailsList.iterator();
                                    while (skuIterator.hasNext()) {
                                        SkuDetails skuDetails = (SkuDetails) skuIterator.next();

                                        showLog("Sku=" + skuDetails.getSku() + ",price=" + skuDetails.getPrice());
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                        // One flow is launched for each returned detail; with the
                                        // single requested id that is one flow.
                                        int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                                        if (responseCode == 0) {
                                            showLog("成功启动google支付");
                                        } else {
                                            showLog("LaunchBillingFlow Fail,code=" + responseCode);
                                            showError(responseCode, "-1", 104);
                                        }

                                    }
                                } else {
                                    showError(100, "-1", 100);
                                }
                            } else {
                                showLog("Get SkuDetails Failed,Msg=" + billingResult.getDebugMessage());
                                showError(billingResult.getResponseCode(), "-1", 104);
                            }
                        }
                    });
        }
    }

    private void queryAndConsumePurchase(final Boolean onlyKnownOrders) {
        showLog(" 查询最近的购买交易，并消耗商品");
        billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {

            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryList) {
                if (billingResult.getResponseCode() == 0 && purchaseHistoryList != null) {
                    Iterator purchaseIterator = purchaseHistoryList.iterator();
                    while (purchaseIterator.hasNext()) {
                        PurchaseHistoryRecord purchase = (PurchaseHistoryRecord) purchaseIterator.next();
                        try {
                            Purchase jsonPayConfirm = new Purchase(
                                    purchase.getOriginalJson(), purchase.getSignature());
                            // State 1 is PURCHASED; pending purchases are skipped here.
                            if (jsonPayConfirm.getPurchaseState() == 1) {
                                if (!jsonPayConfirm.isAcknowledged()) {
                                    // Unacknowledged purchases are acknowledged first, and a
                                    // successful acknowledge then consumes them.
                                    acknowledgePurchase(jsonPayConfirm, consumeImmediately);

                                } else {
                                    // true limits consuming to products in the cache; false, used
                                    // when the item is already owned, consumes every acknowledged
                                    // purchase so it can be bought again.
                                    if (onlyKnownOrders) {
                                        if (payOrderDic.containsKey(jsonPayConfirm.getSku())) {
                                            consumePuchase(jsonPayConfirm, consumeImmediately);
                                        }
                                    } else {
                                        consumePuchase(jsonPayConfirm, consumeImmediately);
                                    }
                                }
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }

                }
            }

        });

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        showLog("购买回调:" + billingResult.getDebugMessage());

        if (billingResult.getResponseCode() == 0 && purchases != null) {
            // Purchases already acknowledged are not consumed on this path; only unacknowledged
            // ones go through acknowledge and consume.
            if (billingResult.getResponseCode() == 0) {

                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == 1) {
                        showLog("Purchase success");
                        if (!purchase.isAcknowledged()) {
                            // consumeDelay lets a server error during consume schedule a retry.
                            acknowledgePurchase(purchase, consumeDelay);
                        }

                    } else if (purchase.getPurchaseState() == 2) {
                        // State 2 is PENDING; nothing is done until a later history query finds it
                        // purchased.
                        showLog("Purchase pending,need to check");
                    }
                }
            }
        } else {
            showLog("支付失败：" + billingResult.getResponseCode());
            // 7: item already owned; consume it instead of reporting an error
            if (billingResult.getResponseCode() != 7) {
                showError(billingResult.getResponseCode(), "-1",105);
            }
            switch (billingResult.getResponseCode()) {

                case 7:

                    // false consumes every owned purchase, not only cached ones, so the blocking
                    // item is freed.
                    queryAndConsumePurchase(false);
                    break;
                default:
                    break;

            }
        }


    }

    private void acknowledgePurchase(final Purchase purchase, int type) {
        showLog("确认订单");
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {

            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {

                    // Consume follows only a successful acknowledge, passing the caller's tag
                    // through.
                    consumePuchase(purchase, type);
                } else {

                    // Passing the sku removes that product's cache entry along with reporting tip
                    // 106.
                    showError(billingResult.getResponseCode(), purchase.getSku(),106);
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);

    }

    private void consumePuchase(final Purchase purchase, final int type) {
        showLog(" 消耗商品" + type + "id:" + purchase.getSku());
        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        params.setPurchaseToken(purchase.getPurchaseToken());
        params.setDeveloperPayload(purchase.getDeveloperPayload());
        billingClient.consumeAsync(params.build(), new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                showLog("onConsumeResponse, code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == 0) {
                    showLog("onConsumeResponse,code=BillingResponseCode.OK  消耗成功" + purchase.getOriginalJson());
                    showLog("onConsumeResponse,code=BillingResponseCode.OK  qianming:" + purchase.getSignature());

                    if (type == consumeImmediately) {
                        showLog("再次消耗");
                    }

                    // The sku is the cache key; a sku that is not cached is only logged by
                    // paySuccess.
                    paySuccess(purchase.getSignature(), purchase.getOriginalJson(), purchase.getSku());
                } else {
                    showLog("如果消耗不成功" + purchase.getSku());

                    // Only fresh purchases whose debug message contains this text are retried:
                    // after 5000 ms the history is queried again, restricted to cached orders.
                    if (type == consumeDelay && billingResult.getDebugMessage().contains("Server error, please try again")) {
                        showError(billingResult.getResponseCode(), "-1",101);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                queryAndConsumePurchase(true);
                            }
                        }, 5 * 1000);
                    } else if (billingResult.getResponseCode() == 8) {
                        showError(billingResult.getResponseCode(), purchase.getSku(),102);
                    } else {
                        showError(billingResult.getResponseCode(), "-1",102);
                    }

                }
            }
        });
    }

    private void paySuccess(String ordSign, String ordJson, String goodId) {
        // The entry stays cached after success; it is removed only when removeData is called.
        if (payOrderDic.containsKey(goodId)) {
            GoogleItem item = payOrderDic.get(goodId);
            item.ordSign = ordSign;
            item.ordJson = ordJson;
            saveData();
            HashMap map = new HashMap();

            map.put("ordSign", item.ordSign);
            map.put("goodId", item.gooldId);
            map.put("err", "0");
            map.put("ordId", item.ordId);
            String jsonStr = gson.toJson(map);
            // The purchase JSON goes as a separate argument next to the result map.
            toJs(payCallName, 1003, jsonStr, item.ordJson);
        } else {
            // alert:不是预计订单
            showLog("NO ORDER!!!!!!!!!!(CODE):" + goodId);
        }

    }

    private void showError(int errId, String googId,int tipId) {
        // Passing the "-1" literal selects curItem instead of a product id; with curItem null
        // nothing is removed. Every error still reaches the script with err, tip and id 1003.
        if(googId!="-1"){
            removeData(googId);
        }else if (curItem != null) {
            removeData(curItem.gooldId);
        }
        HashMap map = new HashMap();
        map.put("err", errId + "");
        map.put("errTipId", tipId + "");
        toJs(payCallName, 1003, gson.toJson(map));
    }

    /**
     * One cached order: gooldId is the product id, ordId comes from the script, and ordJson and
     * ordSign stay empty until paySuccess fills them.
     */
    public class GoogleItem {
        public String gooldId = "";
        public String ordId = "";
        public String ordJson = "";
        public String ordSign = "";

        public GoogleItem(String _gooldId, String _ordId) {
            gooldId = _gooldId;
            ordId = _ordId;
        }
    }
}
