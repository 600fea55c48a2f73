/*
 * Robolectric tests for AppActivity. The first checks that starting the activity sets the static
 * field and queries six products. The second drives the volume panel: bars mirror the music and
 * voice-call volumes as percentages, moving a bar sets its stream, and volume keys step the game
 * bar. It also checks that the panel closes three seconds after the last key. Requests and results
 * are read back from ShadowLog and the AudioManager.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startKeepsActivityAndQueriesTheSixProducts() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Running the main looper lets the callbacks that billing setup posted run, so the product
        // query has been made by the time the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(activity, AppActivity.activity);
        // BillingClient logs each request under its tag, so this checks the type and ids of the
        // product query started by init.
        assertTrue(ShadowLog.getLogsForTag("BillingClient").toString()
                .contains("querySkuDetailsAsync inapp [10001, 10002, 10003, 10004, 10005, 10006]"));
    }

    @Test
    public void volumeKeyShowsPanelThatSetsVolumesAndClosesAfterThreeSeconds() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int maxMusic = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int maxCall = audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // Music is set to half and voice call to full, so the two bars start from different
        // percentages.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxMusic / 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxCall, 0);

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // show() only commits a fragment transaction, so running pending transactions is needed
        // before the tag lookup can find the panel.
        activity.getFragmentManager().executePendingTransactions();
        VoiceVolumeFragment panel = (VoiceVolumeFragment) activity.getFragmentManager().findFragmentByTag("VoiceVolumeFragment");
        assertNotNull(panel);
        assertTrue(panel.getDialog().isShowing());
        // A bar shows the volume as a percentage of the maximum with integer division: with a
        // maximum of 15 the music volume is 7, and the bar shows 700/15 = 46.
        assertEquals(100 * (maxMusic / 2) / maxMusic, panel.mGameSeek.getProgress());
        assertEquals(100, panel.mVoiceSeek.getProgress());

        // Moving one bar changes only its own stream: voice call drops to 0 while music stays at
        // half.
        panel.mVoiceSeek.setProgress(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(maxMusic / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 100 percent maps back to the stream's full maximum.
        panel.mGameSeek.setProgress(100);
        assertEquals(maxMusic, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Volume keys inside the dialog move the game bar by 5 and clamp it to 0..100: up at 100
        // stays 100, down gives 95, and down from 3 gives 0, which also mutes music.
        press(panel.getDialog(), KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(100, panel.mGameSeek.getProgress());
        press(panel.getDialog(), KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(95, panel.mGameSeek.getProgress());
        panel.mGameSeek.setProgress(3);
        press(panel.getDialog(), KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, panel.mGameSeek.getProgress());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The panel closes 3 s after the last key. A press at 2.9 s restarts the timer, so the
        // panel is still open 2.9 s after that press and gone 0.2 s later (3.1 s), when
        // getDialog() is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        press(panel.getDialog(), KeyEvent.KEYCODE_VOLUME_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(panel.getDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(panel.getDialog());
    }

    /**
     * Sends a down then an up event, as one real key press does.
     */
    private static void press(Dialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
