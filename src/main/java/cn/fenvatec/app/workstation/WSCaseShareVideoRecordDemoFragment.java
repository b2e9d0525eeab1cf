/*
 * Plays a video from the "VideoUrl" argument in a vertical player, under a mask with a play/pause
 * button, a seek bar and an elapsed/total time label. Player events arrive as JSON strings in
 * handleJsonEvent. It switches the play icon, drives the seek bar, and decides whether the action
 * container is shown, shown with a 3 second auto-hide, or hidden. maskView and maskHideTimer are
 * the shared state: every show or hide cancels the pending timer first, and tapping the touch
 * range toggles the actions. In portrait, on windows without a display cutout, hiding the actions
 * also hides the status bar and showing them brings it back.
 */
package cn.fenvatec.app.workstation;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.media.video.BaseVerticalVideoPlayerFragment;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityViewModel;
import unnamed.DisplayCutoutHelper;

public class WSCaseShareVideoRecordDemoFragment extends BaseVerticalVideoPlayerFragment<ActivityViewModel> {
    /**
     * Inflated in onViewCreated; every show, hide and toggle method returns early while it is
     * null.
     */
    public View maskView;
    /**
     * The pending auto-hide. showActionsAutoHide replaces it with a new Timer, while showActions
     * and hideActions cancel it without clearing the field.
     */
    public Timer maskHideTimer;

    /**
     * Sized to their intrinsic bounds in onViewCreated. playDrawable is shown while paused or
     * finished, and pauseDrawable while playing.
     */
    public Drawable playDrawable;
    public Drawable pauseDrawable;

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for user drags and for programmatic setProgress calls alike, so the time label
            // follows the seek bar in both cases.
            updatePlayTime(seekBar.getMax(), progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback pauses while the thumb is dragged and resumes from the released position.
            // Progress uses the same unit as the duration set as max on Started.
            pausePlay();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTo(seekBar.getProgress());
            resumePlayback();
        }
    };

    public final void hideActionsAnimated() {
        hideActions(false);
    }

    /**
     * When immediately is true the container is hidden at once through a post; when false it fades
     * out over 500 ms.
     */
    public final void hideActions(boolean immediately) {
        // Cancelling first keeps an earlier auto-hide from firing after this call.
        if (maskHideTimer != null) {
            maskHideTimer.cancel();
        }
        View maskRoot = maskView;
        if (maskRoot == null) return;
        if (isPortrait) {
            Activity activity = getActivity();
            Window window = activity == null ? null : activity.getWindow();
            if (window != null && !DisplayCutoutHelper.getInstance().hasCutout(window)) {
                // Adding FULLSCREEN to the stable layout flags hides the status bar while the
                // actions are hidden; showActions sets the same flags without it. Windows with a
                // cutout are left untouched.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        final View actionsContainer = maskRoot.findViewById(R.id.play_actions_container);
        if (immediately) {
            // Posted to the mask's message queue, so the change lands on the UI thread.
            maskRoot.post(new Runnable() {
                @Override
                public void run() {
                    if (actionsContainer != null) {
                        actionsContainer.setVisibility(View.INVISIBLE);
                    }
                }
            });
            return;
        }
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        alpha.setDuration(500);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The container is set INVISIBLE as the fade starts. A view with a running animation is
        // still drawn, so it visibly fades out and then stays hidden.
        AlphaAnimation hide = new AlphaAnimation(1f, 0f);
        hide.setInterpolator(new AccelerateDecelerateInterpolator());
        hide.setDuration(500);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (actionsContainer != null) {
                    actionsContainer.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        maskRoot.post(new Runnable() {
            @Override
            public void run() {
                if (actionsContainer != null) {
                    actionsContainer.startAnimation(hide);
                }
            }
        });
    }

    public final void showActionsAutoHide() {
        showActions();

        // showActions above has already cancelled the previous timer, so a single auto-hide is
        // pending at a time.
        maskHideTimer = new Timer();
        // The TimerTask runs on the Timer's own thread, so the animated hide is posted back to the
        // mask's UI thread after 3000 ms, unless a later show or hide cancels it first.
        maskHideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (maskView == null) return;
                maskView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideActionsAnimated();
                    }
                });
            }
        }, 3000);
    }

    public final void showActions() {
        if (maskHideTimer != null) {
            maskHideTimer.cancel();
        }
        View maskRoot = maskView;
        if (maskRoot == null) return;
        final View actionsContainer = maskRoot.findViewById(R.id.play_actions_container);
        // Visibility is applied through the mask's queue; the timer was cancelled above, so no
        // auto-hide follows a plain show.
        maskRoot.post(new Runnable() {
            @Override
            public void run() {
                if (actionsContainer != null) {
                    actionsContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        Activity activity = getActivity();
        if (isPortrait) {
            Window window = activity == null ? null : activity.getWindow();
            if (window != null && !DisplayCutoutHelper.getInstance().hasCutout(window)) {
                // Brings the status bar back with the same flags as hideActions minus FULLSCREEN,
                // only in portrait and only on windows without a cutout.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    public final void toggleActions() {
        View maskRoot = maskView;
        if (maskRoot == null) return;
        final View actionsContainer = maskRoot.findViewById(R.id.play_actions_container);
        if (actionsContainer == null) return;
        // Any running fade is cleared first. A fade sets the container INVISIBLE when it starts,
        // so a tap during the fade counts as hidden and shows the actions again with auto-hide.
        actionsContainer.clearAnimation();
        if (actionsContainer.getVisibility() == View.VISIBLE) {
            hideActions(true);
        } else {
            showActionsAutoHide();
        }
    }

    /**
     * 将视频地址信息传递给播放器并播放
     */
    public final void loadVideoFromArguments() {
        final Bundle arguments = getArguments();
        // Returns without playing when there are no arguments or the URL is empty. It is called
        // both when the surface appears and from the play button to reload.
        if (arguments == null) return;
        String url = arguments.getString("VideoUrl", "");
        if (TextUtils.isEmpty(url)) return;
        playUrl(url);
    }

    public final void updatePlayTime(final int max, final int progress) {
        final TextView time = (TextView)findView(R.id.record_play_time);
        if (time != null) {
            // Posted to the label so the text is set on the UI thread.
            time.post(new Runnable() {
                @Override
                public void run() {
                    // Both values are milliseconds truncated to whole seconds. For example, max
                    // 125000 and progress 61500 give "01:01/02:05". Minutes are not carried into
                    // hours, so 3725000 ms shows as 62:05.
                    int maxTotalSeconds = max / 1000;
                    int maxTotalMinutes = maxTotalSeconds / 60;
                    int maxSeconds = maxTotalSeconds % 60;
                    int progressTotalSeconds = progress / 1000;
                    int progressTotalMinutes = progressTotalSeconds / 60;
                    int progressSeconds = progressTotalSeconds % 60;
                    time.setText(String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d",
                            progressTotalMinutes, progressSeconds, maxTotalMinutes, maxSeconds));
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public boolean isFullScreenLayout() {
        return false;
    }

    @Override
    public void handleJsonEvent(String message) {
        super.handleJsonEvent(message);
        // The base class sees every message first. Invalid JSON is swallowed by the empty catch,
        // and unknown types fall through all branches.
        try {
            JSONObject object = new JSONObject(message);
            String type = object.optString("type", "");

            if ("Started".equals(type)) {
                // A new playback hides the actions at once, enables seeking and sets the seek bar
                // range to the reported duration, which is 0 when the key is absent.
                hideActions(true);
                final int duration = object.optInt("duration", 0);

                final SeekBar seekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(true);
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setMax(duration);
                        }
                    });
                }

                final ImageView playImage = (ImageView) findView(R.id.record_play);
                if (playImage != null) {
                    playImage.post(new Runnable() {
                        @Override
                        public void run() {
                            playImage.setImageDrawable(pauseDrawable);
                        }
                    });
                }
            } else if ("Resumed".equals(type)) {
                // Resuming shows the actions briefly, with the 3 second auto-hide.
                showActionsAutoHide();

                final ImageView playImage = (ImageView) findView(R.id.record_play);
                if (playImage != null) {
                    playImage.post(new Runnable() {
                        @Override
                        public void run() {
                            playImage.setImageDrawable(pauseDrawable);
                        }
                    });
                }
            } else if ("Paused".equals(type)) {
                // Paused keeps the actions visible with no auto-hide, since showActions cancels
                // the timer and starts none.
                showActions();

                final ImageView playImage = (ImageView) findView(R.id.record_play);
                if (playImage != null) {
                    playImage.post(new Runnable() {
                        @Override
                        public void run() {
                            playImage.setImageDrawable(playDrawable);
                        }
                    });
                }
            } else if ("Completed".equals(type)) {
                showActions();

                final SeekBar seekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    // Seeking stays disabled until the next Started event. If progress was not
                    // already 0, resetting it fires onProgressChanged, so the label drops to 00:00
                    // over the old total.
                    seekBar.setEnabled(false);
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(0);
                        }
                    });
                }

                final ImageView playImage = (ImageView) findView(R.id.record_play);
                if (playImage != null) {
                    playImage.post(new Runnable() {
                        @Override
                        public void run() {
                            playImage.setImageDrawable(playDrawable);
                        }
                    });
                }
            } else if ("Playing".equals(type)) {
                // The posted setProgress refreshes the label through onProgressChanged using the
                // seek bar max. The direct updatePlayTime call uses the duration from this event
                // instead.
                final int duration = object.optInt("duration", 0);
                final int position = object.optInt("position", 0);

                final SeekBar seekBar = (SeekBar) findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(position);
                        }
                    });
                }

                updatePlayTime(duration, position);
            } else if ("Errored".equals(type)) {
                // After an error the actions stay visible, so the play button can be used to
                // reload.
                showActions();
            }

        } catch (JSONException ignore) {}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        playDrawable = getResources().getDrawable(R.drawable.vr_play_play);
        if (playDrawable != null) {
            playDrawable.setBounds(0, 0, playDrawable.getIntrinsicWidth(), playDrawable.getIntrinsicHeight());
        }
        pauseDrawable = getResources().getDrawable(R.drawable.vr_play_pause);
        if (pauseDrawable != null) {
            pauseDrawable.setBounds(0, 0, pauseDrawable.getIntrinsicWidth(), pauseDrawable.getIntrinsicHeight());
        }

        // 自定义视图
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated against the player container without attaching, then passed to showMaskView.
        // maskView must be set here before the touch-range lookup below and before hideActions at
        // the end.
        maskView = inflater.inflate(R.layout.view_video_record_demo_mask_vertical, getContainer(), false);
        showMaskView(maskView);

        // 顶部返回
        View back = findView(R.id.navigation_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WSCaseShareVideoRecordDemoFragment.this.finish();
                }
            });
        }
        View title = findView(R.id.navigation_title);
        if (title != null) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WSCaseShareVideoRecordDemoFragment.this.finish();
                }
            });
        }

        // 进度
        SeekBar seekBar = (SeekBar)findView(R.id.record_play_seekbar);
        if (seekBar != null) {
            // The seek bar starts with max 0 and disabled until a Started event supplies the
            // duration.
            seekBar.setMax(0);
            seekBar.setEnabled(false);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        // 播放按钮
        ImageView play = (ImageView)findView(R.id.record_play);
        if (play != null) {
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no player exists, or it is neither playing nor paused (state 1),
                    // currentUrl is cleared and the argument URL is loaded again.
                    if (player != null) {
                        if (player.isPlaying()) {
                            pausePlay();
                        } else if (player.getState() == 1) {
                            resumePlayback();
                        } else {
                            currentUrl = "";
                            loadVideoFromArguments();
                        }
                    } else {
                        currentUrl = "";
                        loadVideoFromArguments();
                    }
                }
            });
        }

        // 点子显示或者隐藏 actions
        View range = maskView.findViewById(R.id.play_touch_range);
        if (range != null) {
            range.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleActions();
                }
            });
        }

        // The actions start hidden with no fade. In portrait, on a window without a cutout, this
        // also hides the status bar from the first frame.
        hideActions(true);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        // Loading from this callback ties the playback start to the player's surface becoming
        // available.
        loadVideoFromArguments();
    }
}
