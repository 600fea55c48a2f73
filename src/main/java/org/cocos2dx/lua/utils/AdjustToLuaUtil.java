/*
 * Bridges Lua calls to the Adjust SDK. It sends events whose parameters arrive as a JSON string
 * and returns the Adjust device id. It also fetches the Google advertising id asynchronously and
 * hands it to a Lua callback.
 */
package org.cocos2dx.lua.utils;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnDeviceIdsRead;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class AdjustToLuaUtil {

    /**
     * Lua function handle for the advertising-id request; it is read when the result arrives, not
     * when the request is made.
     */
    public static int GoogldAdidCallbackHandler = 0;
    /**
     * 发送打点信息
     *
     * @param eventKey
     */
    public static void trackEvent(String eventKey, String value) {
        // Each parsed value becomes a string through + "", so a null value is sent as "null".
        Map<String, Object> eventValue = JsonToMap.toMap(value);
        AdjustEvent event = new AdjustEvent(eventKey);
        for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
            event.addCallbackParameter(entry.getKey(), entry.getValue() + "");
        }
        Adjust.trackEvent(event);
    }



    /**
     * 获取adid
     * @return
     */
    public static String getAdid(){
        String adID = Adjust.getAdid();
        Log.d("adid", adID + "");

        return adID;
    }

    public static void getGoogleAdId(final int _googldAdidCallbackHandler) {
        GoogldAdidCallbackHandler =_googldAdidCallbackHandler;
        Adjust.getGoogleAdId(AppActivity.activity, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                Log.d("googleAdId", googleAdId + "");
                // The handle is released after this one call, so each request needs a fresh handle
                // from Lua.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GoogldAdidCallbackHandler, googleAdId);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(GoogldAdidCallbackHandler);
            }
        });
    }
}
