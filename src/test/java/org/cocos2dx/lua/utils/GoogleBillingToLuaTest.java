/*
 * Robolectric tests for GoogleBillingToLua, each run after AppActivity has created and set up
 * billing. A purchase the client reports as unavailable must send "failed" to Lua. A paid purchase
 * must go to Lua as JSON, be consumed and be tracked as revenue. consumeSku must reach the client,
 * and getNumFromStr must read store prices. Outcomes are checked in the BillingClient,
 * Cocos2dxLuaJavaBridge and Adjust logs.
 */
package org.cocos2dx.lua.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingToLuaTest {

    @Before
    public void start() {
        // Creating the activity runs GoogleBillingToLua init, and running the looper completes the
        // posted setup and the product query, so each test starts from a connected client.
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).toString();
    }

    @Test
    public void unpaidPurchaseGivesFailedToTheLuaFunction() {
        // The client answers this request with ITEM_UNAVAILABLE and no purchases, which must reach
        // Lua function 7 as "failed" before that function is released.
        GoogleBillingToLua.purchaseInApp("10002", 7);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(log("BillingClient").contains("launchBillingFlow inapp 10002"));
        String lua = log("Cocos2dxLuaJavaBridge");
        assertTrue(lua, lua.contains("callLuaFunctionWithString 7 failed"));
        assertTrue(lua, lua.contains("releaseLuaFunction 7"));
    }

    @Test
    public void paidPurchaseGoesToLuaIsConsumedAndTracksRevenue() throws Exception {
        GoogleBillingToLua billing = GoogleBillingToLua.getInstance();
        // The query made at start returned an empty list, so a price for 10003 is fed straight to
        // the query listener for the revenue step to find.
        GoogleBillingTool.getInstance().mOnQueryFinishedListener.onSkuDetailsResponse(BillingResponse.OK, Collections.singletonList(
                new SkuDetails("{\"productId\":\"10003\",\"price\":\"$4.99\"}")));
        String json = "{\"orderId\":\"GPA.1234\",\"productId\":\"10003\",\"purchaseToken\":\"tok-3\",\"purchaseTime\":1700000000000}";
        // Sets the Lua function that the purchase result goes to without calling purchaseInApp,
        // which would start a purchase flow.
        GoogleBillingToLua.buySkuFuncId = 9;
        ((PurchasesUpdatedListener) billing.mOnPurchaseFinishedListener).onPurchasesUpdated(BillingResponse.OK,
                Collections.singletonList(new Purchase(json, "sig")));
        // Runs whatever the purchase handling posted to the main looper before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        String call = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").get(0).msg;
        String prefix = "callLuaFunctionWithString 9 ";
        assertTrue(call, call.startsWith(prefix));
        // Lua gets a JSON object keyed by position from "1". Each entry carries the purchase
        // fields, with the product id under skuId and the parsed purchase JSON under originalJson.
        JSONObject sent = new JSONObject(call.substring(prefix.length())).getJSONObject("1");
        assertEquals("GPA.1234", sent.getString("orderId"));
        assertEquals("10003", sent.getString("skuId"));
        assertEquals("tok-3", sent.getString("purchaseToken"));
        assertEquals(json, sent.getJSONObject("originalJson").toString());
        assertTrue(log("Cocos2dxLuaJavaBridge").contains("releaseLuaFunction 9"));
        assertTrue(log("BillingClient").contains("consumeAsync tok-3"));
        // The "$4.99" price fed above must come out as revenue 4.99 in USD, tagged with the
        // purchase's order id, under event token bqzl46.
        assertTrue(log("Adjust").contains("trackEvent bqzl46 callbackParameters={} revenue=4.99 currency=USD orderId=GPA.1234"));
    }

    @Test
    public void consumeSkuReachesTheBillingClient() {
        GoogleBillingToLua.consumeSku("tok-5");
        assertTrue(log("BillingClient").contains("consumeAsync tok-5"));
    }

    @Test
    public void getNumFromStrReadsStorePrices() {
        GoogleBillingToLua billing = GoogleBillingToLua.getInstance();
        // Leading non-numeric text such as $ or US$ is skipped: $0.99 gives 0.99, US$5 gives 5,
        // and plain 12.49 stays 12.49; delta 0 demands exact values.
        assertEquals(0.99, billing.getNumFromStr("$0.99"), 0);
        assertEquals(12.49, billing.getNumFromStr("12.49"), 0);
        assertEquals(5, billing.getNumFromStr("US$5"), 0);
    }
}
