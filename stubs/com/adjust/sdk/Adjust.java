// Stand-in for the Adjust SDK (not served by any registry here): only the members this project calls.
// It sends nothing: trackEvent logs the event, and the ids are made at random once a run.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final String ADID = UUID.randomUUID().toString().replace("-", "");
    private static final String GOOGLE_AD_ID = UUID.randomUUID().toString();

    /**
     * Only logs the event, unlike the Adjust SDK, which sends it to Adjust.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event);
    }

    public static String getAdid() {
        return ADID;
    }

    public static void getGoogleAdId(Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onDeviceIdsRead.onGoogleAdIdRead(GOOGLE_AD_ID);
            }
        });
    }
}
