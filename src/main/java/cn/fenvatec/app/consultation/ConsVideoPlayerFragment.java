/*
 * Plays one video full screen under an inflated overlay holding navigation, a play/pause button, a
 * seek bar and a time label. The base player reports JSON events to handlePlayerEvent, which
 * switches on "type" to update the seek bar, the button icon and the overlay, posting view changes
 * to the views. Playback is prepared from the "VideoUrl" argument once the video surface is
 * available, and again when the play button finds no usable player. The overlay controls share one
 * Timer that hides them 3 s after being shown, and each show or hide cancels it first.
 */
package cn.fenvatec.app.consultation;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class ConsVideoPlayerFragment extends BaseVideoPlayerFragment<ActivityViewModel> {
    /**
     * Icons swapped onto the play button: playIcon while paused, completed or idle, pauseIcon
     * while playing.
     */
    private Drawable playIcon;
    private Drawable pauseIcon;

    /**
     * Overlay inflated in onViewCreated; it is null before then, which is why the show, hide and
     * toggle helpers check it.
     */
    private View maskView;

    /**
     * Pending auto-hide timer, replaced by each scheduleAutoHide and cancelled by every show or
     * hide; a cancelled Timer cannot schedule again, so a new one is made each time.
     */
    private Timer hideTimer;

    @Override
    public boolean isAutoPause() {
        return false;
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

    @Override
    public boolean isImmersiveMode() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPlayerFinished() {
    }

    /**
     * Parses each event as JSON; text that is not a JSON object is ignored, and a missing "type"
     * becomes "" so no branch runs. Numeric fields default to 0 when absent.
     */
    @Override
    public void handlePlayerEvent(String event) {
        super.handlePlayerEvent(event);
        try {
            JSONObject eventJSON = new JSONObject(event);
            String type = eventJSON.optString("type", "");
            // On start the controls hide at once and the seek bar range becomes the reported
            // duration, in the millisecond units showPlayTime expects.
            if ("Started".equals(type)) {
                // 隐藏播放操作
                hidePlayActions(true);

                // 保存视频总时长信息并更新进度条信息
                final int duration = eventJSON.optInt("duration", 0);

                // 更新进度条信息
                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(true);
                    // Posted so the change runs on the view's UI thread; the other view updates
                    // below are posted the same way.
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setMax(duration);
                        }
                    });
                }

                // 更新播放按钮图标
                final ImageView playButton = findView(R.id.record_play);
                if (playButton != null) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setImageDrawable(pauseIcon);
                        }
                    });
                }
            } else if ("Resumed".equals(type)) {
                // 播放操作自动隐藏
                scheduleAutoHide();

                // 使能进度条
                SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.setEnabled(true);
                }

                // 恢复播放修改播放按钮
                final ImageView playButton = findView(R.id.record_play);
                if (playButton != null) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setImageDrawable(pauseIcon);
                        }
                    });
                }
            } else if ("Paused".equals(type)) {
                // 显示播放操作
                showPlayActions();

                // 暂停播放修改播放按钮
                final ImageView playButton = findView(R.id.record_play);
                if (playButton != null) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setImageDrawable(playIcon);
                        }
                    });
                }
            } else if("Completed".equals(type)) {
                // 显示播放操作
                showPlayActions();

                // 重置进度条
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

                // 恢复播放按钮样式
                final ImageView playButton = findView(R.id.record_play);
                if (playButton != null) {
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setImageDrawable(playIcon);
                        }
                    });
                }

                // 复位播放偏移
                View root = getView();
                if (root != null) {
                    root.post(new Runnable() {
                        @Override
                        public void run() {
                            seekTo(0);
                        }
                    });
                }
            } else if ("Playing".equals(type)) {
                // Progress ticks move the thumb to the position and refresh the time label; the
                // seek bar maximum set on "Started" is left unchanged.
                final int duration = eventJSON.optInt("duration", 0);
                final int position = eventJSON.optInt("position", 0);

                final SeekBar seekBar = findView(R.id.record_play_seekbar);
                if (seekBar != null) {
                    seekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(position);
                        }
                    });
                }
                showPlayTime(duration, position);
            } else if ("Errored".equals(type)) {
                // On error only the controls are shown, which keeps the play button reachable.
                showPlayActions();
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Depends on onViewCreated having inflated maskView. The player's videoView is detached from
     * its current parent and re-added to video_container at full width and content height; without
     * a container or a ViewGroup parent it stays where it was.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        maskView.setBackgroundColor(0xFF222222);

        // 将视频视图移入视频容器
        RelativeLayout videoContainer = findView(R.id.video_container);
        ViewParent parent = videoView.getParent();
        if (videoContainer != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(videoView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(params);
            videoContainer.addView(videoView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // 播放/暂停图标
        playIcon = getResources().getDrawable(R.drawable.vr_play_play);
        if (playIcon != null) {
            playIcon.setBounds(0, 0, playIcon.getIntrinsicWidth(), playIcon.getIntrinsicHeight());
        }

        pauseIcon = getResources().getDrawable(R.drawable.vr_play_pause);
        if (pauseIcon != null) {
            pauseIcon.setBounds(0, 0, pauseIcon.getIntrinsicWidth(), pauseIcon.getIntrinsicHeight());
        }

        // 构造覆盖视图
        maskView = LayoutInflater.from(getActivity()).inflate(R.layout.view_cons_video_player_mask, getContainer(), false);
        setCustomView(maskView);

        // 点击返回按钮关闭当前页面
        final View backView = findView(R.id.navigation_back);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // 点击标题关闭当前页面
        TextView navTitle = findView(R.id.navigation_title);
        if (navTitle != null) {
            Bundle arguments = getArguments();
            // The title comes from the "Title" argument, empty when absent or when there are no
            // arguments; tapping it closes the page like the back view.
            navTitle.setText(arguments != null ? arguments.getString("Title", "") : "");
            navTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // 拖动进度条
        SeekBar seekbar = findView(R.id.record_play_seekbar);
        if (seekbar != null) {
            // Max 0 and disabled until a "Started" event supplies the duration, so the bar cannot
            // be dragged before playback begins.
            seekbar.setMax(0);
            seekbar.setEnabled(false);
            seekbar.setOnSeekBarChangeListener(seekBarListener);
        }

        // 点击视频播放/暂停
        final ImageView playButton = findView(R.id.record_play);
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A playing player is paused; one whose getState() returns 1 is started;
                    // otherwise, or with no player at all, currentUrl is cleared and the video is
                    // prepared again from the arguments.
                    if (player != null) {
                        if (player.isPlaying()) {
                            pausePlayback();
                        } else if (player.getState() == 1) {
                            startPlayback();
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

        // 点击中间区域切换播放操作显示
        View playTouchRange = maskView.findViewById(R.id.play_touch_range);
        // Taps on the middle area flip the controls between hidden and shown with auto-hide.
        if (playTouchRange != null) {
            playTouchRange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleActions();
                }
            });
        }

        // 默认隐藏播放操作
        hidePlayActions(true);
    }

    /**
     * Shows the controls, which cancels the previous timer, then starts a fresh Timer whose task
     * fires once after 3000 ms. The task runs on the timer's own thread, so it posts the fade to
     * maskView's UI thread.
     */
    private void scheduleAutoHide() {
        showPlayActions();
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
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

    /**
     * Fade-out path of hidePlayActions, used by the auto-hide timer.
     */
    private void hideActionsAnimated() {
        hidePlayActions(false);
    }

    /**
     * Cancels any pending auto-hide first, so controls shown here stay until something hides them.
     * The container is looked up now but made VISIBLE on the UI thread.
     */
    private void showPlayActions() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        if (maskView == null) {
            return;
        }

        final View actions = maskView.findViewById(R.id.play_actions_container);
        maskView.post(new Runnable() {
            @Override
            public void run() {
                if (actions != null) {
                    actions.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * With immediate true an INVISIBLE change is posted; with false a 500 ms alpha fade from 1 to
     * 0 runs. In both cases a pending auto-hide timer is cancelled first.
     */
    private void hidePlayActions(boolean immediate) {
        // 取消定时器
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        if (maskView == null) {
            return;
        }

        final View actions = maskView.findViewById(R.id.play_actions_container);
        if (immediate) {
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    if (actions != null) {
                        actions.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            AlphaAnimation begin = new AlphaAnimation(1, 0);
            begin.setInterpolator(new AccelerateDecelerateInterpolator());
            begin.setDuration(500);
            begin.setAnimationListener(new Animation.AnimationListener() {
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

            final AlphaAnimation end = new AlphaAnimation(1, 0);
            end.setInterpolator(new AccelerateDecelerateInterpolator());
            end.setDuration(500);
            end.setAnimationListener(new Animation.AnimationListener() {
                // The container is marked INVISIBLE as the fade starts; Android still draws a view
                // while its animation runs, and the view stays hidden once it ends.
                @Override
                public void onAnimationStart(Animation animation) {
                    if (actions != null) {
                        actions.setVisibility(View.INVISIBLE);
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
                    if (actions != null) {
                        actions.startAnimation(end);
                    }
                }
            });
        }
    }

    /**
     * clearAnimation stops a fade in progress before the visibility check. During a fade the
     * container is already INVISIBLE, so a tap then shows it again; a visible container is hidden
     * at once.
     */
    private void toggleActions() {
        if (maskView == null) {
            return;
        }

        final View actions = maskView.findViewById(R.id.play_actions_container);
        if (actions == null) {
            return;
        }

        actions.clearAnimation();
        if (actions.getVisibility() == View.VISIBLE) {
            hidePlayActions(true);
        } else {
            scheduleAutoHide();
        }
    }

    /**
     * Each time the surface becomes available, currentUrl is cleared and the video is prepared
     * again from the arguments.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        super.onSurfaceTextureAvailable(surfaceTexture, width, height);

        // 更新当前视频地址
        currentUrl = "";

        // 加载播放视频
        loadVideoFromArguments();
    }

    /**
     * Does nothing without arguments or with a missing or empty "VideoUrl"; otherwise hands the
     * URL to preparePlayer.
     */
    private void loadVideoFromArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        String dataUrl = arguments.getString("VideoUrl", "");
        if (TextUtils.isEmpty(dataUrl)) {
            return;
        }

        preparePlayer(dataUrl);
    }

    /**
     * Formats milliseconds as mm:ss/mm:ss, current time first. Example: position 61500 and
     * duration 125000 give 61 s and 125 s, shown as "01:01/02:05". Minutes are not capped, so
     * 3700000 ms shows as "61:40".
     */
    private void showPlayTime(final int duration, final int position) {
        final TextView playTime = findView(R.id.record_play_time);
        if (playTime != null) {
            playTime.post(new Runnable() {
                @Override
                public void run() {
                    int maxSeconds = duration / 1000;
                    int maxMinute = maxSeconds / 60;
                    int maxSecond = maxSeconds % 60;

                    int curSeconds = position / 1000;
                    int curMinute = curSeconds / 60;
                    int curSecond = curSeconds % 60;

                    playTime.setText(String.format(Locale.CHINESE, "%02d:%02d/%02d:%02d", curMinute, curSecond, maxMinute, maxSecond));
                }
            });
        }
    }

    /**
     * The label shows the thumb position against the bar's maximum, which equals the duration
     * after "Started"; it also fires for setProgress calls from "Playing" events. Touching the bar
     * pauses, and releasing seeks to the chosen position and resumes.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            showPlayTime(seekBar.getMax(), progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pausePlayback();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTo(seekBar.getProgress());
            startPlayback();
        }
    };

    /**
     * Applies the same full-screen look on each configuration change: toolbar hidden and untitled,
     * status bar color set, immersive mode, window FLAG_FULLSCREEN, and the content container
     * gone.
     */
    @Override
    public void applyOrientation(Configuration newConfig) {
        // 默认设置隐藏
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // 更新状态栏样式
        setStatusBarColor(new ColorDrawable(getResources().getColor(R.color.color_base_bar_hint)));

        // 设置标题
        setToolbarTitle("");
        enterImmersiveMode();

        // 设置全屏显示
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 隐藏界面内容层
        if (contentContainer != null) {
            contentContainer.setVisibility(View.GONE);
        }
    }
}
