/*
 * Main activity. On creation it stores itself in the static activity field and passes itself to
 * the GoogleBillingToLua singleton's init. Both volume keys open a VoiceVolumeFragment panel
 * instead of getting the default key handling.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import org.cocos2dx.lua.utils.GoogleBillingToLua;

public class AppActivity extends Activity {

    /**
     * Set in onCreate and never cleared, so it holds the latest created instance for code that has
     * no Context of its own.
     */
    public static AppActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        GoogleBillingToLua.getInstance().init(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            VoiceVolumeFragment.newInstance().show(getFragmentManager(), "VoiceVolumeFragment");
            // Returning true marks the key as consumed, so super.onKeyDown and its default volume
            // handling are skipped.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
