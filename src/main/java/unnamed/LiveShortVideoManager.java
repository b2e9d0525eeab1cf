/*
 * Drives a short-video recording session around one shared recorder. init stores the application
 * context and allocates the audio store, and startRecording builds and prepares a fresh recorder
 * whose camera, microphone, encoder and output-path settings are chosen by the app's mode string.
 * The recorder's callbacks update the ready, started and recording flags and the section count,
 * then forward to a softly held RecordCallback. Microphone frames are either denoised in place as
 * they arrive or appended to a growing buffer that saveDenoisedWav later denoises into a WAV file,
 * while an optional filter passes each camera texture through a beauty engine set up on its first
 * frame. After recording, saveRecord joins the sections, mixBackgroundMusic can mix in a music
 * file, and getOutputPath returns the mixed file when one exists.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import com.fenrinor.pixelfree.FrameInfo;
import com.fenrinor.pixelfree.PFBeautyFiterType;
import com.fenrinor.pixelfree.PFDetectFormat;
import com.fenrinor.pixelfree.PFRotationMode;
import com.fenrinor.pixelfree.PFSrcType;
import com.fenrinor.pixelfree.PixelFree;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLAudioFrameListener;
import com.qiniu.pili.droid.shortvideo.PLCameraParamSelectListener;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting.CAMERA_FACING_ID;
import com.qiniu.pili.droid.shortvideo.PLFocusListener;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEnv;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEditSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.media.audio.AudioProcessor;
import com.dalritec.core.media.audio.AudioRecorder.AudioEncodeConfig;

import java.io.File;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

/**
 * Shared through getInstance; all state lives in public fields, so the recorder callbacks, the
 * audio listener and callers all read and write the same flags and buffers.
 */
public final class LiveShortVideoManager {
    /**
     * Current recorder; startRecording replaces it and release sets it to null, and the null
     * checks in the control methods rely on that.
     */
    public PLShortVideoRecorder recorder;
    /**
     * Set to true by the recorder's onReady callback and reset to false on each startRecording;
     * beginSection does nothing until it is true.
     */
    public boolean isReady;
    public boolean isStarted;
    /**
     * True from onRecordStarted until onRecordStopped, onRecordCompleted or onError; the audio
     * listener stores or denoises frames only while it is true.
     */
    public boolean isRecording;
    /**
     * Holds the latest count or file index reported by the recorder's section callbacks; it is
     * zeroed at each startRecording.
     */
    public int sectionCount;
    /**
     * Output file handed to the recorder and built per mode in startRecording; it is also the
     * source for music mixing and the base name of the denoised WAV.
     */
    public String videoPath;
    /**
     * Empty unless mixBackgroundMusic has started a mix; getOutputPath prefers it when it is
     * non-empty.
     */
    public String mixedPath;
    public CAMERA_FACING_ID cameraFacing;
    /**
     * Callbacks are held through soft references, so the garbage collector may clear them under
     * memory pressure; every dispatch reads the reference and skips a null result.
     */
    public SoftReference<RecordCallback> recordCallbackRef = new SoftReference<>(null);
    public SoftReference<SaveCallback> saveCallbackRef = new SoftReference<>(null);
    public SoftReference<Context> contextRef;
    public SoftReference<MediaControlListener> previewListenerRef = new SoftReference<>(null);
    /**
     * Scratch block of 7 * 2 * 160 = 2240 bytes. Each realtime frame is padded into it before
     * denoising, so the denoiser always receives that fixed length.
     */
    public byte[] audioBuf = new byte[7 * 2 * 160];
    /**
     * Comma-separated focus modes reported by the camera, with the chosen mode in brackets; it is
     * cleared for each recorder and shown by getExposureInfo.
     */
    public StringBuilder focusModes = new StringBuilder();

    /**
     * Raw PCM collected in non-realtime mode, held from position 0 up to the current position; it
     * is allocated in init and rewound in startRecording.
     */
    public ByteBuffer audioBuffer;
    /**
     * Created on the GL thread when the filter's surface is created, so it stays null until then;
     * onDrawFrame and applyBeautyParams both use it.
     */
    public PixelFree beautyEngine;

    public LiveShortVideoManager() {
    }

    /**
     * Lazy holder: the nested class, and with it the instance, is initialized on the first
     * getInstance call, and the JVM's class initialization makes that creation happen once across
     * threads.
     */
    public static class InstanceHolder {
        public static final LiveShortVideoManager instance = new LiveShortVideoManager();

        public static LiveShortVideoManager getInstance() {
            return instance;
        }
    }

    public static LiveShortVideoManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isReady() {
        return isReady;
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Used by the resource load task started in init. It gives the task the stored context, which
     * is null before init or once the soft reference is cleared, and it only logs the start and
     * end of the load.
     */
    public ResourceLoadTask.LoadCallback loadCallback = new ResourceLoadTask.LoadCallback() {
        @Override
        public Context getContext() {
            return contextRef == null ? null : contextRef.get();
        }

        @Override
        public void onLoadFinished(boolean result) {
            Logger2.debug("Live-ShortVideo", "LoadResourcesTask end: " + result);
        }

        @Override
        public void onLoadStarted() {
            Logger2.debug("Live-ShortVideo", "LoadResourcesTask start ...");
        }
    };

    /**
     * Must run before startRecording, because audioBuffer is allocated here and the recorder
     * callbacks and audio listener use it. Only the application context is kept, so no activity is
     * held, and the camera starts facing front.
     */
    public void init(Application context, boolean console, MediaControlListener listener) {
        Context baseContext = context.getApplicationContext();
        contextRef = new SoftReference<>(baseContext);
        previewListenerRef = new SoftReference<>(listener);
        cameraFacing = CAMERA_FACING_ID.CAMERA_FACING_FRONT;

        // Starts the asynchronous resource load before the recorder environment is initialized;
        // this call returns without waiting for the load to finish.
        new ResourceLoadTask(loadCallback).execute("resource");
        PLShortVideoEnv.init(baseContext);
        // 24 * 1024 * 1024 = 25,165,824 bytes. At 44100 Hz, 16-bit mono (88,200 bytes/s), that is
        // about 285 s of raw audio. The audio callback grows the buffer when a frame does not
        // fit.
        audioBuffer = ByteBuffer.allocate(24 * 1024 * 1024);
    }

    /**
     * These three methods forward playback commands to the listener given to init, and do nothing
     * if init has not run or the listener was collected.
     */
    public void onMediaPlay(){
        MediaControlListener l = previewListenerRef == null ? null : previewListenerRef.get();
        if(null != l){
            l.play();
        }
    }
    public void onMediaPause(){
        MediaControlListener l = previewListenerRef == null ? null : previewListenerRef.get();
        if(null != l){
            l.pause();
        }
    }
    public void onMediaPlayPause(){
        MediaControlListener l = previewListenerRef == null ? null : previewListenerRef.get();
        if(null != l){
            l.playPause();
        }
    }


    /**
     * Installs a per-frame texture filter on the given recorder. If the stored context is gone it
     * returns without a filter, so frames are recorded without beauty processing. The engine's
     * lifetime follows the GL surface: it is created when the surface is created and released when
     * it is destroyed.
     */
    public final <RV extends GLSurfaceView> void attachVideoFilter(PLShortVideoRecorder recorder, RV preview) {
        Context  appContext  = contextRef == null ? null : contextRef.get();
        if (appContext == null) {
            return;
        }
        recorder.setVideoFilterListener(new PLVideoFilterListener() {

            @Override
            public void onSurfaceCreated() {
                beautyEngine = new PixelFree();

            }

            @Override
            public void onSurfaceChanged(int width, int height) {

            }

            @Override
            public void onSurfaceDestroy() {
                if (beautyEngine != null)
                    beautyEngine.release();

            }

            @Override
            public int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] transformMatrix) {
                // 首帧初始化美颜引擎并设置参数，之后逐帧处理纹理
                if (!beautyEngine.isCreated()) {
                    // The first frame only sets the engine up and returns the camera texture
                    // untouched; processing starts with the next frame. The license is read and
                    // passed to auth before the filter bundle is loaded.
                    beautyEngine.create();
                    byte[] data = beautyEngine.readBundleFile(appContext, "pixelfreeAuth.lic");
                    beautyEngine.auth(appContext, data,data.length);

                    byte[] data3 =beautyEngine.readBundleFile(appContext,"filter_model.bundle");
                    beautyEngine.loadBundle(data3,data3.length, PFSrcType.PFSrcTypeFilter);

                    // In "media" mode, each of these four values uses its newer setting when that
                    // is 0 or more and falls back to the older one when it is negative; for
                    // example, getNewBlur() of -1 makes the blur come from getBlur(). Other modes
                    // always use the older four.
                    if(AppInitializer.getVideoUgcCaseshareMedia().equals("media")){
                        if(AppInitializer.getNewBlur()>=0){beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFaceBlurStrength, AppInitializer.getNewBlur());
                        }else{
                            beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFaceBlurStrength, AppInitializer.getBlur());
                        }

                        if(AppInitializer.getNewEyestrength()>=0){beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_EyeStrength, AppInitializer.getNewEyestrength());
                        }else{
                            beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_EyeStrength, AppInitializer.getFaceEyestrength());
                        }

                        if(AppInitializer.getNewThinning()>=0){beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_thinning, AppInitializer.getNewThinning());
                        }else{
                            beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_thinning, AppInitializer.getFaceThinning());
                        }

                        if(AppInitializer.getNewWriten()>=0){beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFaceM_newWhitenStrength, AppInitializer.getNewWriten());
                        }else{
                            beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFaceM_newWhitenStrength, AppInitializer.getNewWhitenStrength());
                        }

                    }else{
                        beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFaceBlurStrength, AppInitializer.getBlur());

                        beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_EyeStrength, AppInitializer.getFaceEyestrength());

                        beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_thinning, AppInitializer.getFaceThinning());

                        beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFaceM_newWhitenStrength, AppInitializer.getNewWhitenStrength());

                    }

                    // The remaining shape and tone parameters are set the same way in every mode,
                    // once, on the first frame.
                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_canthus, AppInitializer.getFaceCanthus());

                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_chin, AppInitializer.getFaceChin());

                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_forehead, AppInitializer.getFaceForehead());

                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_eye_rotate, AppInitializer.getFaceEyeRotate());

                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_eye_space, AppInitializer.getFaceEyeSpace());

                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_long_nose, AppInitializer.getFaceLongNose());

                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_mouth, AppInitializer.getFaceMouth());

                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_narrow, AppInitializer.getFaceNarrow());

                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_nose, AppInitializer.getFaceNose());

                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_philtrum, AppInitializer.getFacePhiltrum());

                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_small, AppInitializer.getFaceSmall());

                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_smile, AppInitializer.getFaceSmile());

                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_V, AppInitializer.getFaceV());
                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFaceH_qualityStrength, AppInitializer.getQualityStrength());
                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFaceRuddyStrength, AppInitializer.getRunddy());
                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFaceSharpenStrength, AppInitializer.getSharpen());
                    beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFaceWhitenStrength, AppInitializer.getWriten());

                } else {


                    // A new FrameInfo describes each texture with a rotation mode of 180. The
                    // engine writes its output texture id back into it, and that id replaces texId
                    // as the frame the recorder receives.
                    FrameInfo mFrameInfo = new FrameInfo();

                    mFrameInfo.setWidth(texWidth);
                    mFrameInfo.setHeight(texHeight);
                    mFrameInfo.setFormat(PFDetectFormat.PFFORMAT_IMAGE_TEXTURE);
                    mFrameInfo.setRotationMode(PFRotationMode.PFRotationMode180);
                    mFrameInfo.setTextureId(texId);
                    beautyEngine.process(mFrameInfo);
                    texId = mFrameInfo.getTextureId();
                }
                return texId;
            }
        });
    }

    /**
     * Attached before prepare in startRecording. Frames are touched only while recording with
     * audio processing enabled; the realtime setting then chooses between changing the frame in
     * place and copying it unchanged into audioBuffer.
     */
    public final void attachAudioFrameListener(PLShortVideoRecorder recorder){

        recorder.setAudioFrameListener(new PLAudioFrameListener() {
            @Override
            public void onAudioFrameAvailable(byte[] data, long size) {
                if (isRecording() && AppConfig.getInstance().isAudioProcessEnabled()) {
                    // 实时降噪：处理后写回原帧；否则缓存原始音频供录制结束后处理
                    if(AppConfig.getInstance().isRealtimeAudioProcess()){
                        // Fills all 2240 bytes of audioBuf: the frame goes first, then its last
                        // offset bytes are repeated after it. For example, a 2048-byte frame gives
                        // offset 192, so bytes 1856..2047 are copied again into 2048..2239. Only
                        // the first data.length denoised bytes go back into the frame the recorder
                        // encodes. This layout needs a frame of 1120 to 2240 bytes.
                        int offset = audioBuf.length-data.length;
                        System.arraycopy(data, 0, audioBuf, 0, data.length);
                        System.arraycopy(data, data.length - offset, audioBuf, data.length, offset);

                        AudioProcessor.getInstance().denoise(audioBuf, audioBuf.length);
                        System.arraycopy(audioBuf, 0, data, 0, data.length);
                    }else{
                        // Appends at the current position. The buffer is rewound by clear() each
                        // time a recording is started, and grown when a frame does not fit.
                        if (audioBuffer.remaining() < data.length) {
                            // The new capacity is at least double the old one, so a full 24 MiB
                            // buffer becomes 48 MiB. flip and put copy bytes 0..position across
                            // and leave the position at the old end, so the frame is appended
                            // after them.
                            ByteBuffer grown = ByteBuffer.allocate(Math.max(audioBuffer.capacity() * 2, audioBuffer.position() + data.length));
                            audioBuffer.flip();
                            grown.put(audioBuffer);
                            audioBuffer = grown;
                        }
                        audioBuffer.put(data);
                    }
                }
            }

            @Override
            public void onAudioRecordFailed(int i) {

            }
        });

    }

    /**
     * Tears down any earlier recorder, builds a new one with settings chosen by the mode string
     * ("ugc", "case" or "media"), and prepares it on the preview. The callback is stored before
     * the null-preview check, so it is replaced even when nothing starts. Any other mode string
     * leaves the preview level, encoding size and duration limit at library defaults and videoPath
     * as it was.
     */
    public <RV extends GLSurfaceView> void startRecording(long duration, RV preview, RecordCallback callback, String audioFilePath, int audioSource, AudioEncodeConfig audioEncodeConfig) {
        recordCallbackRef = new SoftReference<>(callback);
        if (preview == null) {
            return;
        }
        // Pausing before release stops the running session before the recorder is destroyed and,
        // in realtime mode, before the audio processor is stopped.
        if (recorder != null) {
            pauseRecording();
            release();
        }
        // Resets the flags so that nothing reads ready or recording state left over from the
        // previous recorder before the new callbacks fire.
        isStarted = false;
        isReady = false;
        isRecording = false;
        sectionCount = 0;
        recorder = new PLShortVideoRecorder();
        // Each callback updates the shared state first and then forwards to the RecordCallback if
        // it is still reachable, so the listener already sees the new flags.
        recorder.setRecordStateListener(new PLRecordStateListener() {
            @Override
            public void onReady() {
                // Recording speed is reset to normal each time the recorder becomes ready.
                recorder.setRecordSpeed(1.0);
                isReady = true;
                RecordCallback callback = recordCallbackRef.get();
                if (callback != null) {
                    callback.onReady();
                }
                Logger2.debug("Live-ShortVideo", "onReady");
            }

            @Override
            public void onDurationTooShort() {
                RecordCallback callback = recordCallbackRef.get();
                if (callback != null) {
                    callback.onDurationTooShort();
                }
                Logger2.debug("Live-ShortVideo", "onDurationTooShort");
            }

            @Override
            public void onRecordStarted() {
                isStarted = true;
                isRecording = true;
                RecordCallback callback = recordCallbackRef.get();
                if (callback != null) {
                    callback.onRecordStarted();
                }
                Logger2.debug("Live-ShortVideo", "onRecordStarted");
            }

            @Override
            public void onSectionIncreased(long incDuration, long totalDuration, int sectionCount) {
                LiveShortVideoManager.this.sectionCount = sectionCount;
                RecordCallback callback = recordCallbackRef.get();
                if (callback != null) {
                    callback.onSectionIncreased(incDuration, totalDuration, sectionCount);
                }
                Logger2.debug("Live-ShortVideo", "onSectionIncreased: " + sectionCount);
            }

            @Override
            public void onSectionDecreased(long decDuration, long totalDuration, int sectionCount) {
                LiveShortVideoManager.this.sectionCount = sectionCount;
                RecordCallback callback = recordCallbackRef.get();
                if (callback != null) {
                    callback.onSectionDecreased(decDuration, totalDuration, sectionCount);
                }
                Logger2.debug("Live-ShortVideo", "onSectionDecreased: " + sectionCount);
            }

            @Override
            public void onRecordStopped() {
                isRecording = false;
                RecordCallback callback = recordCallbackRef.get();
                if (callback != null) {
                    callback.onRecordStopped();
                }
                Logger2.debug("Live-ShortVideo", "onRecordStopped");
            }

            @Override
            public void onRecordCompleted() {
                isRecording = false;
                RecordCallback callback = recordCallbackRef.get();
                if (callback != null) {
                    callback.onRecordCompleted();
                }
                Logger2.debug("Live-ShortVideo", "onRecordCompleted");
            }

            @Override
            public void onSectionRecording(long sectionDuration, long videoDuration, int fileIndex) {
                // Unlike the other two section callbacks, this one stores the file index, so
                // sectionCount follows whichever value was reported last.
                LiveShortVideoManager.this.sectionCount = fileIndex;
                RecordCallback callback = recordCallbackRef.get();
                if (callback != null) {
                    callback.onSectionRecording(sectionDuration, videoDuration, fileIndex);
                }
                Logger2.debug("Live-ShortVideo", "onSectionRecording: " + fileIndex);
            }

            @Override
            public void onError(int code) {
                isRecording = false;
                RecordCallback callback = recordCallbackRef.get();
                if (callback != null) {
                    callback.onError(code);
                }
                Logger2.debug("Live-ShortVideo", "onError: " + code);
            }
        });
        // Uses the current facing, so a camera switch made before recording carries over. Preview
        // is 16:9, at 720p for "ugc" and "case" and 1080p for "media".
        PLCameraSetting cameraSetting = new PLCameraSetting();
        cameraSetting.setCameraId(cameraFacing);
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_16_9);

        switch (AppInitializer.getVideoUgcCaseshareMedia()){
            case "ugc":
            case "case":
                cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P);
                break;
            case "media":
                cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_1080P);
                break;
        }
        // Mono 16-bit PCM at 44100 Hz, the same rate passed to the audio processor and to
        // writeWav, so the stored bytes and the WAV header agree.
        PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();
        microphoneSetting.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
        microphoneSetting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
        microphoneSetting.setSampleRate(44100);
        microphoneSetting.setAECEnabled(true);
        microphoneSetting.setNSEnabled(true);

        PLVideoEncodeSetting videoEncodeSetting = new PLVideoEncodeSetting(preview.getContext());
        switch (AppInitializer.getVideoUgcCaseshareMedia()){
            case "ugc":
            case "case":
                videoEncodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_3);
                videoEncodeSetting.setEncodingFps(25);
                // 3*1024*1000 = 3,072,000 bits per second at 25 fps; "media" uses 5*1024*1000 =
                // 5,120,000 at 30 fps and asks for a 1080x1920 encoding size.
                videoEncodeSetting.setEncodingBitrate(3*1024*1000);
                break;
            case "media":
                videoEncodeSetting.setEncodingFps(30);
                videoEncodeSetting.setPreferredEncodingSize(1080, 1920);
                videoEncodeSetting.setEncodingBitrate(5*1024*1000);
                break;
        }
        // Constant frame rate is forced in all modes, while hardware codec use for video and audio
        // comes from the app config.
        videoEncodeSetting.setConstFrameRateEnabled(true);
        Logger2.debug("ShortVideo","ConstFrameRateEnabled:"+videoEncodeSetting.IsConstFrameRateEnabled());
        videoEncodeSetting.setHWCodecEnabled(AppConfig.getInstance().isVideoHwCodecEnabled());

        PLAudioEncodeSetting audioEncodeSetting = new PLAudioEncodeSetting();
        audioEncodeSetting.setHWCodecEnabled(AppConfig.getInstance().isAudioHwCodecEnabled());

        PLRecordSetting recordSetting = new PLRecordSetting();

        Logger2.info("TAG","SPUtils.getIsUgcOrCaseOrMedia()="+AppInitializer.getVideoUgcCaseshareMedia());
        switch (AppInitializer.getVideoUgcCaseshareMedia()){
            case "ugc":
                // The configured limits are in seconds and are converted to milliseconds; "media"
                // uses a fixed 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
                recordSetting.setMaxRecordDuration(AppInitializer.getVideoDurationMax() * 1000L);
                break;
            case "case":
                recordSetting.setMaxRecordDuration(AppInitializer.getVideoCaseshareDurationMax() * 1000L);
                break;
            case "media":
                recordSetting.setMaxRecordDuration(10*60 * 1000);
                break;
        }

        recordSetting.setVideoCacheDir(AppConfig.getInstance().getCachePath());
        // A new recording clears any earlier mix, so getOutputPath returns the new videoPath until
        // another mix starts.
        mixedPath = "";
        switch (AppInitializer.getVideoUgcCaseshareMedia()){
            case "ugc":
                // The name is the cache path followed by "vr", the user id, the current time in
                // milliseconds and a user file tag; "case" adds "_blshare" and "media" adds
                // "_media" before ".mp4".
                videoPath = String.format(Locale.CHINESE, "%s/vr%s%d%s.mp4", AppConfig.getInstance().getCachePath(), AppConfig.getInstance().getUid(), System.currentTimeMillis(), AppConfig.getInstance().getUserFileTag());
                break;
            case "case":
                videoPath = String.format(Locale.CHINESE, "%s/vr%s%d%s_blshare.mp4", AppConfig.getInstance().getCachePath(), AppConfig.getInstance().getUid(), System.currentTimeMillis(), AppConfig.getInstance().getUserFileTag());
                break;
            case "media":
                videoPath = String.format(Locale.CHINESE, "%s/vr%s%d%s_media.mp4", AppConfig.getInstance().getCachePath(), AppConfig.getInstance().getUid(), System.currentTimeMillis(), AppConfig.getInstance().getUserFileTag());
                break;
        }
        recordSetting.setVideoFilepath(videoPath);

        // Runs once the new recorder exists, so the encode mirror matches the current facing; the
        // audio listener is attached before prepare.
        updateMirror();
        attachAudioFrameListener(recorder);
        recorder.prepare(preview, cameraSetting, microphoneSetting, videoEncodeSetting, audioEncodeSetting, null, recordSetting);
        Logger2.debug("Live-ShortVideo", "prepare");
        // Focus and camera-parameter listeners are set only after prepare, and the beauty filter
        // only when the beauty switch equals 1.
        configureCameraCallbacks();
        if(AppInitializer.getBeautifyModeOnNew() == 1) {//美颜开关 1：美颜
            attachVideoFilter(recorder, preview);
        }
        // Rewinds the audio store so non-realtime capture for this recording starts at position 0;
        // any capacity gained by earlier growth is kept.
        audioBuffer.clear();

        // Realtime denoising needs the audio processor running before frames arrive; in
        // non-realtime mode, saveDenoisedWav starts the processor later.
        if (AppConfig.getInstance().isAudioProcessEnabled() && AppConfig.getInstance().isRealtimeAudioProcess()) {
            startAudioCapture(audioFilePath, audioSource, audioEncodeConfig);
        }
    }

    /**
     * Stops and then releases the shared processor; release and the end of saveDenoisedWav both
     * use it.
     */
    public final void stopAudioEngine(){
        AudioProcessor.getInstance().stop();
        AudioProcessor.getInstance().release();
    }

    /**
     * Destroys the recorder and clears the field, so later control calls do nothing. The processor
     * is stopped here only in realtime mode, which is the only mode in which startRecording starts
     * it.
     */
    public void release() {
        if (recorder != null) {
            recorder.destroy();
            recorder = null;
        }
        if (AppConfig.getInstance().isAudioProcessEnabled() && AppConfig.getInstance().isRealtimeAudioProcess()) {
            stopAudioEngine();
        }
    }

    /**
     * Pushes the four "new" values straight to the engine, with no fallback for negative values,
     * unlike the first-frame setup. beautyEngine must already exist, which means the filter
     * surface must have been created.
     */
    public void applyBeautyParams() {
        beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_EyeStrength, AppInitializer.getNewEyestrength());
        beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFaceBlurStrength, AppInitializer.getNewBlur());
        beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFaceM_newWhitenStrength, AppInitializer.getNewWriten());
        beautyEngine.setBeautyParam(PFBeautyFiterType.PFBeautyFiterTypeFace_thinning, AppInitializer.getNewThinning());
    }

    public void pauseRecording() {
        if (recorder != null) {
            recorder.pause();
        }
    }

    /**
     * Lets callers override the flag that gates audio capture; the recorder callbacks overwrite it
     * at their next start, stop, completion or error.
     */
    public void setRecording(boolean b) {
        isRecording = b;
    }

    /**
     * A section can only begin after onReady; the other control calls only need a recorder to
     * exist.
     */
    public void beginSection() {
        if (recorder != null && isReady) {
            recorder.beginSection();
        }
    }

    public void endSection() {
        if (recorder != null) {
            recorder.endSection();
        }
    }

    public void resumeRecording() {
        if (recorder != null) {
            recorder.resume();
        }
    }

    /**
     * Joins the recorded sections into the file set in startRecording. The save callback replaces
     * any earlier one and is stored only when a recorder exists, so without a recorder it is never
     * called.
     */
    public void saveRecord(SaveCallback callback) {
        if (recorder != null) {
            saveCallbackRef = new SoftReference<>(callback);
            recorder.concatSections(new PLVideoSaveListener() {
                @Override
                public void onSaveVideoSuccess(String path) {
                    SaveCallback callback2 = saveCallbackRef.get();
                    if (callback2 != null) {
                        callback2.onSaveVideoSuccess(path);
                    }
                    Logger2.debug("Live-ShortVideo", "onSaveVideoSuccess: " + path);
                }

                @Override
                public void onSaveVideoFailed(int errorCode) {
                    SaveCallback callback2 = saveCallbackRef.get();
                    if (callback2 != null) {
                        callback2.onSaveVideoFailed(errorCode);
                    }
                    Logger2.debug("Live-ShortVideo", "onSaveVideoFailed: " + errorCode);
                }

                @Override
                public void onSaveVideoCanceled() {
                    SaveCallback callback2 = saveCallbackRef.get();
                    if (callback2 != null) {
                        callback2.onSaveVideoCanceled();
                    }
                    Logger2.debug("Live-ShortVideo", "onSaveVideoCanceled");
                }

                @Override
                public void onProgressUpdate(float v) {
                    SaveCallback callback2 = saveCallbackRef.get();
                    if (callback2 != null) {
                        callback2.onProgressUpdate(v);
                    }
                    Logger2.debug("Live-ShortVideo", "onProgressUpdate: " + v);
                }
            });
        }
    }

    /**
     * Toggles between the front and back camera only while a recorder exists, then reapplies
     * mirroring for the new facing.
     */
    public void switchCamera() {
        if (recorder != null) {
            cameraFacing = cameraFacing == CAMERA_FACING_ID.CAMERA_FACING_FRONT ? CAMERA_FACING_ID.CAMERA_FACING_BACK : CAMERA_FACING_ID.CAMERA_FACING_FRONT;
            recorder.switchCamera(cameraFacing);
            updateMirror();
        }
    }

    /**
     * The preview is never mirrored; the encoded video is mirrored only for the front camera.
     */
    public final void updateMirror() {
        if (recorder != null) {
            recorder.setMirrorForPreview(false);
            recorder.setMirrorForEncode(cameraFacing == CAMERA_FACING_ID.CAMERA_FACING_FRONT);
        }
    }

    /**
     * Returns "" when there is no recorder; otherwise it returns the exposure compensation range
     * and the focus-mode list built by onFocusModeSelected.
     */
    public String getExposureInfo() {
        if (recorder == null) {
            return "";
        }
        return String.format(Locale.CHINESE, "曝光值: [%d,%d]\nSFMode: %s",
                recorder.getMinExposureCompensation(),
                recorder.getMaxExposureCompensation(),
                focusModes.toString());
    }

    /**
     * Needs a non-null recorder when focus configuration is enabled. The focus list is cleared
     * first, so a list from an earlier recorder is not shown even when configuration is off. The
     * focus listener only logs.
     */
    public void configureCameraCallbacks() {
        this.focusModes.delete(0, focusModes.length());
        if (!AppConfig.getInstance().isFocusConfigEnabled()) {
            return;
        }
        recorder.setFocusListener(new PLFocusListener() {
            @Override
            public void onAutoFocusStart() {
                Logger2.debug("Live-ShortVideo", "onAutoFocusStart");
            }

            @Override
            public void onAutoFocusStop() {
                Logger2.debug("Live-ShortVideo", "onAutoFocusStop");
            }

            @Override
            public void onManualFocusStart(boolean b) {
                Logger2.debug("Live-ShortVideo", "onManualFocusStart:" + b);
            }

            @Override
            public void onManualFocusCancel() {
                Logger2.debug("Live-ShortVideo", "onManualFocusCancel");
            }

            @Override
            public void onManualFocusStop(boolean b) {
                Logger2.debug("Live-ShortVideo", "onManualFocusStop:" + b);
            }
        });
        this.recorder.setCameraParamSelectListener(new PLCameraParamSelectListener() {
            @Override
            public int[] onPreviewFpsSelected(List<int[]> list) {
                Logger2.info("TAG","int[0]++"+new int[0]);
                return new int[0];
            }

            @Override
            public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
                return null;
            }

            @Override
            public String onFocusModeSelected(List<String> list) {
                // Records every mode as "mode," and then returns the first one containing "fixed",
                // marked in brackets; for example, ["auto", "fixed"] gives "auto,fixed,[fixed]"
                // and returns "fixed". With no such mode it returns null, and a null or empty list
                // leaves the text unchanged.
                if (list == null || list.isEmpty()) {
                    return null;
                }
                focusModes.delete(0, focusModes.length());
                for (String mode : list) {
                    focusModes.append(mode).append(",");
                    Logger2.debug("Live-ShortVideo", "Support FocusMode: " + mode);
                }
                // 优先选用固定对焦模式
                for (String mode : list) {
                    if (mode.toLowerCase().contains("fixed")) {
                        Logger2.debug("Live-ShortVideo", "onFocusModeSelected: fixed");
                        focusModes.append("[").append(mode).append("]");
                        return mode;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Returns the mixed file when a mix has started and has not failed or been cancelled;
     * otherwise it returns the recording.
     */
    public String getOutputPath() {
        return TextUtils.isEmpty(mixedPath) ? videoPath : mixedPath;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    /**
     * The folder of the recorder's section files (the record setting's video cache folder).
     */
    public String getTempPath() {
        return AppConfig.getInstance().getCachePath();
    }

    /**
     * Each early return (no preview, empty or missing music, no or missing recording) runs the
     * callback at once; otherwise the save listener runs it on success, failure or cancel. Needs
     * videoPath from a finished recording.
     */
    public <RV extends GLSurfaceView> void mixBackgroundMusic(RV preview, String musicPath, Runnable callback) {
        if (preview == null || TextUtils.isEmpty(musicPath)) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        File musicFile = new File(musicPath);
        if (!musicFile.exists()) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        String sourcePath = videoPath;
        if (TextUtils.isEmpty(sourcePath)) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        File videoFile = new File(sourcePath);
        if (!videoFile.exists()) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // mixedPath is set before saving, so getOutputPath already returns it while the save runs;
        // failure or cancel sets it back to "". For example, "<cache>/vrA.mp4" is mixed into
        // "<cache>/vrA_ns.mp4", and the source file is kept.
        mixedPath = sourcePath.replace(".mp4", "_ns.mp4");
        // 声音混合
        PLVideoEditSetting editSetting = new PLVideoEditSetting();
        editSetting.setSourceFilepath(sourcePath);
        editSetting.setDestFilepath(mixedPath);
        editSetting.setKeepOriginFile(true);
        PLShortVideoEditor videoEditor = new PLShortVideoEditor(preview, editSetting);
        videoEditor.setAudioMixFile(musicPath);
        // Through the editor's foreground and background volume pair, the recording's own audio is
        // muted and the music file plays at full volume without looping.
        videoEditor.setAudioMixVolume(0.0f, 1.0f);
        videoEditor.setAudioMixLooping(false);
        videoEditor.setVideoSaveListener(new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(String s) {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onSaveVideoFailed(int i) {
                mixedPath = "";
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onSaveVideoCanceled() {
                mixedPath = "";
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onProgressUpdate(float v) {

            }
        });
        videoEditor.save();
    }

    /**
     * Does nothing when no application instance is available; processing is prepared at 44100 Hz
     * with the mode from the encode config.
     */
    public final void startAudioCapture(String audioFilePath, int audioSource, AudioEncodeConfig audioEncodeConfig) {
        BaseApplication app = BaseApplication.getInstance();
        if (app != null) {
            AudioProcessor.getInstance().init(app, audioFilePath, audioSource, audioEncodeConfig);
            AudioProcessor.getInstance().prepare(44100, audioEncodeConfig.getProcessMode());
        }
    }

    /**
     * Denoises the bytes collected in non-realtime mode and writes them as a 44100 Hz WAV next to
     * the video. It returns the WAV path, or "" when the buffer has no backing array or no
     * recording path exists. The processor is started here and stopped and released before
     * returning.
     */
    public String saveDenoisedWav(String audioFilePath, int audioSource, AudioEncodeConfig audioEncodeConfig) {
        String videoPath = this.videoPath;
        String wavPath = "";
        if (audioBuffer.hasArray() && !TextUtils.isEmpty(videoPath)) {
            startAudioCapture(audioFilePath, audioSource, audioEncodeConfig);
            // Only bytes 0..position hold this recording's audio. The copy leaves audioBuffer
            // itself unchanged, so a second call repeats the work on the same data.
            int position = audioBuffer.position();
            byte[] array = new byte[position];
            System.arraycopy(audioBuffer.array(), 0, array, 0, array.length);
            Logger2.debug("Live-ShortVideo", "NS Wav file");
            AudioProcessor.getInstance().denoise(array, array.length);
            Logger2.debug("Live-ShortVideo", "WriteWav length: " + array.length);
            // For example, "<cache>/vrA.mp4" becomes "<cache>/vrA_ns.wav". An existing file of
            // that name is deleted before writing, and the write result is only logged.
            wavPath = String.format(Locale.CHINESE, "%s_ns.wav", videoPath.replaceAll(".mp4", ""));
            File fileX = new File(wavPath);
            if (fileX.exists()) {
                fileX.delete();
            }
            boolean mcResult = AudioProcessor.getInstance().writeWav(wavPath, 44100, array, array.length);
            Logger2.debug("Live-ShortVideo", "WriteWav written: " + mcResult);
            stopAudioEngine();
        }
        return wavPath;
    }
}
