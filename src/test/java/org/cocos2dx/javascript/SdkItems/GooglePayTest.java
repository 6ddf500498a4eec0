/*
 * Tests the Google Play payment path against the in-memory billing stub. Each test clears
 * GooglePay's pending orders, starts the activity and registers "payCb" as the script callback,
 * then pays for ORDER (product gem_100, order o-1). Answers arrive as
 * payCb(1003,'result'[,'purchase']) scripts. The tests check their error fields and the order
 * cache file under ../order. They also check that a paid but unconsumed purchase is reported again
 * after a restart until the script removes it.
 */
package org.cocos2dx.javascript.SdkItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TestSupport;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private static final String ORDER = "{\"productid\":\"gem_100\",\"orderid\":\"o-1\"}";
    private AppActivity activity;

    @Before
    public void setUp() {
        // payOrderDic is reached through the class, so it is shared state and is emptied before
        // the activity starts.
        GooglePay.payOrderDic.clear();
        activity = TestSupport.start();
        AppActivity.setData("GooglePay", "payCb");
    }

    @After
    public void tearDown() {
        // The stub's paid flag is static, so a test that turned it on would otherwise leave later
        // tests paying.
        BillingClient.setPaid(false);
    }

    private static String cache() {
        return Device.readJsonFile("../order", "orderCache.json");
    }

    /** The arguments after the code of a payCb(1003,'…'[,'…']) script. */
    private static String[] answer(String script) {
        assertTrue(script, script.startsWith("payCb(1003,'") && script.endsWith("')"));
        // "payCb(1003,'" is 12 characters and "')" is 2. Doubled backslashes are unescaped and the
        // text is split on "','", so payCb(1003,'{a}','{b}') gives ["{a}", "{b}"].
        return script.substring(12, script.length() - 2).replace("\\\\", "\\").split("','");
    }

    private static void assertPaid(String script) throws Exception {
        String[] args = answer(script);
        JSONObject result = new JSONObject(args[0]);
        JSONObject purchase = new JSONObject(args[1]);
        assertEquals("0", result.getString("err"));
        assertEquals("gem_100", result.getString("goodId"));
        assertEquals("o-1", result.getString("ordId"));
        assertFalse(result.getString("ordSign").isEmpty());
        assertEquals("gem_100", purchase.getString("productId"));
    }

    @Test
    public void unpaidPurchaseReportsErrorAndDropsCachedOrder() throws Exception {
        AppActivity.pay("GooglePay", ORDER);
        // The stub posts the purchase outcome to the main looper, so right after pay the order is
        // still cached.
        assertTrue(cache().contains("\"o-1\""));

        // scripts() idles the looper first, which delivers the USER_CANCELED outcome and lets the
        // game answer and drop the cached order.
        List<String> scripts = TestSupport.scripts();
        assertEquals(1, scripts.size());
        JSONObject error = new JSONObject(answer(scripts.get(0))[0]);
        assertEquals("1", error.getString("err"));
        assertEquals("105", error.getString("errTipId"));
        assertEquals("{}", cache());
    }

    @Test
    public void paidPurchaseIsReportedAgainAfterRestartUntilRemoved() throws Exception {
        // With paid on, the stub records the purchase as owned and keeps it until it is consumed.
        BillingClient.setPaid(true);
        AppActivity.pay("GooglePay", ORDER);
        assertPaid(TestSupport.scripts().get(0));

        // This imitates a restart: the in-memory orders are cleared and a new activity is started
        // and given the callback again, while the stub still owns the purchase.
        GooglePay.payOrderDic.clear();
        TestSupport.start();
        AppActivity.setData("GooglePay", "payCb");
        List<String> scripts = TestSupport.scripts();
        // The log keeps the first script, so two entries mean exactly one new report, identical to
        // the first.
        assertEquals(2, scripts.size());
        assertEquals(scripts.get(0), scripts.get(1));

        // Removing by product id empties the order cache.
        AppActivity.removeData("GooglePay", "gem_100");
        assertEquals("{}", cache());
    }

    @Test
    public void alreadyOwnedItemIsConsumedAndReported() throws Exception {
        // A separate client buys gem_100 outside the game, so the game's own purchase later meets
        // an item that is already owned.
        BillingClient client = BillingClient.newBuilder(activity).enablePendingPurchases()
                .setListener((result, purchases) -> { }).build();
        BillingClient.setPaid(true);
        client.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("gem_100")).setType("inapp").build(),
                (result, skus) -> client.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(skus.get(0)).build()));
        // The purchase was recorded synchronously inside launchBillingFlow, so turning paid off
        // now leaves it owned. Idling then delivers the posted outcome to the empty listener.
        BillingClient.setPaid(false);
        TestSupport.idle();

        AppActivity.pay("GooglePay", ORDER);
        List<String> scripts = TestSupport.scripts();
        assertEquals(1, scripts.size());
        // Although the store answers ITEM_ALREADY_OWNED to the game's purchase, its single script
        // is a paid report for gem_100 and o-1.
        assertPaid(scripts.get(0));
    }
}
