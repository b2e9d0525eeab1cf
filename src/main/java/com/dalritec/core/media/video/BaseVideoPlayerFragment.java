/*
 * Base fragment for a video player screen, built on a layout that holds a mask container, a
 * content container and a texture-backed video view. Remote links are prepared only once the
 * view's surface is available; prepareSource then routes them through a single shared HTTP proxy
 * cache and starts a player attached to that surface. Player messages arrive as JSON text and go
 * through onPlayerMessage to handlePlayerEvent, which sizes the view and toggles keep-screen-on.
 * Fragment pause and resume pause and resume the player, and orientation changes switch the
 * toolbar and fullscreen flags. A separate helper extracts single frames on a background executor.
 */
package com.dalritec.core.media.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BackgroundExecutor;
import unnamed.PlayerConfig;
import unnamed.VideoPlayer;

/**
 * <p>视频播放器容器界面基类</p>
 */
public abstract class BaseVideoPlayerFragment<Config extends PlayerConfig>
        extends BaseFragment<Config> implements TextureView.SurfaceTextureListener {
    /**
     * <p>视频提取帧回调接口</p>
     */
    public interface FrameCallback {
        /**
         * <p>一帧获取回调</p>
         * @param frame 一帧画面Bitmap
         */
        void onFrame(Bitmap frame);
    }

    // 仅创建一次视频缓存
    public static HttpProxyCacheServer videoCache;
    /**
     * Lazily builds one cache shared by all fragments; the first fragment with an attached
     * activity creates it. Returns null while none exists and fragment is null or has no activity, and
     * a later call will try again.
     */
    public static HttpProxyCacheServer getVideoCache(BaseVideoPlayerFragment fragment) {
        // The static field makes the cache process-wide, so once any fragment has built it, every
        // later caller gets the same instance.
        if (videoCache != null) {
            return videoCache;
        }
        if (fragment == null) {
            return null;
        }
        videoCache = fragment.createVideoCache();
        return videoCache;
    }

    /**
     * Assigned in onCreateContentView and null before that; setCustomView replaces its children.
     */
    public FrameLayout globalMaskContainer;
    public FrameLayout contentContainer;
    public UIVideoView videoView;
    /**
     * Set from the configuration in onContentViewCreated and applyOrientation; onBackPressed reads
     * it to choose between leaving and rotating back to portrait.
     */
    public boolean portrait = false;

    // 视频画面Surface是否可用
    public boolean surfaceReady = false;
    // 当前播放链接
    public String currentUrl;

    // 内部播放器对象
    public VideoPlayer player;

    /**
     * Bridge used by the player's message listener in preparePlayer; fragment must be non-null.
     */
    public static void forwardPlayerMessage(BaseVideoPlayerFragment<?> fragment, String message) {
        fragment.onPlayerMessage(message);
    }

    /**
     * <p>页面标题</p>
     */
    public abstract String getToolbarTitle();

    /**
     * <p>是否启用沉浸式状态栏模式</p>
     */
    public abstract boolean isImmersiveMode();

    /**
     * <p>是自动在窗口可见时恢复视频播放</p>
     */
    public boolean isAutoResume() {
        // Read by onFragmentResume; returning false leaves playback untouched when the fragment
        // resumes.
        return true;
    }

    /**
     * <p>是自动在窗口不可见时暂停视频播放</p>
     */
    public boolean isAutoPause() {
        // Read by onFragmentPause; returning false keeps playing while the fragment is paused.
        return true;
    }

    /**
     * <p>创建视频播放器页面主要内容</p>
     */
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Returning null keeps whatever the layout already placed in the content container.
        return null;
    }

    /**
     * <p>保持屏幕常亮</p>
     */
    public void keepScreenOn() {
        View view = getView();
        if (view != null) {
            // The flag change is posted to the view's queue, and the activity is looked up again
            // when it runs because the fragment may no longer have one by then.
            view.post(new Runnable() {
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

    /**
     * <p>允许屏幕休眠</p>
     */
    public void clearKeepScreenOn() {
        View view = getView();
        if (view != null) {
            // Same posting and null check as keepScreenOn, with the flag cleared instead of added.
            view.post(new Runnable() {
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

    //----------------------------- 播放器生命周期控制代码 -------------------------------------------

    /**
     * <p>释放视频播放器</p>
     */
    public final void releasePlayer() {
        // Clearing currentUrl matters: prepareSource skips a URL equal to currentUrl, so after a
        // release the same link can be prepared again.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            currentUrl = null;
        }
    }
    public void stopAndReleasePlayer() {
        // Overridable hook; onSurfaceTextureDestroyed calls this rather than releasePlayer
        // directly.
        releasePlayer();
    }

    public final void resumeIfPaused() {
        // Acts only when getState() returns 1, and goes through the overridable startPlayback.
        if (player != null && player.getState() == 1) {
            startPlayback();
        }
    }

    public final void pauseIfStarted() {
        // Acts only when getState() returns 2, and goes through the overridable pausePlayback.
        if (player != null && player.getState() == 2) {
            pausePlayback();
        }
    }

    /**
     * <p>转换为缓存代理链接</p>
     */
    public final String proxyUrl(String url) {
        // Falls back to the raw url when no cache could be built, e.g. while no fragment has had
        // an activity.
        HttpProxyCacheServer cache = getVideoCache(this);
        return cache == null ? url : cache.getProxyUrl(url);
    }

    /**
     * <p>提取视频指定位置的帧</p>
     * @param url 视频资源链接
     * @param timeUs 指定位置的帧，单位us，如果小于0则提取默认帧
     * @param callback 提取结果回调
     */
    public void extractFrame(final String url, final long timeUs, final FrameCallback callback) {
        // An empty URL or a missing callback returns at once without touching the executor.
        if (TextUtils.isEmpty(url) || callback == null) {
            hideLoading();
            return;
        }
        // hideLoading is called in this method only on the invalid-input and exception paths.
        showLoading();
        // The callback is invoked directly from this runnable, on whatever thread
        // BackgroundExecutor runs it.
        BackgroundExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            // Anything starting with "http" (so https too) uses the overload that
                            // takes a header map; other strings are treated as a local path.
                            if (url.startsWith("http")) {
                                mmr.setDataSource(url, new HashMap());
                            } else {
                                mmr.setDataSource(url);
                            }
                            Bitmap bitmap;
                            // A negative timeUs asks the retriever for its default frame;
                            // otherwise timeUs is a position in microseconds.
                            if (timeUs < 0) {
                                bitmap = mmr.getFrameAtTime();
                            } else {
                                bitmap = mmr.getFrameAtTime(timeUs);
                            }
                            // MediaMetadataRetriever returns null when it cannot produce a frame,
                            // so the callback may receive null.
                            callback.onFrame(bitmap);
                        } catch (Exception e) {
                            // Any failure, such as an unreadable source, only hides loading; the
                            // callback is not invoked.
                            hideLoading();
                        }
                    }
                }
        );
    }

    /**
     * <p>提取视频0.5秒处的帧</p>
     * @param url 视频资源链接
     * @param callback 提取结果回调
     */
    public void requestFrame(final String url, final FrameCallback callback) {
        // 500000 microseconds is 0.5 seconds into the video.
        extractFrame(url, 500000, callback);
    }

    //------------------------ 提供定制播放器视频缓存的对象 -------------------------------------------

    public HttpProxyCacheServer createVideoCache() {
        FragmentActivity context = getActivity();
        if (context == null) {
            return null;
        }
        // The cap 1024 * 1024 * 1024 is 1,073,741,824 bytes (1 GiB); returns null without an
        // activity, which getVideoCache then retries later.
        return new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
    }

    //----------------------------- Fragment 生命周期回调方法 -------------------------------------------

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final, so subclasses supply their part through createContentView rather than replacing
        // this skeleton.
        View result = inflater.inflate(R.layout.fragment_base_video_player, container, false);

        globalMaskContainer = result.findViewById(R.id.video_global_mask_container);
        contentContainer = result.findViewById(R.id.content_container);
        videoView = result.findViewById(R.id.video_view);

        View view = createContentView(inflater, container, savedInstanceState);
        if (view != null) {
            // Removes any children the layout put there so only the subclass view remains.
            contentContainer.removeAllViews();
            // Full width, height of the content.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            contentContainer.addView(view, params);
        }

        return result;
    }

    @Override
    public void onFragmentResume(Bundle state) {
        if (isAutoResume()) {
            resumeIfPaused();
        }
    }

    /** 接收播发器发来的消息 **/
    public final void onPlayerMessage(String message) {
        // Final entry point; subclasses customise message handling by overriding handlePlayerEvent
        // instead.
        handlePlayerEvent(message);
    }

    /** 播放完成 **/
    public void onPlayerFinished() {
        // Releasing also clears currentUrl, so playing the same link again builds a fresh player.
        releasePlayer();
    }

    @Override
    public void onFragmentPause(Bundle state) {
        if (isAutoPause()) {
            pauseIfStarted();
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // Anything other than landscape, including an undefined orientation, counts as portrait.
        portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (videoView != null) {
            // Registering here is what lets surfaceReady become true; until the texture is
            // available, prepareSource prepares nothing.
            videoView.setSurfaceTextureListener(this);
        }
    }

    //----------------------------- 通用继承方法 -------------------------------------------

    /**
     * <p>播放器消息处理</p>
     */
    public void handlePlayerEvent(String message) {
        try {
            // Text that is not a JSON object is dropped by the empty catch below; a missing "type"
            // becomes "" and matches no branch.
            JSONObject messageJson = new JSONObject(message);
            String type = messageJson.optString("type", "");
            if ("Prepared".equals(type)) {
                // The player's video width and height are passed to the view once preparation
                // reports success.
                if (videoView != null && player != null) {
                    videoView.setVideoSize(player.getVideoWidth(), player.getVideoHeight());
                }
            }
            // Started and Resumed keep the screen on; Paused, Completed and Errored clear the
            // flag; other types change nothing.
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
        }
    }

    /**
     * <p>开始或恢复播放</p>
     */
    public void startPlayback() {
        // Overridable hook used by resumeIfPaused; startPlayer is the final direct call.
        startPlayer();
    }

    public final void startPlayer() {
        if (player != null) {
            player.start();
        }
    }

    /**
     * <p>播放</p>
     */
    public void play(String s) {
        // Links starting with "http" go through prepareSource with the cache proxy; everything
        // else, including null or empty, goes straight to loadSource.
        if (!TextUtils.isEmpty(s) && (s.startsWith("http") || s.startsWith("https"))) {
            prepareSource(s, true);
        } else {
            loadSource(s);
        }
    }

    /**
     * <p>播放远程视频</p>
     */
    public void prepareSource(String s, boolean proxy) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!TextUtils.isEmpty(s) && s.startsWith("http://")) {
                s = s.replaceFirst("http://", "https://");
            }
        }
        String temp = s;
        if (proxy) {
            // proxyUrl returns the same link when no cache exists.
            temp = proxyUrl(temp);
            temp.startsWith("file");
        }
        // A call before the surface is available, with an empty link, or with the link already in
        // currentUrl prepares nothing, and nothing is kept for a later retry.
        if (surfaceReady && !TextUtils.isEmpty(temp) && !temp.equals(currentUrl)) {
            preparePlayer(temp);
            // Set after preparePlayer because preparePlayer releases the old player, which clears
            // currentUrl.
            currentUrl = temp;
        }
    }

    /**
     * <p>播放指定路径的视频</p>
     */
    public void loadSource(String path) {
        // Unlike prepareSource, there is no surface or duplicate check here, so each call rebuilds
        // the player.
        preparePlayer(path);
        currentUrl = path;
    }

    /**
     * <p>暂停播放</p>
     */
    public void pausePlayback() {
        pausePlayer();
    }

    public final void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * <p>指定到视频指定播放位置</p>
     */
    public void seekTo(int msec) throws IllegalStateException {
        // Overridable hook; seekPlayer is the final direct call and does nothing without a player.
        seekPlayer(msec);
    }

    public final void seekPlayer(int msec) throws IllegalStateException {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public final void preparePlayer(String path) {
        // Releasing first keeps at most one player alive and resets currentUrl.
        releasePlayer();
        final FragmentActivity context = getActivity();
        // Without an activity no player is created, so player stays null after the release above.
        if (context != null) {
            try {
                // Messages reach handlePlayerEvent through forwardPlayerMessage, and the finish
                // runnable calls onPlayerFinished.
                player = new VideoPlayer(
                        context,
                        new VideoPlayer.MessageListener() {
                            @Override
                            public void onMessage(String message) {
                                BaseVideoPlayerFragment.forwardPlayerMessage(BaseVideoPlayerFragment.this, message);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                onPlayerFinished();
                            }
                        }
                );
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (videoView != null && videoView.getSurfaceTexture() != null) {
                    // The surface is taken from the texture view; the player is given no surface
                    // when videoView is null or its texture is not available yet.
                    player.setSurface(new Surface(videoView.getSurfaceTexture()));
                }
                // The auto-start flag and data source are set before prepareAsync, which is the
                // last call on the new player.
                player.setAutoStart(true);
                player.setDataSource(path);
                player.prepareAsync();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * <p>设置视频播放器全局遮罩</p>
     */
    public void setCustomView(View view) {
        setCustomView(view, null);
    }

    /**
     * <p>设置视频播放器全局遮罩</p>
     */
    public void setCustomView(View view, FrameLayout.LayoutParams params) {
        // Ignored before the layout is inflated; a null view simply clears the mask.
        if (globalMaskContainer != null) {
            globalMaskContainer.removeAllViews();
            if (view != null) {
                if (params == null) {
                    // Without explicit params the mask fills the whole container.
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                }
                globalMaskContainer.addView(view, params);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // In landscape, back is consumed: the activity is asked for portrait and true reports the
        // press as handled.
        if (portrait) {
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
            // Orientation 1 is Configuration.ORIENTATION_PORTRAIT, so height changes are enabled
            // only in portrait.
            videoView.setHeightChangable(newConfig.orientation == 1);
        }
        applyOrientation(newConfig);
    }

    /**
     * <p>横竖屏UI适应</p>
     */
    public void applyOrientation(Configuration newConfig) {
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; the content container is shown
        // only in portrait.
        portrait = newConfig.orientation != 2;
        if (contentContainer != null) {
            contentContainer.setVisibility(portrait ? View.VISIBLE : View.GONE);
        }
        if (portrait) {
            // Portrait restores the top toolbar, bar colour and title, applies isImmersiveMode and
            // clears the fullscreen window flag.
            setToolbarType(BaseActivity.ToolbarType.TOP);
            setToolbarBackground(new ColorDrawable(getResources().getColor(R.color.color_base_bar)));
            setToolbarTitle(getToolbarTitle());
            if (isImmersiveMode()) {
                enterImmersiveMode();
            } else {
                exitImmersiveMode();
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            // Landscape uses a floating toolbar with the hint colour and no title, and always goes
            // immersive and fullscreen.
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

    //-------------------------- TextureView.SurfaceTextureListener --------------------------------

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // prepareSource waits on this flag before creating a player.
        surfaceReady = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Losing the surface also releases the player; returning true lets the TextureView release
        // the SurfaceTexture itself.
        surfaceReady = false;
        stopAndReleasePlayer();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
