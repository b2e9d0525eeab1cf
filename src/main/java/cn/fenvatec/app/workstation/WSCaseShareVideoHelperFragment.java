/*
 * Plays a single video whose URL arrives in the fragment arguments under "VideoUrl", with the
 * toolbar hidden and a custom mask laid over the player. Playback starts from
 * onSurfaceTextureAvailable, and the mask's play button retries with the URL cached in videoUrl
 * during onViewCreated. Player events arrive as JSON strings. A Started event hides the mask and
 * play button after a short delay. A Completed event shows them again as a replay button and sends
 * the showedCaseShareVideoRecordHelper request through AppCBSApi.
 */
package cn.fenvatec.app.workstation;

import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.VideoRecordDialogResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.media.video.BaseVideoPlayerFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;

public class WSCaseShareVideoHelperFragment extends BaseVideoPlayerFragment<ActivityViewModel> {
    /**
     * Set in onViewCreated. It is the empty string when there are no arguments or no "VideoUrl"
     * entry, and then the play button shows a toast instead of playing.
     */
    public String videoUrl;

    /**
     * 播放点击逻辑
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(videoUrl)) {
                toast(getResString(R.string.video_record_str_15));
            } else {
                play(videoUrl);
            }
        }
    };

    /**
     * 隐藏视频上的播放按钮
     * @param viewRoot 根容器
     */
    public static void hideControls(View viewRoot) {
        // 隐藏视频预览状态
        View mask = viewRoot.findViewById(R.id.mask_container);
        // Each lookup is null-checked, so a root that lacks these views is left unchanged. The
        // method is static and takes the root explicitly because it is called from a runnable
        // posted on that root.
        if (mask != null) {
            mask.setVisibility(View.INVISIBLE);
        }

        // 隐藏和显示按钮
        View play = viewRoot.findViewById(R.id.play);
        if (play != null) {
            play.setVisibility(View.INVISIBLE);
        }
    }

    private void onNavigationBackClick(View view) {
        finish();
    }

    private void onTitleClick(View view) {
        finish();
    }

    /**
     * 将视频地址信息传递给播放器并播放
     */
    public final void playVideoFromArguments() {
        final Bundle arguments = getArguments();
        // Returns without playing when there are no arguments or the URL is empty. The mask's play
        // button then stays hidden, because only a Completed event makes it visible.
        if (arguments == null) return;
        String url = arguments.getString("VideoUrl", "");
        if (TextUtils.isEmpty(url)) return;
        play(url);
    }

    @Override
    public boolean onBackPressed() {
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        // 视频停止时的视图
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The view is inflated against the player container for layout parameters but not attached
        // (attachToRoot is false), so it is passed to setCustomView instead of being added here.
        View mask = inflater.inflate(R.layout.view_video_record_helper_mask, getContainer(), false);

        // 隐藏和显示按钮
        View play = mask.findViewById(R.id.play);
        if (play != null) {
            // The play button starts invisible and is made visible again only by a Completed
            // event, where it becomes the replay control.
            play.setVisibility(View.INVISIBLE);
            play.setOnClickListener(playClickListener);
        }

        // 开始按钮
        View start = mask.findViewById(R.id.start);
        // Nothing in this fragment makes the start button visible again.
        if (start != null) start.setVisibility(View.INVISIBLE);

        // 设置自定义视图
        setCustomView(mask);

        // 顶部返回
        View back = findView(R.id.navigation_back);
        if (back != null) {
            back.setOnClickListener(this::onNavigationBackClick);
        }
        TextView title = (TextView) findView(R.id.navigation_title);
        if (title != null) {
            title.setText(R.string.video_record_list_str_32);
            title.setOnClickListener(this::onTitleClick);
        }

        final Bundle arguments = getArguments();
        // Only the URL is cached here; playback itself is started from onSurfaceTextureAvailable.
        videoUrl = arguments == null ? "" : arguments.getString("VideoUrl", "");
    }

    @Override
    public void handlePlayerEvent(String message) {
        super.handlePlayerEvent(message);
        // Messages that are not valid JSON are dropped by the empty catch. Types other than
        // Started and Completed are ignored here after the base class has handled the message.
        try {
            JSONObject object = new JSONObject(message);
            String type = object.optString("type", "");
            if ("Started".equals(type)) {
                final View viewRoot = getView();
                if (viewRoot != null) {
                    // The hide runs 300 ms after the Started event through the root's message
                    // queue. viewRoot is captured once, so the runnable uses the same view even if
                    // getView later returns null.
                    viewRoot.postDelayed(() -> hideControls(viewRoot), 300);
                }
            } else if ("Completed".equals(type)) {
                final View viewRoot = getView();
                if (viewRoot != null) {
                    // 显示视频预览信息
                    View mask = viewRoot.findViewById(R.id.mask_container);
                    if (mask != null) {
                        mask.setVisibility(View.VISIBLE);
                    }

                    // The cast requires R.id.play to be a TextView in the mask layout. Otherwise
                    // it throws ClassCastException, which the JSONException catch does not handle.
                    TextView play = (TextView) viewRoot.findViewById(R.id.play);
                    if (play != null) {
                        play.setText(R.string.video_record_list_str_35);
                        Drawable drawable = viewRoot.getContext().getResources().getDrawable(R.drawable.vr_helper_replay);
                        if (drawable != null) {
                            // setCompoundDrawables draws with the drawable's own bounds, which
                            // start empty. They are therefore set to the intrinsic size first, or
                            // the replay icon would not show above the text.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        }
                        play.setCompoundDrawables(null, drawable, null, null);
                        play.setVisibility(View.VISIBLE);
                    }

                    // 调用 API
                    request(AppCBSApi.class, "showedCaseShareVideoRecordHelper", new HashMap<>(), new ApiCallback<VideoRecordDialogResult>() {
                        @Override
                        public void onResponse(Call<VideoRecordDialogResult> call, VideoRecordDialogResult result) {
                        }

                        @Override
                        public void onFailure(Call<VideoRecordDialogResult> call, Throwable t) {
                        }

                        @Override
                        public void onNoNetwork(Call<VideoRecordDialogResult> call) {
                        }

                        @Override
                        public void onRequest(Call<VideoRecordDialogResult> call) {
                        }

                        @Override
                        public void onWaiting(Call<VideoRecordDialogResult> call) {
                        }
                    });
                }
            }
        } catch (JSONException ignore) {
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        // Starting from this callback ties playback to the moment the player's surface becomes
        // available.
        playVideoFromArguments();
    }
}
