/*
 * Shows a help video and then leads on to the record detail screen. On creation it inflates an
 * overlay with hidden play and start buttons, sets the title and asks the server for the help
 * info. A good answer stores videoUrl, reveals the play button and requests a cover frame; the
 * frame's bitmap is posted to the cover image and ends the loading indicator. Player events drive
 * the overlay: Started hides it after 300 ms, and Completed brings it back with a replay label,
 * shows the start button and reports to the server that the help was watched. The start button
 * opens WSVideoRecordDetailActivity for the Id argument and closes this screen.
 */
package cn.fenvatec.app.workstation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.VideoRecordDialogResult;
import cn.fenvatec.app.result.VideoRecordHelperResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.media.video.BaseVideoPlayerFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import unnamed.ApiCallback;
import unnamed.AppInitializer;
import unnamed.ActivityViewModel;

public class WSVideoRecordHelperFragment extends BaseVideoPlayerFragment<ActivityViewModel> {

    /**
     * Help video URL. It is null until loadHelpInfo succeeds, and the play button toasts instead
     * of playing while it is empty.
     */
    public String videoUrl;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);
        // Play and start begin INVISIBLE. Play appears only once a URL has arrived, and start only
        // after the video completes.
        View maskView = LayoutInflater.from(getActivity()).inflate(R.layout.view_video_record_helper_mask, getContainer(), false);
        View play = maskView.findViewById(R.id.play);
        if (play != null) {
            play.setVisibility(View.INVISIBLE);
            play.setOnClickListener(onPlayClickListener);
        }
        View start = maskView.findViewById(R.id.start);
        if (start != null) {
            start.setVisibility(View.INVISIBLE);
            start.setOnClickListener(onStartClickListener);
        }
        setCustomView(maskView);

        //------------------------------------------------------------------------------------------

        // 回退
        View navigationBack = findView(R.id.navigation_back);
        if (navigationBack != null) {
            navigationBack.setOnClickListener(v -> onBackClicked(v));
        }

        // 标题
        TextView navigationTitle = findView(R.id.navigation_title);
        if (navigationTitle != null) {
            Bundle args = getArguments();
            int titleRes = R.string.video_record_list_str_32;
            navigationTitle.setText(titleRes);
            navigationTitle.setOnClickListener(v -> onTitleClicked(v));
        }

        //------------------------------------------------------------------------------------------

        loadHelpInfo();
        // Records event UGC_005 after the help request has been sent.
        trackEvent("UGC_005");
    }

    @Override
    public boolean isImmersiveMode() {
        return false;
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Nothing is loaded here, unlike the demo fragment; playback waits for the play button.
        super.onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public void handlePlayerEvent(String json) {
        super.handlePlayerEvent(json);
        try {
            JSONObject event = new JSONObject(json);
            String type = event.optString("type", "");

            // 播放开始
            if ("Started".equals(type)) {
                View view = getView();
                if (view != null) {
                    // The mask and play button are hidden 300 ms after Started, through the root
                    // view captured when the event arrived.
                    view.postDelayed(() -> hideMaskViews(view), 300);
                }
            }

            // 播放完成
            else if ("Completed".equals(type)) {
                View contentView = getView();
                if (contentView != null) {
                    View maskContainer = contentView.findViewById(R.id.mask_container);
                    if (maskContainer != null) {
                        maskContainer.setVisibility(View.VISIBLE);
                    }

                    // The play button becomes a replay button with a new label and icon. Its click
                    // handler is unchanged, so it plays videoUrl again.
                    TextView play = contentView.findViewById(R.id.play);
                    if (play != null) {
                        play.setText(R.string.video_record_list_str_35);
                        Drawable drawable = contentView.getContext().getResources().getDrawable(R.drawable.vr_helper_replay);
                        if (drawable != null) {
                            // setCompoundDrawables draws with the drawable's own bounds, so they
                            // are set to the intrinsic size first; otherwise the icon would have
                            // empty bounds.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        }
                        play.setCompoundDrawables(null, drawable, null, null);
                        play.setVisibility(View.VISIBLE);
                    }

                    View start = contentView.findViewById(R.id.start);
                    if (start != null) {
                        start.setVisibility(View.VISIBLE);
                    }

                    // 提交服务器已看提示信息
                    Map<String, String> params = new HashMap<>();
                    request(AppCBSApi.class, "showedVideoRecordHelperDialog", params, new ApiCallback<VideoRecordDialogResult>() {
                        @Override
                        public void onRequest(Call<VideoRecordDialogResult> call) {
                        }

                        @Override
                        public void onResponse(Call<VideoRecordDialogResult> call, VideoRecordDialogResult response) {
                            sendLocalBroadcast("VideoRecordHelperPlayCompleted", null);
                        }

                        @Override
                        public void onFailure(Call<VideoRecordDialogResult> call, Throwable t) {
                        }

                        @Override
                        public void onNoNetwork(Call<VideoRecordDialogResult> call) {
                        }

                        @Override
                        public void onWaiting(Call<VideoRecordDialogResult> call) {
                        }
                    });
                }
            }
        } catch (JSONException ignored) {}
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------

    public View.OnClickListener onPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(videoUrl)) {
                toast(getResString(R.string.video_record_str_15));
            } else {
                play(videoUrl);
            }
        }
    };

    public View.OnClickListener onStartClickListener = (view) -> {
        openRecordDetail(view);
    };

    //----------------------------------------------------------------------------------------------

    public FrameCallback coverCallback = bitmap -> {
        onCoverLoaded(bitmap);
    };

    /**
     * Requests getVideoRecordHelpInfo with an empty parameter map. onRequest and onWaiting both
     * show loading. Each failing branch hides it and toasts, while the success path leaves it up
     * until onCoverLoaded runs after the frame arrives. A successful result with an empty URL is
     * reported as a network error.
     */
    public final void loadHelpInfo() {
        Map<String, String> params = new HashMap<>();
        request(AppCBSApi.class, "getVideoRecordHelpInfo", params, new ApiCallback<VideoRecordHelperResult>() {
            @Override
            public void onRequest(Call<VideoRecordHelperResult> call) {
                showLoading();
            }

            @Override
            public void onResponse(Call<VideoRecordHelperResult> call, VideoRecordHelperResult result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        videoUrl = result.getVideoUrl();
                        if (TextUtils.isEmpty(videoUrl)) {
                            hideLoading();
                            toast(getResString(R.string.error_network_error_tip));
                        } else {
                            View view = getView();
                            if (view != null) {
                                View play = view.findViewById(R.id.play);
                                if (play != null) {
                                    play.setVisibility(View.VISIBLE);
                                }
                            }
                            requestFrame(videoUrl, coverCallback);
                        }
                    } else {
                        hideLoading();
                        // On a non-success result, the server's own message is toasted.
                        toast(result.getMsg());
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onWaiting(Call<VideoRecordHelperResult> call) {
                onRequest(call);
            }

            @Override
            public void onFailure(Call<VideoRecordHelperResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(Call<VideoRecordHelperResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }
        });
    }

    /**
     * Sets the cover through a posted CoverImageTask, then ends loading. If the cover view is
     * missing, loading still ends.
     */
    private void onCoverLoaded(Bitmap bitmap) {
        ImageView cover = findView(R.id.cover);
        if (cover != null) {
            cover.post(new CoverImageTask(cover, bitmap));
        }
        hideLoading();
    }

    /**
     * Static, so it takes the fragment's root view rather than using fragment state. It only hides
     * views, and any view that is not found is skipped.
     */
    public static void hideMaskViews(View view) {
        View maskContainer = view.findViewById(R.id.mask_container);
        if (maskContainer != null) {
            maskContainer.setVisibility(View.INVISIBLE);
        }
        View play = view.findViewById(R.id.play);
        if (play != null) {
            play.setVisibility(View.INVISIBLE);
        }
    }

    //----------------------------------------------------------------------------------------------

    private void onBackClicked(View vb) {
        finish();
    }

    private void onTitleClicked(View vb) {
        finish();
    }

    //----------------------------------------------------------------------------------------------

    private void openRecordDetail(View view) {
        // An empty Id does nothing and leaves this screen open. Otherwise the record type is set
        // to ugc, and the detail activity starts with Id, AnswerId and Title copied from the
        // arguments (empty strings when absent). This screen then finishes.
        String id = "";
        String answerId = "";
        String title = "";
        Bundle args = getArguments();
        if (args != null) {
            id = args.getString("Id", "");
            answerId = args.getString("AnswerId", "");
            title = args.getString("Title", "");
        }
        if (!TextUtils.isEmpty(id)) {
            AppInitializer.setRecordType("ugc");
            Intent intent = new Intent(view.getContext(), WSVideoRecordDetailActivity.class);
            intent.putExtra("Id", id);
            intent.putExtra("AnswerId", answerId);
            intent.putExtra("Title", title);
            startActivity(intent);
            finish();
        }
    }

    //----------------------------------------------------------------------------------------------

    private static class CoverImageTask implements Runnable {
        private final ImageView view;
        private final Bitmap bitmap;
        /**
         * Keeps the view and bitmap together so the assignment can be posted and run later on the
         * view's message queue.
         */
        public CoverImageTask(ImageView view, Bitmap bitmap) {
            this.view = view;
            this.bitmap = bitmap;
        }
        @Override
        public void run() {
            view.setImageBitmap(bitmap);
        }
    }
}
