/*
 * Checks the JSON message structs in both directions. Request structs must decode nested object
 * arrays, string arrays and int arrays from what Unity sends, and fill in defaults for missing
 * fields. Decode must return null when a field has the wrong type. Answer structs must come back
 * intact, error and arrays included, after being encoded to text and decoded again.
 */
package com.norrolix.hippo;

import static org.junit.Assert.*;

import com.norrolix.hippo.common.PluginUtils;
import com.norrolix.hippo.struct.MSGPaymentArray;
import com.norrolix.hippo.struct.PARAMErrorReport;
import com.norrolix.hippo.struct.PARAMLogin;
import com.norrolix.hippo.struct.PARAMNotificationList;
import com.norrolix.hippo.struct.PARAMPay;
import com.norrolix.hippo.struct.PARAMProductArray;
import com.norrolix.hippo.struct.PaymentInfo;
import com.norrolix.hippo.struct.PluginDefine;
import com.norrolix.hippo.struct.RETPluginArray;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageStructsTest {

    @Test
    public void whatUnitySendsDecodesWithNestedArrays() throws Exception {
        // The second entry gives only productId, so its productType comes from the decoder's
        // default, which the last check of this group pins at 2.
        PARAMProductArray products = PARAMProductArray.decode(new JSONObject(
                "{\"infos\":[{\"productId\":\"a\",\"productType\":1,\"price\":99},{\"productId\":\"b\"}]}"));
        assertEquals(2, products.infos.length);
        assertEquals("a", products.infos[0].productId);
        assertEquals(1, products.infos[0].productType);
        assertEquals(99, products.infos[0].price);
        assertEquals(2, products.infos[1].productType);

        PARAMNotificationList notifications = PARAMNotificationList.decode(new JSONObject("{\"notifications\":"
                + "[{\"timeFromNowInSeconds\":30,\"text\":\"t\",\"action\":\"a\",\"sound\":\"s\",\"badgeCount\":2}]}"));
        assertEquals(30, notifications.notifications[0].timeFromNowInSeconds);
        assertEquals("s", notifications.notifications[0].sound);
        assertEquals(2, notifications.notifications[0].badgeCount);

        // The utcTimeInSeconds value is above Integer.MAX_VALUE (2147483647), so the check below
        // only passes if the field is read and stored as a long.
        PARAMErrorReport report = PARAMErrorReport.decode(new JSONObject(
                "{\"stackTrace\":[\"x\",\"y\"],\"utcTimeInSeconds\":1700000000123,\"urgentLevel\":2}"));
        assertArrayEquals(new String[] {"x", "y"}, report.stackTrace);
        assertEquals(1700000000123L, report.utcTimeInSeconds);
        assertEquals(2, report.urgentLevel);

        PARAMLogin login = PARAMLogin.decode(new JSONObject("{\"permissions\":[1,3],\"context\":\"c\"}"));
        assertArrayEquals(new int[] {1, 3}, login.permissions);
        assertEquals("c", login.context);

        // A field of the wrong JSON type makes the whole decode yield null rather than a partly
        // filled object: count is a string here, and below, stackTrace is a string where an array
        // is expected.
        assertNull(PARAMPay.decode(new JSONObject("{\"productId\":\"gem\",\"count\":\"two\"}")));
        assertNull(PARAMErrorReport.decode(new JSONObject("{\"stackTrace\":\"x\"}")));
    }

    @Test
    public void answersEncodeAndDecodeBackWithArraysAndErrors() throws Exception {
        MSGPaymentArray payments = new MSGPaymentArray();
        payments.msg = 8;
        payments.pluginId = "pay";
        payments.context = "ctx";
        payments.error = PluginUtils.newSDKError(5, 8, "not owned");
        // The middle entry is null, and after the round trip only two entries remain, so the
        // receipt set on the third entry is expected at index 1.
        payments.paymentInfos = new PaymentInfo[] {new PaymentInfo(), null, new PaymentInfo()};
        payments.paymentInfos[0].productId = "gem";
        payments.paymentInfos[0].productType = 2;
        payments.paymentInfos[2].purchaseReceipt = "{\"orderId\":\"1\"}";

        // Going through toString and a fresh JSONObject makes the test cover the serialized text,
        // not only the in-memory JSONObject.
        MSGPaymentArray back = MSGPaymentArray.decode(new JSONObject(payments.encode().toString()));
        assertEquals(8, back.msg);
        assertEquals("pay", back.pluginId);
        assertEquals("ctx", back.context);
        assertEquals(5, back.error.err);
        assertEquals(8, back.error.channelErrno);
        assertEquals("not owned", back.error.errmsg);
        assertEquals(2, back.paymentInfos.length);
        assertEquals("gem", back.paymentInfos[0].productId);
        assertEquals(2, back.paymentInfos[0].productType);
        assertEquals("{\"orderId\":\"1\"}", back.paymentInfos[1].purchaseReceipt);

        // The plugin list round trip checks that an int array nested inside an array of objects is
        // encoded and read back in order.
        RETPluginArray plugins = new RETPluginArray();
        plugins.allPlugins = new PluginDefine[] {new PluginDefine()};
        plugins.allPlugins[0].pluginId = "os";
        plugins.allPlugins[0].allService = new int[] {1, 6};
        RETPluginArray pluginsBack = RETPluginArray.decode(new JSONObject(plugins.encode().toString()));
        assertEquals("os", pluginsBack.allPlugins[0].pluginId);
        assertArrayEquals(new int[] {1, 6}, pluginsBack.allPlugins[0].allService);
    }
}
