/*
 * Shows a small volume panel at the top of the screen with two sliders: one drives the music
 * stream and the other the voice-call stream. Each slider is treated as a 0 to 100 percentage of
 * its stream's maximum. bindViews first loads the current volumes into the sliders. It then
 * attaches listeners, so every later slider change writes the stream volume through
 * controlVolume(int, int). The dialog captures the hardware volume keys and uses them to step the
 * game slider, which goes down the same path. One Runnable, posted on the game slider, closes the
 * panel after three seconds without changes; each change re-posts it and onDismiss removes it.
 */
package org.cocos2dx.lua;

import android.app.DialogFragment;
import android.app.Service;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.tongzhuo.lbb.R;

import org.cocos2dx.lua.utils.ScreenUtils;

public class VoiceVolumeFragment extends DialogFragment {

    /**
     * Idle time in milliseconds before the panel closes itself; the countdown restarts on every
     * volume change.
     */
    private static final int DELAY_TIME = 3000;

    /**
     * Runs on the main thread through the game slider's handler; the fragment-manager check skips
     * the dismiss once the fragment is detached, and the state-loss variant avoids an exception if
     * the host has already saved its state.
     */
    private Runnable mDelayDismiss = new Runnable() {
        @Override
        public void run() {
            if (getFragmentManager() != null) {
                dismissAllowingStateLoss();
            }
        }
    };
    private int maxMusicVolume;
    private int maxCallVolume;

    SeekBar mGameSeek;
    SeekBar mVoiceSeek;

    private AudioManager mAudioManager;

    public static VoiceVolumeFragment newInstance() {
        return new VoiceVolumeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_voice_volume, container);
    }

    /**
     * Applied on every start, once the dialog and its window exist: the dim is removed and the
     * background made transparent so only the layout shows, sized 300 by 200 dp at the top of the
     * screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.f;
        window.setAttributes(params);
        window.setLayout(ScreenUtils.dip2px(getActivity(), 300), ScreenUtils.dip2px(getActivity(), 200));
        window.setGravity(Gravity.TOP);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Also reads the stream maxima that controlVolume relies on, so it must run before any slider
     * change.
     */
    protected void bindViews(View view) {
        mGameSeek = view.findViewById(R.id.mGameSeek);
        mVoiceSeek = view.findViewById(R.id.mVoiceSeek);

        mAudioManager = (AudioManager) getActivity().getSystemService(Service.AUDIO_SERVICE);

        // The sliders are filled before their listeners are attached, so this first setProgress
        // does not write a truncated volume back through controlVolume.
        updateVolume();


        // Fires for user drags and for programmatic setProgress calls alike, including those made
        // for the volume keys.
        mGameSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                controlVolume(AudioManager.STREAM_MUSIC, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mVoiceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                controlVolume(AudioManager.STREAM_VOICE_CALL, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Returning true for both the down and up events of the volume keys stops the system from
        // also handling them; only the down event moves the slider, so one press changes it once,
        // and other keys return false.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // 监控/拦截
                boolean result = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            controlVolume(true);
                        }
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            controlVolume(false);
                        }
                        break;
                    default:
                        result = false;
                }
                return result;
            }
        });

        // Starts the first auto-dismiss countdown as soon as the panel is bound.
        mGameSeek.postDelayed(mDelayDismiss, DELAY_TIME);
    }

    /**
     * Integer division truncates: with a maximum of 15 and a current volume of 7 the slider starts
     * at 100*7/15 = 46.
     */
    private void updateVolume() {
        maxMusicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxCallVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int currentCallVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        mGameSeek.setProgress(100 * currentMusicVolume / maxMusicVolume);
        mVoiceSeek.setProgress(100 * currentCallVolume / maxCallVolume);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unbindViews();
    }

    protected void unbindViews() {
        mAudioManager = null;
    }

    /**
     * Cancels a pending auto-dismiss so it cannot fire after the dialog has gone, whether it
     * closed by timeout or by the user.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mGameSeek != null) {
            mGameSeek.removeCallbacks(mDelayDismiss);
        }
        super.onDismiss(dialog);
    }


    /**
     * Maps a percentage back to a stream index by truncating division, e.g. 46 percent of a
     * maximum of 15 gives 6, then re-arms the timer so the panel stays open while the user keeps
     * adjusting.
     */
    private void controlVolume(int streamType, int progress) {
        // Any stream other than STREAM_MUSIC uses the voice-call maximum.
        int maxVolume = streamType == AudioManager.STREAM_MUSIC ? maxMusicVolume : maxCallVolume;
        // 将seekbar范围与streamType的范围进行匹配
        int index = maxVolume * progress / 100;
        // 调节streamType的音量
        mAudioManager.setStreamVolume(streamType,
                index,
                AudioManager.FLAG_PLAY_SOUND);

        // 进行计时
        mGameSeek.removeCallbacks(mDelayDismiss);
        mGameSeek.postDelayed(mDelayDismiss, DELAY_TIME);
    }

    /**
     * Steps the game slider by 5 clamped to 0..100, e.g. 97 goes to 100 and 3 to 0; the slider's
     * listener then sets the music volume and restarts the timer, so the keys only affect the
     * music stream.
     */
    private void controlVolume(boolean isAdd) {
        int oldProgress = mGameSeek.getProgress();
        int newProgress = isAdd ? oldProgress + 5 : oldProgress - 5;
        mGameSeek.setProgress(newProgress < 0 ? 0 : newProgress > 100 ? 100 : newProgress);
    }
}
