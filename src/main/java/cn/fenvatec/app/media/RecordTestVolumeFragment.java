/*
 * Runs a microphone volume test in a dialog-like panel: the user starts a recording, live volume
 * messages drive an indicator and a status label, and stopping the recording judges pass or fail
 * from the recorder's average level against a stored threshold. The layout is first adjusted for a
 * display cutout once window insets exist, and only then does showTestContainer reveal the panel
 * and attach the button listeners. The fields passed and stage form a small state machine shared
 * by onMessage, showTestResult, startRecordingTest and applyVolumeLevel: stage moves from 0 to 1
 * or 2 and then to 3, and passed can be cleared by a volume message or recomputed when the result
 * is shown. The exit code set along the way is broadcast when the fragment is destroyed.
 */
package cn.fenvatec.app.media;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.common.view.RecordVolumeIndicator;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.audio.AudioPlayer;
import com.dalritec.core.media.audio.AudioRecorder;
import com.dalritec.core.media.audio.BaseAudioRecorderFragment;
import com.dalritec.core.media.voice.VoiceRecognizer;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityViewModel;
import unnamed.AppConfig;
import unnamed.DisplayCutoutHelper;
import unnamed.Logger2;
import unnamed.VoiceRecognizerListener;

/**
 * Recorder steps such as startRecordTo, startRecord, releaseRecorder, stopRecord and
 * stopVoiceRecognize come from the base class; this class calls them in the orders shown in
 * startRecordingTest, showTestResult and resetTestState.
 */
public class RecordTestVolumeFragment extends BaseAudioRecorderFragment<ActivityViewModel> {
    /**
     * Bound in onContentViewCreated with a max of 6000 and null before that, so onMessage checks
     * it before each use.
     */
    public RecordVolumeIndicator volumeIndicator;
    /**
     * Bound in onContentViewCreated; onMessage sets its text and colour from each volume message.
     */
    public TextView runningLabel;

    /**
     * Starts true and is set back to true, with stage 0, by startRecordingTest and
     * applyVolumeLevel; onMessage can clear it, showTestResult recomputes it, and it picks the
     * result label, the button art, the tracked events and what the completed button does.
     */
    public boolean passed = true;
    /**
     * Values traced through the code: 0 before any result, 1 after a flagged sample during
     * recording, 2 after a result with no earlier flag, 3 after both.
     */
    public int stage = 0;
    /**
     * Empty until startRecordingTest builds a file name; togglePlayback plays whatever path is
     * stored here.
     */
    public String recordPath = "";
    /**
     * Exit code sent from onDestroy: 1 after a headset change, 2 after close or back, 3 when a
     * passed test is confirmed, otherwise 0.
     */
    public int result = 0;

    /**
     * Recording settings come from the shared AppConfig and SP singletons; startRecordingTest
     * passes these three values to AudioRecorder.init.
     */
    @Override
    public AudioRecorder.AudioEncodeConfig getRecordConfig() {
        return AppConfig.getInstance().getRecordConfig();
    }

    @Override
    public int getSampleRate() {
        return AppConfig.getInstance().getSampleRate();
    }

    @Override
    public String getRecordPath() {
        return SP.getInstance().getRecordPath();
    }

    /**
     * Makes the status bar and window background transparent so the host screen shows through, and
     * hides the panel until showTestContainer reveals it after cutout adjustment;
     * setStatusBarColor needs API 21 (LOLLIPOP), hence the version check.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_test_volume, container, false);

        Window window = getActivity() == null ? null : getActivity().getWindow();
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View container_dialog = view == null ? null : view.findViewById(R.id.record_test_container);
        if (container_dialog != null) {
            container_dialog.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * showTestResult(false) releases any recorder but changes panels only if the recorder reports
     * recorded seconds above zero; the shared player is then resumed and the play button reset.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showTestResult(false);
        setPlaybackState(true);
    }

    /**
     * While resumed, a JSON string whose type is LossAudioFocus ends the test through
     * onAudioFocusLost, and MSG_VOLUME updates the display and the pass state; a string that is
     * not JSON only prints a stack trace.
     */
    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        super.onMessage(what, arg1, arg2, obj);
        Logger2.log("WSAnswerWithVoiceFragment", "onAudioRecorderStateChanged what: " + what + ", arg1: " + arg1 + ", arg2: " + arg2 + ", obj: " + obj);

        if (isResumed() && obj instanceof String) {
            String data = (String) obj;
            try {
                JSONObject json = new JSONObject(data);
                String type = json.optString("type");
                if ("LossAudioFocus".equals(type)) {
                    onAudioFocusLost();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // MSG_VOLUME carries the current volume in arg1
        if (isResumed() && what == AudioRecorder.MSG_VOLUME) {
            // Levels at or below -7000 are ignored. The indicator gets arg1 shifted by 6000
            // against its max of 6000, so arg1 = -3000 shows 3000, half full.
            if (arg1 > -7000) {
                if (volumeIndicator != null) {
                    volumeIndicator.setVolume(arg1 + 6000);
                }

                if (runningLabel != null) {
                    // Index 1 of detectVolume(arg2) drives the label: above zero gives str_21 in
                    // red, otherwise str_22 in green.
                    int[] channels = AudioRecorder.getInstance().detectVolume(arg2);
                    boolean noise = channels[1] > 0;
                    runningLabel.setText(noise ? R.string.str_21 : R.string.str_22);
                    runningLabel.setTextColor(noise ? 0xFFF24D4D : 0xFF4FC58E);
                }

                // A flagged sample is looked for only while passed is true or stage is 0 or 2;
                // once passed is false at stage 1 or 3, later samples change nothing.
                if (!passed && stage != 0 && stage != 2) return;
                int[] channels = AudioRecorder.getInstance().detectVolume(arg2);
                boolean bad = channels[0] > 0;
                // Index 0 above zero clears passed and advances stage, 0 to 1 during recording and
                // 2 to 3 after a result; with passed true at stage 3, passed is cleared and stage
                // stays 3.
                if (bad) {
                    passed = false;
                    if (stage == 0) {
                        stage = 1;
                    } else if (stage == 2) {
                        stage = 3;
                    }
                }
            }
        }
    }

    /**
     * A player event of type Completed or Errored stops the player and puts the play button back
     * to its play icon; strings that are not JSON are ignored without logging.
     */
    @Override
    public void onPlayerEvent(int what, int arg1, int arg2, Object obj) {
        super.onPlayerEvent(what, arg1, arg2, obj);

        if (isResumed() && obj instanceof String) {
            String data = (String) obj;
            try {
                JSONObject json = new JSONObject(data);
                String type = json.optString("type");
                if ("Completed".equals(type) || "Errored".equals(type)) {
                    setPlaybackState(false);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * A HeadsetPlugChanged result computes the test result without switching panels, stops
     * playback, records result 1, hides the panel and shows a dialog whose confirm action finishes
     * the fragment.
     */
    @Override
    public void onFragmentResult(String event, Bundle data) {
        if ("HeadsetPlugChanged".equals(event)) {
            showTestResult(true);
            setPlaybackState(false);
            result = 1;

            View container_dialog = findView(R.id.record_test_container);
            if (container_dialog != null) {
                container_dialog.setVisibility(View.INVISIBLE);
            }

            showConfirmDialog(getResString(R.string.str_33), getResString(R.string.str_34), new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, null);
        }
    }

    /**
     * Binds the views that onMessage updates, then starts the cutout adjustment, which always ends
     * by revealing the panel.
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        volumeIndicator = view.findViewById(R.id.record_test_running_volume);
        if (volumeIndicator != null) {
            volumeIndicator.setMaxVolume(6000);
        }

        runningLabel = view.findViewById(R.id.record_test_running_label);

        adjustLayoutWhenReady();
    }

    /**
     * Back records result 2 and computes the result without switching panels before the base class
     * handles the press.
     */
    @Override
    public boolean onBackPressed() {
        result = 2;
        showTestResult(true);
        setPlaybackState(false);
        return super.onBackPressed();
    }

    /**
     * The broadcast is sent before super.onDestroy so RecordTestVolumeFinish carries the final
     * exit code under the key Result.
     */
    @Override
    public void onDestroy() {
        Bundle data = new Bundle();
        data.putInt("Result", result);
        sendLocalBroadcast("RecordTestVolumeFinish", data);
        super.onDestroy();
    }

    /**
     * Below API 23 (M) getRootWindowInsets does not exist, so padding is applied at once; on later
     * versions a null result reschedules this method on the decor view every 10 ms until insets
     * appear. Without a window the panel is shown unadjusted.
     */
    public final void adjustLayoutWhenReady() {
        Window window = getActivity() == null ? null : getActivity().getWindow();
        if (window == null) {
            showTestContainer();
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            applyCutoutPadding();
        } else {
            final View decor = window.getDecorView();
            final WindowInsets insets = decor.getRootWindowInsets();
            if (insets == null) {
                // insets are not attached yet, try again shortly
                decor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustLayoutWhenReady();
                    }
                }, 10);
            } else {
                applyCutoutPadding();
            }
        }
    }

    /**
     * Every exit path ends in showTestContainer, so the panel appears whether or not a cutout is
     * handled. Only the first cutout rectangle is used, and only when its bottom is above zero.
     */
    public final void applyCutoutPadding() {
        Window window = getActivity() == null ? null : getActivity().getWindow();
        if (window == null) {
            showTestContainer();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (!DisplayCutoutHelper.getInstance().hasCutout(window)) {
            showTestContainer();
            return;
        }
        List<Rect> cutoutRects = DisplayCutoutHelper.getInstance().getCutoutRects(window);
        if (cutoutRects != null && cutoutRects.size() > 0) {
            Rect rect = cutoutRects.get(0);
            if (rect != null && rect.bottom > 0) {
                ViewGroup container = getContainer();
                if (container == null) {
                    showTestContainer();
                    return;
                }
                ViewParent parent1 = container.getParent();
                if (parent1 instanceof ViewGroup) {
                    // Worked example: if the cutout bottom is 100 and dp2px(25) returns 50, the
                    // container's parent gets top padding 50; if dp2px(155) returns 310, height is
                    // 360, which becomes the grandparent's height (width -1, match parent), the
                    // panel's top padding and the top tip's height.
                    int in = dp2px(25);
                    int paddingTop = rect.bottom - in;
                    ((ViewGroup) parent1).setPadding(0, paddingTop, 0, 0);

                    int height = dp2px(155) + paddingTop;
                    ViewParent parent2 = parent1.getParent();
                    if (parent2 instanceof ViewGroup) {
                        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, height);
                        ((ViewGroup) parent2).setLayoutParams(layoutParams2);

                        ViewGroup container_dialog = (ViewGroup) findView(R.id.record_test_container);
                        if (container_dialog != null) {
                            container_dialog.setPadding(0, height, 0, 0);
                        }

                        View tip_top = findView(R.id.record_test_tip_top);
                        if (tip_top != null) {
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, height);
                            tip_top.setLayoutParams(layoutParams3);
                        }
                        showTestContainer();
                    } else {
                        showTestContainer();
                    }
                } else {
                    showTestContainer();
                }
            } else {
                showTestContainer();
            }
        } else {
            showTestContainer();
        }
    }

    /**
     * Runs only when the recorder reports permission and is not already recording; it also needs
     * the application to be a BaseApplication, and without one it returns before any view changes.
     */
    public final void startRecordingTest() {
        if (AudioRecorder.getInstance().checkPermission(this)
                && !AudioRecorder.getInstance().isRecording()) {
            Activity activity = getActivity();
            Application application = activity == null ? null : activity.getApplication();
            BaseApplication baseApplication = application instanceof BaseApplication
                    ? (BaseApplication) application : null;
            if (baseApplication == null) {
                return;
            }

            View container_close = findView(R.id.record_test_container_close);
            if (container_close != null) {
                container_close.setVisibility(View.GONE);
            }

            View record_test_start = findView(R.id.record_test_start);
            if (record_test_start != null) {
                record_test_start.setVisibility(View.GONE);
            }

            View record_test_running = findView(R.id.record_test_running);
            if (record_test_running != null) {
                record_test_running.setVisibility(View.VISIBLE);
            }

            View record_test_completed = findView(R.id.record_test_completed);
            if (record_test_completed != null) {
                record_test_completed.setVisibility(View.GONE);
            }

            View record_test_play = findView(R.id.record_test_play);
            if (record_test_play != null) {
                record_test_play.setVisibility(View.GONE);
            }

            View change_volume_container = findView(R.id.change_volume_container);
            if (change_volume_container != null) {
                change_volume_container.setVisibility(View.GONE);
            }

            View record_test_change_volume = findView(R.id.record_test_change_volume);
            if (record_test_change_volume != null) {
                record_test_change_volume.setVisibility(View.GONE);
            }

            // The state machine is reset before capture starts so volume messages from this run
            // begin at stage 0.
            passed = true;
            stage = 0;
            AudioRecorder.getInstance().init(baseApplication, getRecordPath(), getSampleRate(), getRecordConfig());
            AudioRecorder.getInstance().setVolumeDetect(10, SP.getVolumeSecAdB());
            // The name joins the cache path, "ter", the current time in milliseconds and the user
            // file tag, so cache /c, time 12345 and tag u give /c/ter12345u.mp3; togglePlayback
            // later plays this path.
            recordPath = String.format(Locale.CHINESE, "%s/ter%d%s.mp3",
                    SP.getInstance().getCachePath(),
                    System.currentTimeMillis(),
                    SP.getInstance().getUserFileTag());
            // All listener callbacks are empty; recognition output plays no part in the test.
            startRecordTo(recordPath, new VoiceRecognizerListener() {

                @Override
                public void onReady(VoiceRecognizer recognizer) {
                }

                @Override
                public void onError(VoiceRecognizer recognizer, int errorCode, String msg) {
                }

                @Override
                public void onEnd(VoiceRecognizer recognizer) {
                }

                @Override
                public void onResult(VoiceRecognizer recognizer, String result) {
                }

                @Override
                public void onPartialResult(VoiceRecognizer recognizer, String partialResult) {
                }

                @Override
                public void onStop(VoiceRecognizer recognizer) {
                }
            });
            startRecord();
        }
    }

    /**
     * Ends the test as if stopped: the result is computed and panels switch if anything was
     * recorded, playback stops, and a notice dialog with no actions appears.
     */
    public final void onAudioFocusLost() {
        showTestResult(false);
        setPlaybackState(false);
        showConfirmDialog(getResString(R.string.str_31), getResString(R.string.str_32), null, null);
    }

    /**
     * Maps seek bar progress 0..5000 to 1..10, e.g. 2500 gives 2500 / 5000 * 9 + 1 = 5.5, and
     * resets passed and stage so the next run starts fresh. Type 1 writes the left volume and any
     * other type the right; both stored volumes are then pushed to the recorder.
     */
    public final void applyVolumeLevel(int level, int type) {
        // seek bar progress 0..5000 maps to volume 1..10
        final float l = level / 5000f * 9f + 1;
        passed = true;
        stage = 0;

        if (type == 1) {
            AppConfig.getInstance().setLeftVolume(l);
        } else {
            AppConfig.getInstance().setRightVolume(l);
        }

        AudioRecorder.getInstance().setVolumeLevels(
                AppConfig.getInstance().getLeftVolume(),
                AppConfig.getInstance().getRightVolume());
    }

    /**
     * Pauses if playing, otherwise plays the last recording path; in both cases the button then
     * shows the pause icon and str_24. setBounds is needed because setCompoundDrawables, unlike
     * its WithIntrinsicBounds variant, draws with the bounds already set.
     */
    public final void togglePlayback() {
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().pause();
        } else {
            AudioPlayer.getInstance().play(recordPath);
        }

        TextView record_test_play = (TextView) findView(R.id.record_test_play);
        if (record_test_play != null) {
            final Drawable drawable = getResources().getDrawable(R.drawable.pop_btn_pause);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            record_test_play.setCompoundDrawables(null, drawable, null, null);
            record_test_play.setText(R.string.str_24);
        }
    }

    /**
     * Reads back the stored volume for the current beat type so the seek bar matches what
     * applyVolumeLevel saved; the recorder is initialised with the seek bar's context before
     * getBeatType is read.
     */
    public final void restoreVolumeSeekBar() {
        SeekBar seekBar = (SeekBar) findView(R.id.seek);
        if (seekBar != null) {
            AudioRecorder.getInstance().init(seekBar.getContext());
            final int type = AudioRecorder.getInstance().getBeatType();
            // A channel mode of 1 reads the left volume here, matching what applyVolumeLevel
            // writes for type 1. The value is clamped to 1..10 and mapped back to 0..5000. For
            // example, 5.5 gives 2500.
            final float f = type == 1 ? AppConfig.getInstance().getLeftVolume() : AppConfig.getInstance().getRightVolume();
            final float l = Math.max(Math.min(f, 10), 1);
            // setMax comes before setProgress because ProgressBar clamps progress to the current
            // max.
            seekBar.setMax(5000);
            seekBar.setProgress((int) ((l - 1) / 9f * 5000));
        }
    }

    /**
     * Stops recognition, releases the recorder and stops recording; the close and passed-confirm
     * actions call it before finishing.
     */
    public final void resetTestState() {
        stopVoiceRecognize();
        releaseRecorder();
        stopRecord();
    }

    /**
     * true resumes the shared player and false stops it; either way the button goes back to the
     * play icon and str_23.
     */
    public final void setPlaybackState(boolean playing) {
        if (playing) {
            AudioPlayer.getInstance().resume();
        } else {
            AudioPlayer.getInstance().stop();
        }

        TextView record_test_play = (TextView) findView(R.id.record_test_play);
        if (record_test_play != null) {
            final Drawable drawable = getResources().getDrawable(R.drawable.pop_btn_play);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            record_test_play.setCompoundDrawables(null, drawable, null, null);
            record_test_play.setText(R.string.str_23);
        }
    }

    /**
     * Releases and stops the recorder first; then, only if the recorder reports more than zero
     * recorded seconds, the result is computed and shown, otherwise no view or state changes. With
     * resetBellow true the current panels stay as they are.
     */
    public final void showTestResult(boolean resetBellow) {
        releaseRecorder();
        stopRecord();

        if (AudioRecorder.getInstance().getRecordSeconds() > 0) {
            // panels are only switched when not leaving the test
            if (!resetBellow) {
                View container_close = findView(R.id.record_test_container_close);
                if (container_close != null) {
                    container_close.setVisibility(View.VISIBLE);
                }

                View record_test_start = findView(R.id.record_test_start);
                if (record_test_start != null) {
                    record_test_start.setVisibility(View.GONE);
                }

                View record_test_running = findView(R.id.record_test_running);
                if (record_test_running != null) {
                    record_test_running.setVisibility(View.GONE);
                }

                View record_test_completed = findView(R.id.record_test_completed);
                if (record_test_completed != null) {
                    record_test_completed.setVisibility(View.VISIBLE);
                }

                View record_test_play = findView(R.id.record_test_play);
                if (record_test_play != null) {
                    record_test_play.setVisibility(View.VISIBLE);
                }

                View change_volume_container = findView(R.id.change_volume_container);
                if (change_volume_container != null) {
                    change_volume_container.setVisibility(View.GONE);
                }

                View record_test_change_volume = findView(R.id.record_test_change_volume);
                if (record_test_change_volume != null) {
                    record_test_change_volume.setVisibility(View.GONE);
                }
            }

            // The average level decides passed when passed is true or stage is 0 or 1; stage 0
            // then becomes 2 and 1 becomes 3. Trace: a flagged sample sets stage 1 with passed
            // false, this step recomputes passed from the average and moves to stage 3, and a
            // later call at stage 3 with passed false keeps the result.
            if (passed || stage == 0 || stage == 1) {
                passed = AudioRecorder.getInstance().getAveragePCMdB() >= SP.getVolumeAllAdB();
                if (stage == 0) {
                    stage = 2;
                } else if (stage == 1) {
                    stage = 3;
                }
            }

            // A pass shows green str_25 and the volume_btn_answer button, a fail red str_26 and
            // volume_btn_restart; that button's listener in showTestContainer finishes or restarts
            // according to passed.
            TextView record_test_completed_label = (TextView) findView(R.id.record_test_completed_label);
            if (record_test_completed_label != null) {
                record_test_completed_label.setTextColor(passed ? 0xFF4FC58E : 0xFFF24D4D);
                record_test_completed_label.setText(passed ? R.string.str_25 : R.string.str_26);
            }

            View record_test_completed_start = findView(R.id.record_test_completed_start);
            if (record_test_completed_start != null) {
                record_test_completed_start.setBackgroundResource(passed ? R.drawable.volume_btn_answer : R.drawable.volume_btn_restart);
            }

            trackEvent(passed ? "yl_008" : "yl_007");
        }
    }

    /**
     * Does nothing unless the panel exists. Dims the window to half-opaque black, shows the start
     * panel with title str_19, hides the running, completed, play and volume views, then attaches
     * a listener to each button it finds; these listeners drive the rest of the test.
     */
    public final void showTestContainer() {
        View container_dialog = findView(R.id.record_test_container);
        if (container_dialog != null) {
            Window window = getActivity() == null ? null : getActivity().getWindow();
            if (window != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
                window.setBackgroundDrawable(new ColorDrawable(0x80000000));
            }
            container_dialog.setVisibility(View.VISIBLE);

            View record_test_start = findView(R.id.record_test_start);
            if (record_test_start != null) {
                record_test_start.setVisibility(View.VISIBLE);
            }

            View record_test_running = findView(R.id.record_test_running);
            if (record_test_running != null) {
                record_test_running.setVisibility(View.GONE);
            }

            View record_test_completed = findView(R.id.record_test_completed);
            if (record_test_completed != null) {
                record_test_completed.setVisibility(View.GONE);
            }

            View record_test_play = findView(R.id.record_test_play);
            if (record_test_play != null) {
                record_test_play.setVisibility(View.GONE);
            }

            View change_volume_container = findView(R.id.change_volume_container);
            if (change_volume_container != null) {
                change_volume_container.setVisibility(View.GONE);
            }

            View record_test_change_volume = findView(R.id.record_test_change_volume);
            if (record_test_change_volume != null) {
                record_test_change_volume.setVisibility(View.GONE);
            }

            TextView record_test_title = (TextView) findView(R.id.record_test_title);
            if (record_test_title != null) {
                record_test_title.setText(R.string.str_19);
            }

            View container_close = container_dialog.findViewById(R.id.record_test_container_close);
            if (container_close != null) {
                // Close stops everything, records result 2 and finishes; showTestResult(true)
                // still computes and tracks the result without switching panels.
                container_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTestResult(true);
                        setPlaybackState(false);
                        resetTestState();
                        trackEvent("yl_005");
                        result = 2;
                        finish();
                    }
                });
            }

            View container_start = container_dialog.findViewById(R.id.record_test_start_action);
            if (container_start != null) {
                // Playback is stopped before a new recording; startRecordingTest itself does
                // nothing without permission or while a recording is running.
                container_start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPlaybackState(false);
                        startRecordingTest();
                        trackEvent("yl_002");
                    }
                });
            }

            View container_stop = container_dialog.findViewById(R.id.record_test_stop);
            if (container_stop != null) {
                // Stop ends the recording and switches to the completed panel through
                // showTestResult(false).
                container_stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPlaybackState(false);
                        showTestResult(false);
                        trackEvent("yl_003");
                    }
                });
            }

            View container_completed_close = container_dialog.findViewById(R.id.record_test_completed_start);
            if (container_completed_close != null) {
                // On a pass this finishes with result 3; on a fail it returns to the start panel
                // without resetting passed or stage, which startRecordingTest resets when the next
                // run begins.
                container_completed_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (passed) {
                            setPlaybackState(false);
                            resetTestState();
                            result = 3;
                            finish();
                        } else {
                            View record_test_start = findView(R.id.record_test_start);
                            if (record_test_start != null) {
                                record_test_start.setVisibility(View.VISIBLE);
                            }

                            View record_test_running = findView(R.id.record_test_running);
                            if (record_test_running != null) {
                                record_test_running.setVisibility(View.GONE);
                            }

                            View record_test_completed = findView(R.id.record_test_completed);
                            if (record_test_completed != null) {
                                record_test_completed.setVisibility(View.GONE);
                            }

                            View record_test_play = findView(R.id.record_test_play);
                            if (record_test_play != null) {
                                record_test_play.setVisibility(View.GONE);
                            }

                            View change_volume_container = findView(R.id.change_volume_container);
                            if (change_volume_container != null) {
                                change_volume_container.setVisibility(View.GONE);
                            }

                            View record_test_change_volume = findView(R.id.record_test_change_volume);
                            if (record_test_change_volume != null) {
                                record_test_change_volume.setVisibility(View.GONE);
                            }

                            setPlaybackState(false);
                            trackEvent("yl_004");
                        }
                    }
                });
            }

            TextView play = (TextView) findView(R.id.record_test_play);
            if (play != null) {
                // If the player reports itself playable it is resumed and the button shows play;
                // otherwise togglePlayback plays or pauses the recording.
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AudioPlayer.getInstance().isPlayable()) {
                            setPlaybackState(true);
                        } else {
                            togglePlayback();
                        }
                    }
                });
            }

            TextView change = (TextView) findView(R.id.change_volume);
            if (change != null) {
                // Opens the volume panel with title str_39, loads the seek bar from the stored
                // volume and tracks yl_009 or yl_010 according to passed.
                change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPlaybackState(false);

                        View record_test_start = findView(R.id.record_test_start);
                        if (record_test_start != null) {
                            record_test_start.setVisibility(View.GONE);
                        }

                        View record_test_running = findView(R.id.record_test_running);
                        if (record_test_running != null) {
                            record_test_running.setVisibility(View.GONE);
                        }

                        View record_test_completed = findView(R.id.record_test_completed);
                        if (record_test_completed != null) {
                            record_test_completed.setVisibility(View.GONE);
                        }

                        View record_test_play = findView(R.id.record_test_play);
                        if (record_test_play != null) {
                            record_test_play.setVisibility(View.GONE);
                        }

                        View change_volume_container = findView(R.id.change_volume_container);
                        if (change_volume_container != null) {
                            change_volume_container.setVisibility(View.VISIBLE);
                        }

                        View record_test_change_volume = findView(R.id.record_test_change_volume);
                        if (record_test_change_volume != null) {
                            record_test_change_volume.setVisibility(View.VISIBLE);
                        }

                        TextView record_test_title = (TextView) findView(R.id.record_test_title);
                        if (record_test_title != null) {
                            record_test_title.setText(R.string.str_39);
                        }

                        restoreVolumeSeekBar();

                        if (passed) {
                            trackEvent("yl_009");
                        } else {
                            trackEvent("yl_010");
                        }
                    }
                });
            }

            TextView complete = (TextView) findView(R.id.change_volume_completed_action);
            if (complete != null) {
                // Returns to the start panel. The event is tracked from passed before
                // applyVolumeLevel runs, because applyVolumeLevel resets passed to true; in the
                // other order yl_012 would always be reported.
                complete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View record_test_start = findView(R.id.record_test_start);
                        if (record_test_start != null) {
                            record_test_start.setVisibility(View.VISIBLE);
                        }

                        View record_test_running = findView(R.id.record_test_running);
                        if (record_test_running != null) {
                            record_test_running.setVisibility(View.GONE);
                        }

                        View record_test_completed = findView(R.id.record_test_completed);
                        if (record_test_completed != null) {
                            record_test_completed.setVisibility(View.GONE);
                        }

                        View record_test_play = findView(R.id.record_test_play);
                        if (record_test_play != null) {
                            record_test_play.setVisibility(View.GONE);
                        }

                        View change_volume_container = findView(R.id.change_volume_container);
                        if (change_volume_container != null) {
                            change_volume_container.setVisibility(View.GONE);
                        }

                        View record_test_change_volume = findView(R.id.record_test_change_volume);
                        if (record_test_change_volume != null) {
                            record_test_change_volume.setVisibility(View.GONE);
                        }

                        if (passed) {
                            trackEvent("yl_012");
                        } else {
                            trackEvent("yl_011");
                        }

                        SeekBar seekBar = (SeekBar) findView(R.id.seek);
                        if (seekBar != null) {
                            AudioRecorder.getInstance().init(seekBar.getContext());
                            final int type = AudioRecorder.getInstance().getBeatType();
                            // Saves the seek bar position to the channel chosen by the beat type,
                            // which also resets passed and stage.
                            applyVolumeLevel(seekBar.getProgress(), type);
                        }

                        TextView record_test_title = (TextView) findView(R.id.record_test_title);
                        if (record_test_title != null) {
                            record_test_title.setText(R.string.str_19);
                        }
                    }
                });
            }
        }
    }
}
