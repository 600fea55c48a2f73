/*
 * Wraps a Play Billing client as a singleton. init builds the client with the caller's purchase
 * listener and opens the connection. Once setup succeeds, it queries details for a fixed set of
 * in-app SKU ids and delivers them to the query listener stored by init. purchaseInApp launches a
 * billing flow whose result goes to that purchase listener, and consumeAsync consumes a purchase
 * token. init must run before purchaseInApp, which needs the client that init creates.
 */
package org.cocos2dx.lua.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleBillingTool {
    private static final GoogleBillingTool mGoogleBillingTool = new GoogleBillingTool();
    //初始化消费商品
    private String[] inAppSKUS = {"10001", "10002","10003","10004","10005","10006"};
    //google谷歌服务类
    private BillingClient mBillingClient;
    //查询商品回调们
    public SkuDetailsResponseListener mOnQueryFinishedListener;

    public static GoogleBillingTool getInstance() {
        return mGoogleBillingTool;
    }

    public void init( Context mActivity, PurchasesUpdatedListener mPurchasesUpdatedListener, SkuDetailsResponseListener _mOnQueryFinishedListener) {
        mOnQueryFinishedListener = _mOnQueryFinishedListener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(mPurchasesUpdatedListener).build();
        // Setup is asynchronous: the inventory query runs only on an OK response, and a disconnect
        // is only logged, with no reconnection here.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    Log.d("GoogleBillingTool lua", "onBillingSetupFinished: ");
                    queryInventory();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d("GoogleBillingTool lua", "onBillingServiceDisconnected: ");
            }
        });
    }

    /**
     *应用内购买
     * @param activity
     * @param skuId 商品id
     */
    public void purchaseInApp(Activity activity, String skuId) {
        Log.d("GoogleBillingTool lua", "purchaseInApp: "+skuId);
        // Only the in-app type is requested, matching the type used by the SKU query.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(skuId)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * 查询商品；
     */
    private void queryInventory() {
        // 构建一个skuList
        List<String> skuList = new ArrayList<> ();
        Collections.addAll(skuList, inAppSKUS);
        //构建商品参数对象
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        //存进参数 类型 应用内产品
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // 向谷歌查询 商品之后 返回商品列表到监听器里
        mBillingClient.querySkuDetailsAsync(params.build(), mOnQueryFinishedListener);
    }

    public void consumeAsync(String purchaseToken) {
        // Does nothing before init has created the client; the consume listener ignores the
        // outcome.
        if (mBillingClient != null)
             mBillingClient.consumeAsync(purchaseToken, new MyConsumeResponseListener ());
    }
    private class MySkuDetailsResponseListener implements SkuDetailsResponseListener {

        @Override
        public void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> list) {
        }
    }

    private class MyConsumeResponseListener implements ConsumeResponseListener {
        @Override
        public void onConsumeResponse(int responseCode, String s) {
        }
    }

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int errorCode);

        void onSetupError();
    }
}
