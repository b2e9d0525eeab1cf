/*
 * Base fragment that plays one video on a TextureView and swaps the toolbar, window flags and
 * content area between portrait and landscape. The surface listener keeps surfaceReady up to date
 * and releases the player when the texture goes away. playUrl picks either proxied or direct
 * playback, and both routes go through preparePlayer. preparePlayer builds a new VideoPlayer whose
 * JSON messages return through deliverMessage to handleJsonEvent, which switches keep-screen-on.
 * One HttpProxyCacheServer is shared through a static field by every instance.
 */
package com.dalritec.core.media.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.danikula.videocache.HttpProxyCacheServer;
import com.dalritec.core.R;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.UIVideoView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PlayerConfig;
import unnamed.VideoPlayer;

public abstract class BaseVerticalVideoPlayerFragment<Config extends PlayerConfig>
        extends BaseFragment<Config>
        implements TextureView.SurfaceTextureListener
{
    /**
     * Created lazily by the first getProxyCache call that has an attached activity; it stays null
     * until then, so later calls try again.
     */
    public static HttpProxyCacheServer proxyCache;

    public FrameLayout maskContainer;
    public FrameLayout contentContainer;
    public UIVideoView videoView;

    public VideoPlayer player;
    public String currentUrl;
    public boolean isPortrait = false;
    /**
     * Set by the texture callbacks; playUrlWithProxy refuses to play while it is false.
     */
    public boolean surfaceReady = false;

    public abstract String getTitleText();

    public abstract boolean isFullScreenLayout();

    public boolean shouldAutoStart() {
        return true;
    }

    public boolean shouldAutoResume() {
        return true;
    }

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass's createContentView result replaces the children of the layout's content
        // container, at full width and wrapped height; a null result keeps the layout as inflated.
        View view = inflater.inflate(R.layout.fragment_base_video_player_vertical, container, false);
        maskContainer = (FrameLayout) view.findViewById(R.id.video_global_mask_container);
        contentContainer = (FrameLayout) view.findViewById(R.id.content_container);
        videoView = (UIVideoView) view.findViewById(R.id.video_view);
        View contentView = createContentView(inflater, container, savedInstanceState);
        if (contentView != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        if (videoView != null) {
            // Without this registration surfaceReady would never become true, and proxied playback
            // would never start.
            videoView.setSurfaceTextureListener(this);
        }
    }

    @Override
    public void onFragmentPause(Bundle savedInstanceState) {
        // Called from the pause callback, this pauses the player if auto start is allowed.
        if (shouldAutoStart()) {
            pausePlay();
        }
    }

    public final void startIfReady() {
        // Acts only when the player reports state 1; startPlayback is the overridable hook, and
        // startPlayer does the call.
        if (player != null && player.getState() == 1) {
            startPlayback();
        }
    }

    public void startPlayback() {
        startPlayer();
    }

    public final void startPlayer() {
        VideoPlayer p = player;
        if (p != null) {
            p.start();
        }
    }

    @Override
    public void onFragmentResume(Bundle savedInstanceState) {
        if (shouldAutoResume()) {
            resumeIfPaused();
        }
    }

    public final void resumeIfPaused() {
        // Resumes only a paused player (VideoPlayer reports it as state 1), as onFragmentPause left it.
        if (player != null && player.getState() == 1) {
            resumePlayback();
        }
    }

    public void pausePlay() {
        VideoPlayer p = player;
        if (p != null) {
            p.pause();
        }
    }

    public void resumePlayback() {
        resumePlayer();
    }

    public final void resumePlayer() {
        VideoPlayer p = player;
        if (p != null) {
            p.resume();
        }
    }

    public void handleJsonEvent(String json) {
        try {
            // Malformed JSON is dropped by the catch below, and a missing "type" reads as "",
            // which matches no branch.
            JSONObject o = new JSONObject(json);
            String type = o.optString("type", "");
            if ("Prepared".equals(type)) {
                // On "Prepared" the view gets the decoded video size; the chain below has no
                // branch for it.
                if (videoView != null && player != null) {
                    videoView.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
                }
            }
            if ("Started".equals(type)) {
                keepScreenOn();
            } else if ("Resumed".equals(type)) {
                keepScreenOn();
            } else if ("Paused".equals(type)) {
                clearKeepScreenOn();
            } else if ("Completed".equals(type)) {
                clearKeepScreenOn();
            } else if ("Errored".equals(type)) {
                clearKeepScreenOn();
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    public void onPlayerReleased() {
        releasePlayer();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surfaceReady = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surfaceReady = false;
        onSurfaceLost();
        // Returning true tells the TextureView to release the SurfaceTexture itself once rendering
        // to it stops.
        return true;
    }

    public void onSurfaceLost() {
        releasePlayer();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the screen is landscape and isPortrait is false: it forces
        // portrait instead of leaving. In every other case the default handling runs.
        if (isPortrait || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return super.onBackPressed();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView != null) {
            // Height may change only in portrait.
            videoView.setHeightChangable(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        }
        applyOrientation(newConfig);
    }

    public void applyOrientation(Configuration newConfig) {
        // Any orientation other than landscape, including undefined, counts as portrait.
        isPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (contentContainer != null) {
            contentContainer.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        }
        if (isPortrait) {
            setToolbarType(BaseActivity.ToolbarType.TOP);
            setToolbarBackground(new ColorDrawable(getResources().getColor(R.color.color_base_bar)));
            setToolbarTitle(getTitleText());
            if (isFullScreenLayout()) {
                // In portrait, immersive mode depends on the subclass, but the window's fullscreen
                // flag is always cleared; landscape always sets both.
                enterImmersiveMode();
            } else {
                exitImmersiveMode();
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            setToolbarType(BaseActivity.ToolbarType.FLOAT);
            setToolbarBackground(new ColorDrawable(getResources().getColor(R.color.color_base_bar_hint)));
            setToolbarTitle("");
            enterImmersiveMode();
            Activity activity = getActivity();
            if (activity != null) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public void keepScreenOn() {
        View root = getView();
        if (root != null) {
            // Posting runs the change on the UI thread through the view's queue. A fragment
            // without a view does nothing, and the activity is looked up again when the task runs
            // in case it has detached.
            root.post(new Runnable() {
                @Override
                public void run() {
                    Window window = getActivity() == null ? null : getActivity().getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    public void clearKeepScreenOn() {
        View root = getView();
        if (root != null) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    Window window = getActivity() == null ? null : getActivity().getWindow();
                    if (window != null) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    public void playUrl(String url) {
        // Non-empty http(s) URLs go through the proxy and its surface and duplicate checks;
        // anything else, including null or empty, goes straight to preparePlayer.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
            playUrlWithProxy(url, true);
        } else {
            playDirect(url);
        }
    }

    public void playUrlWithProxy(String url, boolean useProxy) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
                url = url.replaceFirst("http://", "https://");
            }
        }

        if (useProxy) {
            url = getProxyUrl(url);
            url.startsWith("file");
        }
        // Playback is skipped when there is no surface yet, the URL is empty, or the same
        // (possibly proxied) URL was already prepared.
        if (!surfaceReady || TextUtils.isEmpty(url) || url.equals(currentUrl)) {
            return;
        }
        preparePlayer(url);
        // This must come after preparePlayer, because its releasePlayer call clears currentUrl.
        currentUrl = url;
    }

    public void playDirect(String url) {
        preparePlayer(url);
        currentUrl = url;
    }

    public final String getProxyUrl(String url) {
        // With no cache available, for example when no activity is attached, the raw URL is
        // played.
        HttpProxyCacheServer cache = getProxyCache(this);
        if (cache == null) {
            return url;
        }
        return cache.getProxyUrl(url);
    }

    public final void preparePlayer(String url) {
        // Any earlier player is stopped and released first, which clears currentUrl. When the
        // activity is missing, the method returns with no player.
        releasePlayer();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            VideoPlayer p = new VideoPlayer(activity,
                    new VideoPlayer.MessageListener() {
                        @Override
                        public void onMessage(String message) {
                            // Player messages go through deliverMessage and handleMessage to
                            // handleJsonEvent.
                            deliverMessage(BaseVerticalVideoPlayerFragment.this, message);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // When the player reports its own release, releasePlayer runs too,
                            // which drops the field and currentUrl.
                            onPlayerReleased();
                        }
                    });
            player = p;
            p.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (videoView != null) {
                // The surface comes from the video view's current texture, which callers reach
                // only once onSurfaceTextureAvailable has run when they come through
                // playUrlWithProxy.
                p.setSurface(new Surface(videoView.getSurfaceTexture()));
            }
            p.setAutoStart(true);
            p.setDataSource(url);
            // With auto start set, preparation finishes asynchronously and playback then starts
            // without a start call.
            p.prepareAsync();
        } catch (IOException ignored) {
        }
    }

    public final void releasePlayer() {
        VideoPlayer p = player;
        if (p != null) {
            p.stop();
            p.release();
            player = null;
            currentUrl = null;
        }
    }

    public void seekTo(int time) throws IllegalStateException {
        // When there is no player this does nothing; otherwise any IllegalStateException from the
        // player reaches the caller.
        seekPlayer(time);
    }

    public final void seekPlayer(int time) throws IllegalStateException {
        VideoPlayer p = player;
        if (p != null) {
            p.seekTo(time);
        }
    }

    public void showMaskView(View maskView) {
        setMaskView(maskView, null);
    }

    public void setMaskView(View maskView, FrameLayout.LayoutParams layoutParams) {
        if (maskContainer != null) {
            // The mask container is always emptied first, so a null maskView simply removes the
            // current mask; missing layout params default to filling the container.
            maskContainer.removeAllViews();
            if (maskView != null) {
                maskContainer.addView(maskView, layoutParams == null
                        ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                        : layoutParams);
            }
        }
    }

    public static void deliverMessage(BaseVerticalVideoPlayerFragment videoPlayerFragment, String msg) {
        videoPlayerFragment.handleMessage(msg);
    }

    public final void handleMessage(String msg) {
        handleJsonEvent(msg);
    }

    public static HttpProxyCacheServer getProxyCache(BaseVerticalVideoPlayerFragment containerView) {
        if (proxyCache != null) {
            return proxyCache;
        }
        if (containerView == null) {
            return null;
        }
        // The result is cached even when null, and a null value lets the next call retry.
        return proxyCache = containerView.createProxyCache();
    }

    public HttpProxyCacheServer createProxyCache() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // 1024 * 1024 * 1024 is 1,073,741,824 bytes, which still fits in an int.
        return new HttpProxyCacheServer.Builder(activity)
                .maxCacheSize(1024 * 1024 * 1024) // 最多占用1G缓存
                .build();
    }
}
