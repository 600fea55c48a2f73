/*
 * Connects Lua to Google Play in-app billing through GoogleBillingTool. init hands the tool this
 * object's purchase and SKU-query listeners, and the query listener caches the returned
 * SkuDetails. purchaseInApp records a Lua callback handle, which the purchase listener uses when
 * the billing flow reports back. Each arriving purchase is serialised to a string for Lua and
 * consumed at once. If its SKU is in the cached list, it is also reported to Adjust as revenue,
 * with the amount parsed from the price string by getNumFromStr. Cancellations and errors send
 * "failed" to the same callback.
 */
package org.cocos2dx.lua.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class GoogleBillingToLua {

    /**
     * Single shared instance; the static entry points called from Lua and the listeners all work
     * on it.
     */
    private static final GoogleBillingToLua mGoogleBillingToLua = new GoogleBillingToLua();

    //购买结果的回调
    public static int buySkuFuncId = 0;
    //商品列表的回调
    public static int skuListFuncId = 0;

    MyOnPurchaseFinishedListener mOnPurchaseFinishedListener = new MyOnPurchaseFinishedListener();
    MyOnQueryFinishedListener mOnQueryFinishedListener = new MyOnQueryFinishedListener();
    MyOnStartSetupFinishedListener mOnStartSetupFinishedListener = new MyOnStartSetupFinishedListener();

    /**
     * Filled only by a successful SKU query; purchase handling reads it to find the price of the
     * bought SKU.
     */
    private List<SkuDetails> mSkuDetailsList;

    public static GoogleBillingToLua getInstance() {
        return mGoogleBillingToLua;
    }

    /**
     * Pulls the numeric part out of a price string. Decimals such as "4.99" are matched first and
     * cut out of the string, then whole-number runs are collected. All pieces are ordered by their
     * position in the shortened string and joined with commas. For "$4.99" the decimal pass stores
     * {1: "4.99"} and leaves "$", the integer pass finds nothing, and the result is 4.99.
     */
    public double getNumFromStr(String res) {
        String temp = "";
        Pattern p = Pattern.compile("(\\d+)");
        boolean result = p.matcher(res).find();
        if (result) {
            // 1、匹配小数，并将匹配到的小数添加到map
            Map<Integer, String> pos = new TreeMap<>();
            Pattern p2 = Pattern.compile("(\\d+\\.\\d+)");
            Matcher m2 = p2.matcher(res);
            while (m2.find()) {
                if (m2.group(1) == null) {
                    temp = "";
                } else {
                    temp = m2.group(1);
                }
                int where = res.indexOf(temp);
                String smallNum = res.substring(where, where + temp.length());
                pos.put(where, smallNum);
                res = res.substring(0, where) + res.substring(where + temp.length());
            }
            // 2、循环取出number中的数字
            Pattern p1 = Pattern.compile("(\\d+)");
            Matcher m = p1.matcher(res);
            while (m.find()) {
                if (m.group(1) == null) {
                    temp = "";
                } else {
                    temp = m.group(1);
                }
                int where = res.indexOf(temp);
                // 正则表达式 取到的数字 如果前一个字符是小数点 跳过并删除
                if (where > 0 && String.valueOf(res.charAt(where - 1)).equals(".")) {
                    res = res.substring(0, where - 1) + res.substring(where + temp.length());
                } else { // 否则 加入map
                    String bigNum = res.substring(where, where + temp.length());
                    pos.put(where, bigNum);
                    res = res.substring(0, where) + res.substring(where + temp.length());
                }
            }
            // 3、把number中和map中的记录整理到一起
            String ret = "";
            for (Map.Entry<Integer, String> set : pos.entrySet()) {
                ret += set.getValue() + ",";
            }
            // 4、去掉末尾的","
            ret = ret.substring(0, ret.length() - 1);
            temp = ret;
        }
        Log.d("lua", temp + "   11");
        return new BigDecimal(temp).doubleValue();
    }

    /**
     * Must run before any purchase: it creates the billing client inside GoogleBillingTool and
     * registers this object's listeners for purchase updates and SKU details.
     */
    public void init(Context context) {
        GoogleBillingTool.getInstance().init(context, mOnPurchaseFinishedListener, mOnQueryFinishedListener);
        Log.d("lua", "GoogleBillingUtil initBill");
    }

    /**
     * lua 调用 购买商品
     */

    public static void purchaseInApp(String skuId, int luaCallbackFunction) {
        Log.d("GoogleBilling Lua", "purchaseInApp skuId: " + skuId + "lucCallBackFunc: " + luaCallbackFunction);
        // The handle is stored after the flow is launched; the result arrives later through
        // MyOnPurchaseFinishedListener, which reads buySkuFuncId at that time.
        GoogleBillingTool.getInstance().purchaseInApp(AppActivity.activity, skuId);
        buySkuFuncId = luaCallbackFunction;
    }

    /**
     * Consumes the purchase so the same in-app item can be bought again; the consume result is not
     * passed back to Lua.
     */
    public static void consumeSku(String purchaseToken) {
        GoogleBillingTool.getInstance().consumeAsync(purchaseToken);
    }


    /**
     * Receives the results of purchase flows; one Lua callback handle serves them all, so the
     * handle set by the latest purchaseInApp call is the one used.
     */
    private class MyOnPurchaseFinishedListener implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(@BillingResponse int responseCode, @Nullable List<Purchase> purchases) {
            if (responseCode == BillingResponse.OK && purchases != null) {
                int i = 0;
                //interator 迭代器
                for (Purchase purchase : purchases) {
                    // Each purchase is wrapped as {"1": {...}}, numbered by its place in the
                    // batch; originalJson is embedded unquoted because it is already JSON.
                    String sku = "{";
                    i++;

                    if(i>1)
                    {
                        sku+=",";
                    }
                    String s = "\"" + i + "\":{ \"orderId\": \"" + purchase.getOrderId() +
                            "\",\"originalJson\":" + purchase.getOriginalJson() +
                            ",\"skuId\":\"" + purchase.getSku() +
                            "\",\"purchaseToken\":\"" + purchase.getPurchaseToken() +
                            "\",\"signature\":\"" + purchase.getSignature() +
                            "\",\"purchaseTime\":\"" + purchase.getPurchaseTime() + "\"}";

                    // Consumed right after its string is built, before it is reported to Lua and
                    // to Adjust.
                    consumeSku(purchase.getPurchaseToken());
                    sku += s;
                    sku += "}";

                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(buySkuFuncId, sku);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(buySkuFuncId);
                    Log.e("lua1", sku);

                    // Revenue goes to Adjust under a fixed event token, with the amount parsed
                    // from the matching SKU's display price, tagged "USD", and the order id
                    // attached.
                    for (SkuDetails sd : mSkuDetailsList) {
                        if (TextUtils.equals(sd.getSku(), purchase.getSku())) {
                            AdjustEvent event = new AdjustEvent("bqzl46");
                            event.setRevenue(getNumFromStr(sd.getPrice()), "USD");
                            event.setOrderId(purchase.getOrderId());
                            Adjust.trackEvent(event);
                        }
                    }

                }
            } else if (responseCode == BillingResponse.USER_CANCELED) {
                // A cancel sends the same "failed" string as other errors, so Lua cannot tell the
                // two apart.
                Log.e("lua", "MyOnPurchaseFinishedListener onPurchaseFail");
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(buySkuFuncId, "failed");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(buySkuFuncId);

            } else {
                Log.e("lua", "MyOnPurchaseFinishedListener errorr");
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(buySkuFuncId, "failed");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(buySkuFuncId);
            }
        }
    }


    /**
     * Handles the answer to the SKU query started on connection; on success it replaces the cached
     * list with a copy, on failure it only logs and keeps any earlier list.
     */
    private class MyOnQueryFinishedListener implements SkuDetailsResponseListener {
        @Override
        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> list) {
            Log.d("lua", "\n onSkuDetailsResponse:" + responseCode);
            if (mOnQueryFinishedListener != null) {
                if (responseCode == BillingResponse.OK && list != null) {
                    mSkuDetailsList = new ArrayList<>();
                    mSkuDetailsList.addAll(list);
                    Iterator<SkuDetails> iterator = mSkuDetailsList.iterator();
                    String skuStr = "";
                    while (iterator.hasNext()) {
                        SkuDetails details = iterator.next();
                        skuStr += "price:" + details.getPrice() + "  lua sku:" + details.getSku();
                    }
                } else {
                    Log.d("lua", "onQueryFail");
                }
            }
        }
    }

    /**
     * Setup callbacks; all three are left empty.
     */
    private class MyOnStartSetupFinishedListener implements GoogleBillingTool.OnStartSetupFinishedListener {
        // 安装成功
        @Override
        public void onSetupSuccess() {

        }

        @Override
        public void onSetupFail(int errorCode) {

        }

        @Override
        public void onSetupError() {

        }
    }


}
