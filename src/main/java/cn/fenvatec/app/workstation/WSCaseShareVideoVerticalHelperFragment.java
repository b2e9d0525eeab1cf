/*
 * A vertical video player screen plays a helper video whose address comes from the "VideoUrl"
 * fragment argument and lays a mask with play and start controls over it. The video starts once
 * the surface texture is ready. After that, JSON player events drive the overlay: "Started" hides
 * the mask and play button, and "Completed" shows them again as a replay control. "Completed" also
 * sends the showedCaseShareVideoRecordHelper request through the base class. The play button
 * replays the address stored in videoUrl, which is read from the same argument when the content
 * view is created.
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
import com.dalritec.core.media.video.BaseVerticalVideoPlayerFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;

public class WSCaseShareVideoVerticalHelperFragment extends BaseVerticalVideoPlayerFragment<ActivityViewModel> {
    /**
     * Holds the same "VideoUrl" argument that loadVideoFromArguments plays, kept so the replay
     * button can restart it; it becomes "" when the argument is absent.
     */
    public String videoUrl;

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public boolean isFullScreenLayout() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * With no arguments or an empty "VideoUrl", nothing is played and the screen stays on the
     * mask.
     */
    public final void loadVideoFromArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        String url = args.getString("VideoUrl", "");
        if (!TextUtils.isEmpty(url)) {
            playUrl(url);
        }
    }

    @Override
    public void handleJsonEvent(String json) {
        // The base class handles the event first; malformed JSON is caught below and leaves the
        // overlay unchanged.
        super.handleJsonEvent(json);
        try {
            JSONObject event = new JSONObject(json);
            // A missing "type" becomes "", which matches neither branch, so such events only reach
            // the base class.
            String jsonType = event.optString("type", "");

            if ("Started".equals(jsonType)) {
                // 视频开始播放，隐藏浮层
                View root = getView();
                if (root != null) {
                    // The 300 ms delay runs before the overlays are hidden; getView() is
                    // null-checked because events can arrive when the fragment has no view.
                    root.postDelayed(() -> hideVideoOverlays(root), 300);
                }
            } else if ("Completed".equals(jsonType)) {
                // 视频播放结束：显示再次播放浮层
                View root = getView();
                if (root != null) {
                    View maskContainer = root.findViewById(R.id.mask_container);
                    if (maskContainer != null) {
                        maskContainer.setVisibility(View.VISIBLE);
                    }
                    TextView playBtn = root.findViewById(R.id.play);
                    if (playBtn != null) {
                        // Turns the play button into a replay control, with a new label and an
                        // icon above the text.
                        playBtn.setText(R.string.video_record_list_str_35);
                        Drawable replayDrawable = root.getContext().getResources().getDrawable(R.drawable.vr_helper_replay);
                        if (replayDrawable != null) {
                            // setCompoundDrawables draws with the drawable's own bounds, so they
                            // are set to the intrinsic size to make the icon visible.
                            replayDrawable.setBounds(0, 0, replayDrawable.getIntrinsicWidth(), replayDrawable.getIntrinsicHeight());
                        }
                        playBtn.setCompoundDrawables(null, replayDrawable, null, null);
                        playBtn.setVisibility(View.VISIBLE);
                    }

                    // The request is sent with no parameters on every "Completed" event that finds
                    // a view. All callbacks are empty, so the response and any failure are
                    // discarded.
                    HashMap<String, String> params = new HashMap<>();
                    request(AppCBSApi.class, "showedCaseShareVideoRecordHelper", params, new ApiCallback<VideoRecordDialogResult>() {
                        @Override
                        public void onNoNetwork(Call<VideoRecordDialogResult> call) {
                        }

                        @Override
                        public void onRequest(Call<VideoRecordDialogResult> call) {
                        }

                        @Override
                        public void onWaiting(Call<VideoRecordDialogResult> call) {
                        }

                        @Override
                        public void onResponse(Call<VideoRecordDialogResult> call, VideoRecordDialogResult result) {
                        }

                        @Override
                        public void onFailure(Call<VideoRecordDialogResult> call, Throwable t) {
                        }
                    });
                }
            }
        } catch (JSONException ignored) {
        }
    }

    private void onNavigationBackClicked(View view) {
        finish();
    }

    private void onNavigationTitleClicked(View view) {
        finish();
    }

    /**
     * Replays the stored videoUrl. If it is empty, a toast is shown instead and playback does not
     * start.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(videoUrl)) {
                toast(getResString(R.string.video_record_str_15));
                return;
            }
            playUrl(videoUrl);
        }
    };

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // 隐藏标题栏
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // 蒙层
        View maskView = inflater.inflate(R.layout.view_video_record_helper_mask_vertical, getContainer(), false);
        View play = maskView.findViewById(R.id.play);
        if (play != null) {
            // Kept invisible until a "Completed" event, so the button only appears as a replay
            // control after the video ends.
            play.setVisibility(View.INVISIBLE);
            play.setOnClickListener(playClickListener);
        }

        // 隐藏开始按钮
        View start = maskView.findViewById(R.id.start);
        if (start != null) {
            start.setVisibility(View.INVISIBLE);
        }

        // 显示蒙层
        showMaskView(maskView);

        // 返回按钮
        View navigationBack = findView(R.id.navigation_back);
        if (navigationBack != null) {
            navigationBack.setOnClickListener(this::onNavigationBackClicked);
        }

        // 标题栏标题
        TextView navigationTitle = (TextView) findView(R.id.navigation_title);
        if (navigationTitle != null) {
            navigationTitle.setText(R.string.video_record_list_str_32);
            navigationTitle.setOnClickListener(this::onNavigationTitleClicked);
        }

        // Stored so playClickListener can replay after completion; initial playback reads the
        // argument separately, once the surface is ready.
        videoUrl = getArguments().getString("VideoUrl", "");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        super.onSurfaceTextureAvailable(surfaceTexture, width, height);
        // Playback starts here rather than in onContentViewCreated, so it begins only once the
        // surface texture exists.
        loadVideoFromArguments();
    }

    /**
     * 隐藏遮罩浮层和 play 按钮
     */
    private static void hideVideoOverlays(View root) {
        // 隐藏蒙层
        View maskContainer = root.findViewById(R.id.mask_container);
        if (maskContainer != null) {
            maskContainer.setVisibility(View.INVISIBLE);
        }
        // 隐藏 play 按钮
        View play = root.findViewById(R.id.play);
        if (play != null) {
            play.setVisibility(View.INVISIBLE);
        }
    }
}
