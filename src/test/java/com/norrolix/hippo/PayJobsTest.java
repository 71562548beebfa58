/*
 * Runs the Google Play payment plugin against a StandInBillingService bound under the Play billing
 * component name and checks the answers it sends to Unity. startPay launches the activity,
 * optionally registers the store with two in-app products and one subscription, starts the pay
 * plugin, and idles so billing setup completes. Purchases finish when the store's
 * completed-purchase Intent is fed to onActivityResult under request code 999. Answers are read in
 * order with nextMessage, which checks the message id (5 pay, 6 restore, 7 consume, 8 unfinished,
 * 9 product list) and the caller's context; assertError checks err and channelErrno.
 */
package com.norrolix.hippo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.norrolix.hippo.common.PayServiceCaller;
import com.norrolix.hippo.unity.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PayJobsTest extends HippoTestCase {
    private static final String PLUGIN_ID = "com.norrolix.hippo.googleplay.GPlayIAPPlugin";

    private MainActivity activity;
    private StandInBillingService store;
    /**
     * This counts the answers already read in this test. Every answer must go through nextMessage
     * so the next awaited index stays in step.
     */
    private int received = 0;

    /** With the Play Store stand-in registered, billing setup has finished when this returns. */
    private PayServiceCaller startPay(boolean withPlayStore) throws Exception {
        activity = launch(new Intent());
        // The store is registered for bindService before the plugin starts, so the setup that the
        // idle below lets finish can reach it.
        if (withPlayStore) {
            store = new StandInBillingService(RuntimeEnvironment.getApplication());
            store.addSkuDetails("inapp", "{\"productId\":\"gem_pack\",\"type\":\"inapp\",\"price\":\"$0.99\","
                    + "\"title\":\"Gems\",\"description\":\"100 gems\"}");
            store.addSkuDetails("inapp", "{\"productId\":\"gold\",\"type\":\"inapp\",\"price\":\"$1.99\"}");
            store.addSkuDetails("subs", "{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\"}");
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        }
        PayServiceCaller pay = start(PAY_PLUGIN).getPayServiceCaller();
        // Without a store, no idle happens here, which lets the first job in
        // withoutBillingServiceEachJobAnswersError9 run before setup has settled.
        if (withPlayStore) {
            idle();
        }
        return pay;
    }

    private JSONObject nextMessage(int msg, String context) throws Exception {
        // Because of the pre-increment, the first answer of a test is awaited as index 1.
        JSONObject message = awaitUnity(++received);
        assertEquals(msg, message.getInt("msg"));
        assertEquals(context, message.getString("context"));
        return message;
    }

    private static void assertError(JSONObject message, int err, int channelErrno) throws Exception {
        JSONObject error = message.getJSONObject("error");
        assertEquals(error.toString(), err, error.getInt("err"));
        assertEquals(error.toString(), channelErrno, error.getInt("channelErrno"));
    }

    /** Pays for an in-app product: the test's own call completes the purchase on the Play screen. */
    private JSONObject buy(PayServiceCaller pay, String sku, String payload) throws Exception {
        pay.Plugin_pay("{\"productId\":\"" + sku + "\",\"payload\":\"" + payload + "\",\"desc\":\"for the shop\",\"count\":1}", "pay");
        // The plugin must open the Play purchase screen through an IntentSender with request code
        // 999, the same code the result is fed back under.
        assertEquals(999, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(999, Activity.RESULT_OK, store.completePurchase(sku));
        JSONObject message = nextMessage(5, "pay");
        assertFalse(message.toString(), message.has("error"));
        return message.getJSONObject("paymentInfo");
    }

    @Test
    public void paySucceedsOnlyOnceThePurchaseIsCompleted() throws Exception {
        PayServiceCaller pay = startPay(true);

        pay.Plugin_pay("{\"productId\":\"gem_pack\",\"payload\":\"p-1\",\"desc\":\"first gems\",\"count\":1}", "ctx1");
        // Called with 0 while nothing has been read, before the purchase result is delivered,
        // since the pay answer is only expected after completion.
        awaitUnity(0);
        assertEquals(999, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        shadowOf(activity).callOnActivityResult(999, Activity.RESULT_OK, store.completePurchase("gem_pack"));
        JSONObject message = nextMessage(5, "ctx1");
        assertEquals(PLUGIN_ID, message.getString("pluginId"));
        assertFalse(message.has("error"));
        JSONObject info = message.getJSONObject("paymentInfo");
        assertEquals("gem_pack", info.getString("productId"));
        assertEquals("p-1", info.getString("payload"));
        assertEquals("first gems", info.getString("desc"));
        // The store's first completed purchase is expected to carry paymentId STANDIN.1, and
        // productType 2 is what in-app products report, as the product list test also shows.
        assertEquals("STANDIN.1", info.getString("paymentId"));
        assertEquals(2, info.getInt("productType"));
        // The payload given to Plugin_pay must reappear as developerPayload in the receipt JSON,
        // and purchaseInfo must equal that same JSON once reserialized.
        JSONObject receipt = new JSONObject(info.getString("purchaseReceipt"));
        assertEquals("p-1", receipt.getString("developerPayload"));
        assertEquals(receipt.toString(), info.getString("purchaseInfo"));
    }

    @Test
    public void cancelledPurchaseAnswersError8WithChannelCode1() throws Exception {
        PayServiceCaller pay = startPay(true);

        pay.Plugin_pay("{\"productId\":\"gem_pack\"}", "ctx2");
        // A cancelled purchase screen with no result Intent maps to err 8 and channelErrno 1.
        shadowOf(activity).callOnActivityResult(999, Activity.RESULT_CANCELED, null);

        assertError(nextMessage(5, "ctx2"), 8, 1);
    }

    @Test
    public void purchaseOfUnknownProductAnswersTheServiceCode() throws Exception {
        PayServiceCaller pay = startPay(true);

        // For an unknown SKU, the billing response reaches the answer as channelErrno 4 under err
        // 8.
        pay.Plugin_pay("{\"productId\":\"no_such_thing\"}", "ctx3");

        assertError(nextMessage(5, "ctx3"), 8, 4);
    }

    @Test
    public void secondPayWhileOneIsUnderWayAsksToRetry() throws Exception {
        PayServiceCaller pay = startPay(true);

        pay.Plugin_pay("{\"productId\":\"gem_pack\"}", "first");
        // The second call arrives while the first still waits on the purchase screen, so it is
        // answered at once with err 5 and a retry toast.
        pay.Plugin_pay("{\"productId\":\"gold\"}", "second");

        assertError(nextMessage(5, "second"), 5, 0);
        assertEquals("Please retry in a few seconds.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badPayRequestAnswersError4() throws Exception {
        PayServiceCaller pay = startPay(true);

        // count is a string, so the request does not decode, and the answer is err 4 with
        // channelErrno 0.
        pay.Plugin_pay("{\"productId\":\"gem\",\"count\":\"two\"}", "bad");

        assertError(nextMessage(5, "bad"), 4, 0);
    }

    @Test
    public void consumeRemovesOwnedPurchase() throws Exception {
        PayServiceCaller pay = startPay(true);
        JSONObject bought = buy(pay, "gem_pack", "p-2");

        // The consume request is the paymentInfo from the purchase answer, sent back as text.
        pay.Plugin_consume(bought.toString(), "c1");
        JSONObject consumed = nextMessage(7, "c1");
        assertFalse(consumed.toString(), consumed.has("error"));
        assertEquals("gem_pack", consumed.getJSONObject("paymentInfo").getString("productId"));
        assertEquals(bought.getString("paymentId"), consumed.getJSONObject("paymentInfo").getString("paymentId"));

        pay.Plugin_requestUnfinished("u1");
        // After consuming, the unfinished answer has no paymentInfos key at all, not an empty
        // array.
        assertFalse(nextMessage(8, "u1").has("paymentInfos"));

        pay.Plugin_consume(bought.toString(), "c2");
        // Consuming the same purchase again yields err 5 with channelErrno 8.
        assertError(nextMessage(7, "c2"), 5, 8);
    }

    @Test
    public void productListCoversInappSubscriptionAndEitherTypes() throws Exception {
        PayServiceCaller pay = startPay(true);

        // gold is requested as type 3 but reported as 2, its in-app type, while vip, a
        // subscription, is reported as 1.
        pay.Plugin_requestProductList("{\"infos\":[{\"productId\":\"gem_pack\",\"productType\":2},"
                + "{\"productId\":\"vip\",\"productType\":1},{\"productId\":\"gold\",\"productType\":3}]}", "p1");

        JSONArray products = nextMessage(9, "p1").getJSONArray("productInfos");
        // Answers are keyed by productId because the order of productInfos is not asserted.
        Map<String, JSONObject> byId = new HashMap<>();
        for (int i = 0; i < products.length(); i++) {
            byId.put(products.getJSONObject(i).getString("productId"), products.getJSONObject(i));
        }
        assertEquals(byId.keySet().toString(), 3, byId.size());
        assertEquals(2, byId.get("gem_pack").getInt("productType"));
        assertEquals("$0.99", byId.get("gem_pack").getString("localePrice"));
        assertEquals("Gems", byId.get("gem_pack").getString("title"));
        assertEquals("100 gems", byId.get("gem_pack").getString("description"));
        assertEquals(1, byId.get("vip").getInt("productType"));
        assertEquals("$4.99", byId.get("vip").getString("localePrice"));
        assertEquals(2, byId.get("gold").getInt("productType"));
    }

    @Test
    public void unfinishedListsOwnedPurchases() throws Exception {
        PayServiceCaller pay = startPay(true);
        JSONObject bought = buy(pay, "gold", "p-3");

        pay.Plugin_requestUnfinished("u2");

        JSONArray owned = nextMessage(8, "u2").getJSONArray("paymentInfos");
        assertEquals(1, owned.length());
        assertEquals("gold", owned.getJSONObject(0).getString("productId"));
        assertEquals(bought.getString("paymentId"), owned.getJSONObject(0).getString("paymentId"));
        assertEquals(bought.getString("purchaseReceipt"), owned.getJSONObject(0).getString("purchaseReceipt"));
    }

    @Test
    public void restoreAnswersNotImplemented() throws Exception {
        PayServiceCaller pay = startPay(true);

        pay.Plugin_restore("r1");

        JSONObject message = nextMessage(6, "r1");
        assertError(message, 7, 0);
        assertEquals("not implemented", message.getJSONObject("error").getString("errmsg"));
    }

    @Test
    public void withoutBillingServiceEachJobAnswersError9() throws Exception {
        // With no billing service bound, each job fails with err 9: pay gives channelErrno 0 both
        // before and after setup, while consume, product list and unfinished give -1.
        PayServiceCaller pay = startPay(false);

        pay.Plugin_pay("{\"productId\":\"gem_pack\"}", "early");
        assertError(nextMessage(5, "early"), 9, 0);

        // Idling lets the failed setup run to completion, so the remaining calls check the settled
        // state rather than the early one.
        idle();
        pay.Plugin_pay("{\"productId\":\"gem_pack\"}", "pay");
        assertError(nextMessage(5, "pay"), 9, 0);
        pay.Plugin_consume("{\"productId\":\"gem_pack\",\"purchaseInfo\":\"{}\"}", "consume");
        assertError(nextMessage(7, "consume"), 9, -1);
        pay.Plugin_requestProductList("{\"infos\":[{\"productId\":\"gem_pack\"}]}", "products");
        assertError(nextMessage(9, "products"), 9, -1);
        pay.Plugin_requestUnfinished("unfinished");
        assertError(nextMessage(8, "unfinished"), 9, -1);
    }
}
