/*
 * Plays a demo recording and runs an overlay of playback controls on top of the base video player
 * fragment. On content creation it loads the play and pause icons, installs the mask layout as the
 * custom view, and wires the back, title, seek bar, play button and tap area, then hides the
 * controls at once. Player events arrive as JSON strings in handlePlayerEvent, which swaps the
 * button icon, enables and fills the seek bar, and shows, keeps or hides the controls. Auto-hide
 * uses a java.util.Timer whose task runs off the UI thread and so posts back to maskView;
 * hideTimer is the shared handle that every show, keep or hide cancels first.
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
import com.dalritec.core.media.video.BaseVideoPlayerFragment;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityViewModel;
import unnamed.DisplayCutoutHelper;

public class WSVideoRecordDemoFragment extends BaseVideoPlayerFragment<ActivityViewModel> {

    /**
     * Root of the inflated overlay. The show, keep, hide and toggle methods look up the controls
     * container through it and return early while it is null, as does the timer task.
     */
    public View maskView;
    /**
     * Pending auto-hide timer. A cancelled Timer throws IllegalStateException if scheduled again,
     * so showControls replaces it with a new one instead of reusing it. Each path cancels the old
     * one first, so at most one hide is pending.
     */
    public Timer hideTimer;
    /**
     * Shown while playback is paused, completed or not yet started; pauseDrawable is shown while
     * playing. Both are read from resources once, in onContentViewCreated.
     */
    public Drawable playDrawable;
    public Drawable pauseDrawable;

    @Override
    public boolean onBackPressed() {
        // 不处理任何返回事件
        return false;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        setToolbarType(BaseActivity.ToolbarType.HIDE);

        //------------------------------------------------------------------------------------------

        playDrawable = getResources().getDrawable(R.drawable.vr_play_play);
        if (playDrawable != null) {
            playDrawable.setBounds(0 , 0, playDrawable.getIntrinsicWidth(), playDrawable.getIntrinsicHeight());
        }

        pauseDrawable = getResources().getDrawable(R.drawable.vr_play_pause);
        if (pauseDrawable != null) {
            pauseDrawable.setBounds(0 , 0, pauseDrawable.getIntrinsicWidth(), pauseDrawable.getIntrinsicHeight());
        }

        //------------------------------------------------------------------------------------------

        maskView = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_record_demo_mask, getContainer(), false);
        setCustomView(maskView);

        //------------------------------------------------------------------------------------------

        // 回退
        View navigationBack = findView(R.id.navigation_back);
        if (navigationBack != null) {
            navigationBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // 标题
        View navigationTitle = findView(R.id.navigation_title);
        // Tapping the title closes the screen, the same as the back arrow.
        if (navigationTitle != null) {
            navigationTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        //------------------------------------------------------------------------------------------

        // 进度
        SeekBar seekBar = findView(R.id.record_play_seekbar);
        if (seekBar != null) {
            // The bar starts with max 0 and disabled. The Started event enables it and sets max to
            // the reported duration, so it cannot be dragged before a length is known.
            seekBar.setMax(0);
            seekBar.setEnabled(false);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        // 播放/暂停
        ImageView playImage = findView(R.id.record_play);
        if (playImage != null) {
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action depends on state. While playing it calls pausePlayback; when
                    // paused (state 1) it calls startPlayback, which resumes. With no player or any
                    // other state, the arguments URL is loaded again.
                    if (player != null) {
                        if (player.isPlaying()) {
                            pausePlayback();
                        } else {
                            if (player.getState() == 1) {
                                startPlayback();
                            } else {
                                currentUrl = "";
                                loadVideoFromArguments();
                            }
                        }
                    } else {
                        currentUrl = "";
                        loadVideoFromArguments();
                    }
                }
            });
        }

        //------------------------------------------------------------------------------------------

        // 显示/隐藏控制按钮
        View touchRange = maskView.findViewById(R.id.play_touch_range);
        if (touchRange != null) {
            touchRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 切换控制按钮显示隐藏
                    toggleControls();
                }
            });
        }

        //------------------------------------------------------------------------------------------

        // 隐藏控制按钮
        hideControlsWith(true);
    }

    /**
     * super runs first, so the base player sees every event before the overlay reacts. The type
     * field picks the branch. An unknown type does nothing, and a string that is not valid JSON is
     * swallowed by the catch at the end. Most view changes go through post, so they run on the
     * view's message queue whatever thread delivered the event.
     */
    @Override
    public void handlePlayerEvent(String json) {
        super.handlePlayerEvent(json);
        try {
            JSONObject event = new JSONObject(json);
            String type = event.optString("type", "");

            // 播放开始
            if ("Started".equals(type)) {
                // Controls hide at once when playback starts. A missing duration defaults to 0,
                // which leaves the seek bar with no range even though it is enabled.
                hideControlsWith(true);
                final int duration = event.optInt("duration", 0);
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(true);
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setMax(duration);
                        }
                    });
                }
                final ImageView playImage = findView(R.id.record_play);
                if (playImage != null) {
                    playImage.post(new Runnable() {
                        @Override
                        public void run() {
                            playImage.setImageDrawable(pauseDrawable);
                        }
                    });
                }
            }

            // 恢复播放
            else if ("Resumed".equals(type)) {
                // Only Resumed shows the controls with the 3 second auto-hide. Paused, Completed
                // and Errored keep them on screen with no timer.
                showControls();
                final ImageView playImage = findView(R.id.record_play);
                if (playImage != null) {
                    playImage.post(new Runnable() {
                        @Override
                        public void run() {
                            playImage.setImageDrawable(pauseDrawable);
                        }
                    });
                }
            }

            // 暂停播放
            else if ("Paused".equals(type)) {
                keepControlsVisible();
                final ImageView playImage = findView(R.id.record_play);
                if (playImage != null) {
                    playImage.post(new Runnable() {
                        @Override
                        public void run() {
                            playImage.setImageDrawable(playDrawable);
                        }
                    });
                }
            }

            // 播放完成
            else if ("Completed".equals(type)) {
                // After completion the bar is disabled until the next Started event, and its
                // progress is reset to 0 through post.
                keepControlsVisible();
                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(false);
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(0);
                        }
                    });
                }
                final ImageView playImage = findView(R.id.record_play);
                if (playImage != null) {
                    playImage.post(new Runnable() {
                        @Override
                        public void run() {
                            playImage.setImageDrawable(playDrawable);
                        }
                    });
                }
            }

            // 正在播放
            else if ("Playing".equals(type)) {
                // Setting progress also triggers onProgressChanged, which redraws the time from
                // the bar's max. The direct updatePlayTime call draws it again from the event's
                // duration.
                final int duration = event.optInt("duration", 0);
                final int position = event.optInt("position", 0);
                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(position);
                        }
                    });
                }
                updatePlayTime(duration, position);
            }

            // 出错
            else if ("Errored".equals(type)) {
                // An error only keeps the controls visible; the icon and seek bar stay as they
                // were.
                keepControlsVisible();
            }
        } catch (JSONException ignored) {}
    }

    /**
     * The VideoUrl argument is loaded only once the surface texture exists, so playback has a
     * surface to render to.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        loadVideoFromArguments();
    }

    @Override
    public boolean isImmersiveMode() {
        return false;
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Called for user drags and for programmatic setProgress alike, so the time label follows
        // the thumb both while dragging and during playback.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updatePlayTime(seekBar.getMax(), progress);
        }

        // A drag begins by pausing playback; onStopTrackingTouch below seeks and resumes.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pausePlayback();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek goes to the released thumb position before startPlayback resumes playback.
            seekTo(seekBar.getProgress());
            startPlayback();
        }
    };

    //----------------------------------------------------------------------------------------------

    public final void showControls() {
        // 保持显示
        keepControlsVisible();

        // 重置定时隐藏器
        hideTimer = new Timer();
        // The task runs on the Timer's own thread, so it posts hideControls to maskView instead of
        // touching views directly. The animated hide comes 3000 ms after the most recent show,
        // unless a later show, keep or hide cancels this timer first.
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (maskView == null) {
                    return;
                }
                maskView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideControls();
                    }
                });
            }
        }, 3000);
    }

    /**
     * Cancels any pending auto-hide and makes the controls visible with no timer, so they stay
     * until a hide or toggle. In portrait, on a window where DisplayCutoutHelper reports no
     * cutout, it sets the flags without SYSTEM_UI_FLAG_FULLSCREEN. That brings the status bar back
     * while the layout stays stable and fullscreen.
     */
    public final void keepControlsVisible() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        if (maskView == null) {
            return;
        }

        View playActions = maskView.findViewById(R.id.play_actions_container);
        maskView.post(new Runnable() {
            @Override
            public void run() {
                if (playActions != null) {
                    playActions.setVisibility(View.VISIBLE);
                }
            }
        });

        //------------------------------------------------------------------------------------------

        final Activity activity = getActivity();
        if (portrait) {
            Window window = (activity == null ? null : activity.getWindow());
            if (window != null && !DisplayCutoutHelper.getInstance().hasCutout(window)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * Animated variant, used by the auto-hide timer task.
     */
    public final void hideControls() {
        hideControlsWith(false);
    }

    /**
     * With immediate true, the container is set INVISIBLE in a posted runnable. With false, a 500
     * ms accelerate-decelerate alpha fade runs instead. Either way the pending timer is cancelled
     * first. In portrait without a cutout, SYSTEM_UI_FLAG_FULLSCREEN is added to hide the status
     * bar, the counterpart of keepControlsVisible.
     */
    public final void hideControlsWith(boolean immediate) {
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        if (maskView == null) {
            return;
        }

        //------------------------------------------------------------------------------------------

        final Activity activity = getActivity();
        if (portrait) {
            Window window = (activity == null ? null : activity.getWindow());
            if (window != null && !DisplayCutoutHelper.getInstance().hasCutout(window)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }

        //------------------------------------------------------------------------------------------

        final View playActions = maskView.findViewById(R.id.play_actions_container);
        final AlphaAnimation hide = new AlphaAnimation(1, 0);
        hide.setInterpolator(new AccelerateDecelerateInterpolator());
        hide.setDuration(500);
        hide.setAnimationListener(new Animation.AnimationListener() {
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

        // 立即隐藏
        if (immediate) {
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (playActions != null) {
                        playActions.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        // 动画隐藏
        else {
            // The fade marks the container INVISIBLE as it starts. From then on toggleControls
            // reads it as hidden, and it stays hidden after the fade ends.
            final AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeOut.setDuration(500);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (playActions != null) {
                        playActions.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (playActions != null) {
                        playActions.startAnimation(fadeOut);
                    }
                }
            });
        }
    }

    /**
     * clearAnimation stops any running fade before the visibility is read. VISIBLE hides at once;
     * anything else shows the controls with the auto-hide timer. A tap during a fade therefore
     * shows the controls, because the fade has already marked them INVISIBLE.
     */
    public final void toggleControls() {
        if (maskView == null) {
            return;
        }

        View playActions = maskView.findViewById(R.id.play_actions_container);
        if (playActions == null) {
            return;
        }

        playActions.clearAnimation();
        if (playActions.getVisibility() == View.VISIBLE) {
            // 立即隐藏
            hideControlsWith(true);
        } else {
            // 显示
            showControls();
        }
    }

    //----------------------------------------------------------------------------------------------

    public final void loadVideoFromArguments() {
        // Missing arguments or an empty VideoUrl leave playback untouched; otherwise play receives
        // the URL. It is called from the surface callback and from the play button's reload
        // branches.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        String videoUrl = arguments.getString("VideoUrl", "");
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        play(videoUrl);
    }

    /**
     * Renders position/duration as mm:ss/mm:ss, treating both as milliseconds and truncating to
     * whole seconds. For duration 125400 and position 61999, 125 s becomes 02:05 and 61 s becomes
     * 01:01, giving 01:01/02:05. Minutes are not wrapped into hours, so a duration of 3725000
     * shows as 62:05. The view lookup happens on the calling thread and the text is set through
     * post.
     */
    public final void updatePlayTime(final int duration, final int position) {
        final TextView timeText = findView(R.id.record_play_time);
        if (timeText != null) {
            timeText.post(new Runnable() {
                @Override
                public void run() {
                    final int dm = duration / 1000;
                    final int dM = dm / 60;
                    final int dS = dm % 60;
                    final int pm = position / 1000;
                    final int pM = pm / 60;
                    final int pS = pm % 60;
                    timeText.setText(String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d", pM, pS, dM, dS));
                }
            });
        }
    }
}
