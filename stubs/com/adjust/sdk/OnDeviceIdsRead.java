// Stand-in for the Adjust SDK (not served by any registry here): only the members this project calls.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
