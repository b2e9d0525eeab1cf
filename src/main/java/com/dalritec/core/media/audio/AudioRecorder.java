/*
 * Captures microphone audio through one shared instance. Callers set paths, rate and encoder
 * settings through init and the setters. startRecordTo then resets the measurements, takes audio
 * focus (and a Bluetooth SCO route when configured), starts the recognizer and launches one thread
 * running record. That thread reads fixed-size frames, paces them to real time, applies mute, gain
 * and noise suppression, and writes each frame to the raw file, the MP3 encoder and the
 * recognizer; measure then posts volume messages to the registered handlers. The volatile state
 * and running flags link caller threads to the recording thread: pause and resume flip state,
 * while stop clears running and joins the thread before finishing recognition and reporting.
 */
package com.dalritec.core.media.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.dalritec.core.media.MediaNUtils;
import com.dalritec.core.media.voice.Voice;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppConfig;
import unnamed.Logger2;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import unnamed.VoiceRecognizerListener;

/**
 * The app's voice recorder (one for the whole app): 16-bit mono PCM from the microphone
 * (AudioRecord), written to the raw file given to init and encoded to MP3 (the jmedia encoder)
 * into the output file, measured (level of each frame, average, volume detection per segment)
 * and, when a recognizer listener is given, fed to the speech recognizer (Voice).
 * <p>
 * State: 0 idle, 1 recording, 2 paused. The handlers added with addStateHandler get the
 * messages: {@link #MSG_STATE} (obj: JSON {"type": Started, Paused, Resumed, Stoped or
 * LossAudioFocus, "data": the URL-encoded output path}), {@link #MSG_VOLUME} about every 100 ms
 * (arg1: the level in hundredths of a dB, full scale 0; arg2: the last complete detection segment,
 * -1 before the first) and {@link #MSG_RECORD_FINISHED} once the output file is written (obj: its
 * path).
 */
public final class AudioRecorder {
    private static final String TAG = "AudioRecorder";

    /**
     * The only transitions are idle to recording in startRecordTo, recording to paused and back in
     * pause and resume, and any state to idle in stop.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PAUSED = 2;

    /**
     * For MSG_STATE, arg1 carries the value of state when the message is built, so Started goes
     * out with 1 and Stoped with 0, because stop sets idle before sending.
     */
    public static final int MSG_STATE = 1;
    public static final int MSG_VOLUME = 5;
    public static final int MSG_RECORD_FINISHED = 6666;

    /** The level of silence, in dB full scale. */
    public static final double SILENCE_DB = -90.0;
    /** 20·log10(32768): turns the encoder's PCM level (dB over one unit) into dB full scale. */
    private static final double FULL_SCALE_DB = 90.309;
    /** A segment whose quietest part stays above this level has background noise. */
    private static final double NOISE_FLOOR_DB = -45.0;

    /**
     * The encoder settings of a recording.
     */
    public static class AudioEncodeConfig {
        private final int audioSource;
        private final int maxLevel;
        private final int frameMillis;
        private final boolean mono;
        /**
         * record multiplies the larger of the minimum buffer and two frames' bytes by this value,
         * taking anything below 1 as 1.
         */
        private final int bufferFrames;
        private final boolean checkBluetoothSco;
        private final float normalVolumeBeat;
        private final float highVolumeBeat;
        private final float pcmVolumeMaxDb;
        private final boolean encodeMp3;
        private final boolean nsEnabled;
        private final int processMode;
        private final String ffmpegArgs;

        /**
         * @param audioSource       the MediaRecorder.AudioSource to record from
         * @param maxLevel          the top of the volume scale the views draw (levels 0..maxLevel)
         * @param frameMillis       the length of one analysed frame
         * @param mono              one channel (16-bit PCM either way)
         * @param bufferFrames      the recorder's buffer, in minimum buffer sizes
         * @param checkBluetoothSco record from a Bluetooth headset's microphone when one is there
         * @param normalVolumeBeat  the gain of a recording from the built-in microphone
         * @param highVolumeBeat    the gain of a recording from a headset (beat type 1)
         * @param pcmVolumeMaxDb    the gain never lifts a frame above this level (dB full scale)
         * @param encodeMp3         write the MP3 output file
         * @param nsEnabled         noise suppression of the quiet frames
         * @param processMode       the strength of the noise suppression, 0..3
         * @param ffmpegArgs        extra arguments of a later audio processing step
         */
        public AudioEncodeConfig(int audioSource, int maxLevel, int frameMillis, boolean mono, int bufferFrames,
                                 boolean checkBluetoothSco, float normalVolumeBeat, float highVolumeBeat,
                                 float pcmVolumeMaxDb, boolean encodeMp3, boolean nsEnabled, int processMode,
                                 String ffmpegArgs) {
            this.audioSource = audioSource;
            this.maxLevel = maxLevel;
            this.frameMillis = frameMillis;
            this.mono = mono;
            this.bufferFrames = bufferFrames;
            this.checkBluetoothSco = checkBluetoothSco;
            this.normalVolumeBeat = normalVolumeBeat;
            this.highVolumeBeat = highVolumeBeat;
            this.pcmVolumeMaxDb = pcmVolumeMaxDb;
            this.encodeMp3 = encodeMp3;
            this.nsEnabled = nsEnabled;
            this.processMode = processMode;
            this.ffmpegArgs = ffmpegArgs;
        }

        public int getAudioSource() {
            return audioSource;
        }

        public int getMaxLevel() {
            return maxLevel;
        }

        /**
         * record raises values below 10 to 10 ms before sizing frames and volume windows.
         */
        public int getFrameMillis() {
            return frameMillis;
        }

        public boolean isMono() {
            return mono;
        }

        public int getBufferFrames() {
            return bufferFrames;
        }

        public boolean isCheckBluetoothSco() {
            return checkBluetoothSco;
        }

        public float getNormalVolumeBeat() {
            return normalVolumeBeat;
        }

        public float getHighVolumeBeat() {
            return highVolumeBeat;
        }

        public float getPcmVolumeMaxDb() {
            return pcmVolumeMaxDb;
        }

        public boolean isEncodeMp3() {
            return encodeMp3;
        }

        public boolean isNsEnabled() {
            return nsEnabled;
        }

        /**
         * record uses this as the divisor 1 + mode of the quiet-frame factor, taking negative
         * values as 0: mode 0 leaves the frame as it is, mode 3 scales it by 0.25.
         */
        public int getProcessMode() {
            return processMode;
        }

        public String getFfmpegArgs() {
            return ffmpegArgs;
        }
    }

    /** Gets the path of the encoded file, on the main thread. */
    public interface EncodeCallback {
        /**
         * The argument is the path of the .b64 file that encodeAnswer wrote, not its content.
         */
        void onEncoded(String base64Data);
    }

    /** Hears that a recording was stopped and its file written. */
    public interface RecordListener {
        /**
         * Called on the thread that called stopAudioRecord, after stop has returned.
         */
        void onRecordFinished(String path);
    }

    /**
     * Created when the class loads; its constructor also builds the main-looper handler.
     */
    private static final AudioRecorder INSTANCE = new AudioRecorder();

    /**
     * Copy-on-write, so the recording thread can loop over it in send while other threads add or
     * remove handlers.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    /**
     * Carries error handling and encode callbacks back to the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private Context context;
    private String pcmPath;
    /**
     * Replaced only by a positive rate given to init.
     */
    private int sampleRate = 16000;
    private AudioEncodeConfig config;
    private String outputFile;
    /**
     * Fixed when init runs. startRecordTo calls init only when no context is set, so a headset
     * connected later is seen only at the next init.
     */
    private int beatType;
    /**
     * Multiplied with the configured beats in applyGain; setVolumeLevels replaces non-positive
     * values with 1.
     */
    private float headsetLevel = 1f;
    private float builtinLevel = 1f;

    /**
     * Written by caller threads (mostly under the instance lock) and read without a lock by the
     * recording loop, hence volatile.
     */
    private volatile int state = STATE_IDLE;
    /**
     * The recording loop runs while this is true; only stop clears it.
     */
    private volatile boolean running;
    /**
     * A muted frame is zeroed before gain, so it still counts toward time and levels and is
     * written as silence.
     */
    private volatile boolean muted;
    /**
     * stop joins this thread; the error path compares against it so that only the current
     * recording is reset.
     */
    private Thread thread;
    private VoiceRecognizerListener recognizerListener;
    private AudioManager audioManager;
    /**
     * True only for a SCO route this class started, so stopSco never stops a route opened
     * elsewhere.
     */
    private boolean scoStarted;

    /** Samples written in the current recording. */
    private volatile long capturedSamples;
    /**
     * Guarded by the instance lock, because measure writes them on the recording thread and
     * getAveragePCMdB reads them elsewhere.
     */
    private double levelSum;
    private long levelFrames;

    /**
     * 0 turns segment cutting off, so segmentFlags stays empty and MSG_VOLUME's arg2 stays -1.
     */
    private int detectSeconds;
    private float detectThresholdDb = -40f;
    /**
     * Guarded by its own monitor: the recording thread appends and detectVolume reads.
     */
    private final List<int[]> segmentFlags = new ArrayList<>();
    /**
     * These accumulators are touched only by the recording thread, apart from the reset in
     * startRecordTo before the thread starts.
     */
    private double segmentLevelSum;
    private int segmentFrames;
    /**
     * The lowest window average seen in the current segment, compared with NOISE_FLOOR_DB when the
     * segment closes.
     */
    private double segmentFloor;
    private double windowLevelSum;
    private int windowFrames;

    /**
     * Only reports the loss; recording goes on, and the handlers decide what to do.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Ducking losses and focus gains are not reported.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                sendState("LossAudioFocus");
            }
        }
    };

    /**
     * Private, so getInstance is the only way in.
     */
    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------------------------------
    // Handlers

    public void addStateHandler(Handler handler) {
        // Null and duplicate handlers are ignored, so a handler gets each message once.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeStateHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Each handler gets its own Message, delivered later on that handler's looper.
     */
    private void send(int what, int arg1, int arg2, Object obj) {
        for (Handler h : handlers) {
            Message.obtain(h, what, arg1, arg2, obj).sendToTarget();
        }
    }

    /**
     * The JSON is built by hand: type goes in as given, and the path is URL-encoded so its
     * characters cannot break the string. For example, "/sdcard/a b.mp3" becomes
     * "%2Fsdcard%2Fa+b.mp3".
     */
    private void sendState(String type) {
        String data = "";
        try {
            // encode with a charset name declares UnsupportedEncodingException, an IOException,
            // which is why the catch is here; on failure data stays empty.
            data = outputFile == null ? "" : URLEncoder.encode(outputFile, "UTF-8");
        } catch (IOException ignored) {
        }
        send(MSG_STATE, state, 0, "{\"type\":\"" + type + "\",\"data\":\"" + data + "\"}");
    }

    // ---------------------------------------------------------------------------------------
    // Setting up

    /**
     * Reads which microphone records: beat type 1 for a headset's, 0 for the built-in one.
     */
    public void init(Context context) {
        // A null context keeps the previous context and audio manager, but the beat type is still
        // read again.
        if (context != null) {
            // A long-lived singleton keeps the application context rather than an activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        }
        beatType = headsetConnected() ? 1 : 0;
    }

    /**
     * Sets up the next recording: the raw PCM file (or the folder it goes in), the sample rate and
     * the encoder settings.
     */
    public void init(Context context, String pcmPath, int sampleRate, AudioEncodeConfig config) {
        init(context);
        this.pcmPath = pcmPath;
        // A non-positive rate keeps the previous one, 16000 at first.
        if (sampleRate > 0) {
            this.sampleRate = sampleRate;
        }
        // A null config makes startRecordTo use the app's record config.
        this.config = config;
    }

    private boolean headsetConnected() {
        if (audioManager == null) {
            return false;
        }
        // From API 23 the input devices are listed directly; older devices fall back to the wired
        // and SCO flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo d : audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
                int t = d.getType();
                if (t == AudioDeviceInfo.TYPE_WIRED_HEADSET || t == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        || t == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    return true;
                }
            }
            return false;
        }
        // Before API 23 a USB headset is not detected.
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn();
    }

    /** 1 when a headset's microphone records (the high volume beat applies), else 0. */
    public int getBeatType() {
        return beatType;
    }

    /**
     * The user's volume levels (1..10, a gain factor) for a headset's microphone and for the
     * built-in one.
     */
    public void setVolumeLevels(float headset, float builtin) {
        // Non-positive levels fall back to 1, which means no change.
        headsetLevel = headset > 0 ? headset : 1f;
        builtinLevel = builtin > 0 ? builtin : 1f;
    }

    /**
     * Asks for the microphone permission where it is missing; true when it is granted already.
     */
    public boolean checkPermission(Fragment fragment) {
        return PermissionUtils.checkRecordAudio(new PermissionRequest(fragment));
    }

    /**
     * Volume detection: every recording is cut into segments of the seconds given; a segment
     * whose average level is below thresholdDb is too quiet (see detectVolume).
     */
    public void setVolumeDetect(int seconds, float thresholdDb) {
        // Negative seconds become 0, which turns detection off.
        detectSeconds = Math.max(0, seconds);
        detectThresholdDb = thresholdDb;
    }

    /**
     * The findings of one complete segment: [0] 1 when it was too quiet, [1] 1 when it had
     * background noise; {0, 0} for a segment that is not complete.
     */
    public int[] detectVolume(int index) {
        synchronized (segmentFlags) {
            // The index is MSG_VOLUME's arg2; a negative or not-yet-closed index gives {0, 0}.
            if (index < 0 || index >= segmentFlags.size()) {
                return new int[]{0, 0};
            }
            // A copy, so callers cannot change the stored findings.
            return segmentFlags.get(index).clone();
        }
    }

    public void setOutputFile(String path) {
        // start records to this path, and startRecordTo overwrites it with its own argument, null
        // included.
        outputFile = path;
    }

    public void setMuted(boolean mute) {
        // Read by the recording loop at each frame, so a change takes effect from the next frame.
        muted = mute;
    }

    // ---------------------------------------------------------------------------------------
    // State

    public int getState() {
        return state;
    }

    /** Whether a recording is going on, recording or paused. */
    public boolean isRecording() {
        return state != STATE_IDLE;
    }

    /** The seconds recorded so far in the current (or last) recording. */
    public double getRecordSeconds() {
        // For example, 48000 samples at 16000 Hz gives 3.0 s. The divisor is the current rate, so
        // a later init with another rate changes the result for the last recording.
        return sampleRate > 0 ? (double) capturedSamples / sampleRate : 0;
    }

    /** The average level of the current (or last) recording, in dB full scale. */
    public synchronized double getAveragePCMdB() {
        // A mean of per-frame dB values, not of power: frames at -20 and -60 average to -40.
        return levelFrames > 0 ? levelSum / levelFrames : SILENCE_DB;
    }

    // ---------------------------------------------------------------------------------------
    // Recording

    /** Starts a recording into the output file set before, without recognition. */
    public void start() {
        // With no output file set, the path is null and record writes no MP3.
        startRecordTo(outputFile, null);
    }

    /**
     * Starts a recording into the MP3 file at path; with a listener its speech is recognized as
     * well. Does nothing while a recording is going on.
     */
    public synchronized void startRecordTo(String path, VoiceRecognizerListener listener) {
        // Also ignored while paused; resume continues the current recording.
        if (state != STATE_IDLE) {
            return;
        }
        // Without init, the application instance is used as the context.
        if (context == null) {
            init(com.dalritec.core.base.BaseApplication.getInstance());
        }
        if (config == null) {
            config = AppConfig.getInstance().getRecordConfig();
        }
        // An empty path falls back to the app's record path. A folder gets the file name of that
        // record path inside it, so "/x" becomes "/x/" plus that name.
        if (TextUtils.isEmpty(pcmPath)) {
            pcmPath = AppConfig.getInstance().getRecordPath();
        } else if (new File(pcmPath).isDirectory()) {
            // a folder was given: the raw file goes in it, under the app's name for it
            pcmPath = new File(pcmPath, new File(AppConfig.getInstance().getRecordPath()).getName()).getPath();
        }
        // Replaced even when null, so the messages of this recording carry this path.
        outputFile = path;
        recognizerListener = listener;
        // The counters are reset before the thread starts, so no reader sees the previous
        // recording's values mixed with the new one's.
        capturedSamples = 0;
        levelSum = 0;
        levelFrames = 0;
        // Under the list's monitor, because detectVolume may be reading it.
        synchronized (segmentFlags) {
            segmentFlags.clear();
        }
        segmentLevelSum = 0;
        segmentFrames = 0;
        segmentFloor = 0;
        windowLevelSum = 0;
        windowFrames = 0;
        muted = false;

        // Focus and any SCO route are taken before the thread opens the microphone.
        requestFocus();
        if (listener != null) {
            // The recognizer is started before the first frame reaches Voice.write.
            Voice.getInstance().start(sampleRate, listener);
        }
        // Both flags must be set before the thread starts; otherwise the loop could see running
        // false and end at once.
        state = STATE_RECORDING;
        running = true;
        // A snapshot, so an init during recording does not change the running thread's paths,
        // settings or rate.
        final String pcm = pcmPath;
        final String mp3 = outputFile;
        final AudioEncodeConfig cfg = config;
        final int rate = sampleRate;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(pcm, mp3, cfg, rate);
            }
        }, "AudioRecorder");
        thread.start();
        // Sent after the thread starts, with arg1 1.
        sendState("Started");
    }

    public synchronized void pause() {
        // The loop stops the microphone on its next pass; while paused nothing is written and no
        // time is counted.
        if (state == STATE_RECORDING) {
            state = STATE_PAUSED;
            sendState("Paused");
        }
    }

    public synchronized void resume() {
        // The loop restarts the microphone and the pacing clock on its next pass.
        if (state == STATE_PAUSED) {
            state = STATE_RECORDING;
            sendState("Resumed");
        }
    }

    /**
     * Ends the recording: the files are complete when this returns; the recognizer gives its
     * last result afterwards.
     */
    public void stop() {
        // The lock is released before joining: the recording thread takes this lock in measure, so
        // joining while holding it would stall that thread until the wait ran out.
        Thread t;
        synchronized (this) {
            if (state == STATE_IDLE) {
                return;
            }
            running = false;
            t = thread;
            thread = null;
        }
        if (t != null) {
            try {
                // Waits at most 3 s for the thread to flush the encoder and close the files.
                t.join(3000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared.
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            // finish lets the recognizer give its last result; reset clears the listener first, so
            // this is skipped there.
            if (recognizerListener != null) {
                Voice.getInstance().finish();
                recognizerListener = null;
            }
            abandonFocus();
            state = STATE_IDLE;
            sendState("Stoped");
            // obj is the output path, which may be null when start ran without an output file.
            send(MSG_RECORD_FINISHED, 0, 0, outputFile);
        }
    }

    /** Stops the recording; the listener hears the written file. */
    public void stopAudioRecord(RecordListener listener) {
        // Read before stop, which sets the state to idle.
        boolean wasRecording = isRecording();
        stop();
        if (wasRecording && listener != null) {
            // Called only when a recording was going on.
            listener.onRecordFinished(outputFile);
        }
    }

    /** Stops a recording that goes on (its recognition gives no result) and clears the state. */
    public void reset() {
        // Uses Voice.stop rather than finish and clears the listener, so the stop() that follows
        // does not call finish.
        if (recognizerListener != null) {
            Voice.getInstance().stop();
            recognizerListener = null;
        }
        stop();
        muted = false;
    }

    /** reset, and lets go of the audio route. */
    public void release() {
        reset();
        // The SCO route outlives single recordings and is dropped only here.
        stopSco();
    }

    /**
     * The recognizer needs the network: a recording that lost its recognition session gets a
     * new one.
     */
    public synchronized void onNetworkRestored() {
        // Restarts the session only while recording or paused, with recognition asked for and the
        // recognizer not running.
        if (state != STATE_IDLE && recognizerListener != null && !Voice.getInstance().isRecognizing()) {
            Voice.getInstance().start(sampleRate, recognizerListener);
        }
    }

    private void requestFocus() {
        if (audioManager == null) {
            return;
        }
        // Transient focus on the music stream, given back by abandonFocus in stop.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // SCO starts only when the config asks for it, a headset is connected, SCO is usable
        // off-call and not already on.
        if (config != null && config.isCheckBluetoothSco() && audioManager.isBluetoothScoAvailableOffCall()
                && headsetConnected() && !audioManager.isBluetoothScoOn()) {
            audioManager.startBluetoothSco();
            scoStarted = true;
        }
    }

    private void abandonFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    private void stopSco() {
        if (scoStarted && audioManager != null) {
            audioManager.stopBluetoothSco();
            scoStarted = false;
        }
    }

    /** The recording thread. */
    private void record(String pcm, String mp3, AudioEncodeConfig cfg, int rate) {
        // Samples per frame; for example, 16000 Hz and 20 ms give 320. Frames shorter than 10 ms
        // are raised to 10.
        int frame = Math.max(1, rate * Math.max(10, cfg.getFrameMillis()) / 1000);
        int minBuffer = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // In bytes. For example, a 1280-byte minimum and a 320-sample frame (640 bytes) give 1280,
        // times bufferFrames 4 for 5120.
        int bufferBytes = Math.max(minBuffer, 2 * frame) * Math.max(1, cfg.getBufferFrames());
        AudioRecord recorder = null;
        OutputStream pcmOut = null;
        OutputStream mp3Out = null;
        boolean encoderOpen = false;
        try {
            recorder = new AudioRecord(cfg.getAudioSource(), rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferBytes);
            // A recorder that fails to initialize ends in the catch below, which reports and
            // resets.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("the microphone can't be opened");
            }
            // Without a raw path only the MP3 (if any) is written.
            if (!TextUtils.isEmpty(pcm)) {
                pcmOut = new BufferedOutputStream(new FileOutputStream(ensureParent(pcm)));
            }
            if (cfg.isEncodeMp3() && !TextUtils.isEmpty(mp3)) {
                mp3Out = new BufferedOutputStream(new FileOutputStream(ensureParent(mp3)));
                // Mono in and out at the same rate; encoderOpen makes the finally close the
                // encoder only after init succeeded.
                Mp3.init(rate, 1, rate, AppConfig.getInstance().getRecordBitRate());
                encoderOpen = true;
            }
            short[] buf = new short[frame];
            // Sized for the encoder's worst-case output of one frame: 1.25 × 320 + 7200 gives 7600
            // bytes.
            byte[] mp3buf = new byte[(int) (1.25 * frame) + 7200];
            byte[] pcmBytes = new byte[frame * 2];
            // Frames per volume window of about 100 ms: 20 ms frames give 5, and frames over 100
            // ms give 1.
            int framesPerWindow = Math.max(1, 100 / Math.max(10, cfg.getFrameMillis()));
            boolean capturing = false;
            long paceStart = 0;
            long paceSamples = 0;
            while (running) {
                // While paused the microphone is stopped once, then the loop polls every 10 ms
                // until resumed or stopped.
                if (state != STATE_RECORDING) {
                    if (capturing) {
                        recorder.stop();
                        capturing = false;
                    }
                    sleepQuietly(10);
                    continue;
                }
                // The pacing clock restarts with capture, so time spent paused is not counted as
                // owed samples.
                if (!capturing) {
                    recorder.startRecording();
                    capturing = true;
                    paceStart = SystemClock.elapsedRealtime();
                    paceSamples = 0;
                }
                int n = recorder.read(buf, 0, buf.length);
                // Zero reads and error codes are retried after 5 ms; only clearing running ends
                // the loop.
                if (n <= 0) {
                    sleepQuietly(5);
                    continue;
                }
                // The microphone gives the samples in real time; this keeps a source that answers
                // at once to the same pace.
                paceSamples += n;
                // Sleeps until the wall time since capture began covers the samples read. For
                // example, after 320 samples at 16000 Hz it waits until 20 ms have passed.
                while (running && state == STATE_RECORDING
                        && paceSamples * 1000L / rate > SystemClock.elapsedRealtime() - paceStart) {
                    sleepQuietly(5);
                }
                if (muted) {
                    java.util.Arrays.fill(buf, 0, n, (short) 0);
                }
                // Gain comes before the level is taken, so levels, detection and noise suppression
                // see the amplified frame.
                applyGain(buf, n, cfg);
                double level = levelOf(buf, n);
                // Only frames still below -45 dB full scale after gain are turned down, by 1 / (1
                // + mode).
                if (cfg.isNsEnabled() && level < NOISE_FLOOR_DB) {
                    // noise suppression: the quiet frames are turned down by the mode's strength
                    Mp3.adjust(buf, n, 1f / (1 + Math.max(0, cfg.getProcessMode())));
                }
                if (pcmOut != null) {
                    // 16-bit little-endian, low byte first: 0x1234 is written as 0x34, 0x12.
                    for (int i = 0; i < n; i++) {
                        pcmBytes[2 * i] = (byte) buf[i];
                        pcmBytes[2 * i + 1] = (byte) (buf[i] >> 8);
                    }
                    pcmOut.write(pcmBytes, 0, 2 * n);
                }
                if (mp3Out != null) {
                    // The same buffer is passed for both channels since the capture is mono.
                    int size = Mp3.encode(buf, buf, n, mp3buf);
                    if (size > 0) {
                        mp3Out.write(mp3buf, 0, size);
                    }
                }
                if (recognizerListener != null) {
                    // The recognizer gets the processed frame, after mute, gain and noise
                    // suppression.
                    Voice.getInstance().write(buf, n);
                }
                // Counted after the frame is written, so getRecordSeconds never runs ahead of the
                // files.
                capturedSamples += n;
                measure(level, n, rate, framesPerWindow);
            }
            // After stop, the microphone is stopped and the encoder's remaining output is written
            // before the finally closes the streams.
            if (capturing) {
                recorder.stop();
            }
            if (mp3Out != null) {
                int size = Mp3.flush(mp3buf);
                if (size > 0) {
                    mp3Out.write(mp3buf, 0, size);
                }
            }
        } catch (Throwable e) {
            // Throwable is caught, so native and runtime errors are reported too.
            Logger2.warn(TAG, "recording failed: " + e);
            // The failing thread is remembered so that the main-thread task resets only if no
            // newer recording has replaced it.
            final Thread failed = Thread.currentThread();
            main.post(new Runnable() {
                @Override
                public void run() {
                    sendState("Errored");
                    // Sends "Errored" to the handlers first; the reset then stops recognition and
                    // makes the state idle.
                    if (thread == failed) {
                        reset();
                    }
                }
            });
        } finally {
            // Runs on every path: encoder, files and recorder are freed even after a failure.
            if (encoderOpen) {
                Mp3.close();
            }
            closeQuietly(pcmOut);
            closeQuietly(mp3Out);
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    private void applyGain(short[] buf, int n, AudioEncodeConfig cfg) {
        // The configured beat times the user's level for the current microphone; for example, a
        // beat of 2 and a level of 1.5 give 3.
        float gain = (beatType == 1 ? cfg.getHighVolumeBeat() * headsetLevel : cfg.getNormalVolumeBeat() * builtinLevel);
        // Gains of 1 or below zero leave the samples unchanged.
        if (gain <= 0 || gain == 1f) {
            return;
        }
        double level = levelOf(buf, n);
        // The level after gain: a gain of 3 adds 20·log10(3), about 9.54 dB.
        double lifted = level + 20 * Math.log10(gain);
        // For example, level -10, maximum -3 and gain 4 (+12 dB, lifted to 2) cap the gain at
        // 10^(7/20), about 2.24. A frame already above the maximum keeps a gain of 1, and gains
        // below 1 are never capped.
        if (gain > 1f && lifted > cfg.getPcmVolumeMaxDb()) {
            // the gain stops at the highest level allowed
            gain = (float) Math.max(1.0, Math.pow(10, (cfg.getPcmVolumeMaxDb() - level) / 20));
        }
        Mp3.adjust(buf, n, gain);
    }

    private static double levelOf(short[] buf, int n) {
        double db = Mp3.level(buf, n);
        // Zero or negative readings count as silence; otherwise the reading becomes dB full scale,
        // clamped at -90. For example, 70.309 becomes -20.
        return db <= 0 ? SILENCE_DB : Math.max(SILENCE_DB, db - FULL_SCALE_DB);
    }

    private void measure(double level, int n, int rate, int framesPerWindow) {
        // Every frame's level feeds the whole-recording average, the current window and the
        // current segment.
        synchronized (this) {
            levelSum += level;
            levelFrames++;
        }
        windowLevelSum += level;
        windowFrames++;
        segmentLevelSum += level;
        segmentFrames++;
        // A window closes every framesPerWindow frames and yields one MSG_VOLUME.
        if (windowFrames >= framesPerWindow) {
            double window = windowLevelSum / windowFrames;
            // When the segment holds no more frames than this window, the window is the segment's
            // first and sets the floor; later windows can only lower it.
            segmentFloor = segmentFrames <= windowFrames ? window : Math.min(segmentFloor, window);
            windowLevelSum = 0;
            windowFrames = 0;
            int last;
            synchronized (segmentFlags) {
                // A segment closes at the first window end where its samples reach detectSeconds ×
                // rate, using the current frame size. For example, 3 s at 16000 Hz with 320-sample
                // frames closes after 150 frames.
                if (detectSeconds > 0 && (long) segmentFrames * n >= (long) detectSeconds * rate) {
                    double average = segmentLevelSum / segmentFrames;
                    // [0] marks an average below the threshold; [1] marks a floor above -45 dB,
                    // meaning even the quietest window was loud.
                    segmentFlags.add(new int[]{average < detectThresholdDb ? 1 : 0,
                            segmentFloor > NOISE_FLOOR_DB ? 1 : 0});
                    // The floor is not cleared here, because the next window is the new segment's
                    // first and overwrites it.
                    segmentLevelSum = 0;
                    segmentFrames = 0;
                }
                // -1 until the first segment closes.
                last = segmentFlags.size() - 1;
            }
            // arg1 in hundredths of a dB, rounded: -23.456 becomes -2346.
            send(MSG_VOLUME, (int) Math.round(window * 100), last, null);
        }
    }

    /**
     * A real pause of the recording thread (SystemClock.sleep would move a test's clock instead).
     */
    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static File ensureParent(String path) {
        File f = new File(path);
        File dir = f.getParentFile();
        // Creates missing parent folders so that opening the stream can succeed.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return f;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Files of a recording

    /**
     * Writes the file with its description as the base64 text "description, blank line, base64 of
     * the file" into dir; the callback gets its path on the main thread (nothing when the file
     * can't be read).
     */
    public void encodeAnswer(final String dir, final String filePath, final String description, final EncodeCallback callback) {
        // Reading, encoding and writing happen on their own thread; only the callback is posted to
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String out;
                try {
                    // The whole file is read into memory before encoding.
                    byte[] data = readAll(new File(filePath));
                    // The file's own name plus ".b64" inside dir: "a.mp3" becomes dir/a.mp3.b64.
                    File target = ensureParent(new File(dir, new File(filePath).getName() + ".b64").getPath());
                    try (OutputStream os = new FileOutputStream(target)) {
                        // The description is stored base64-encoded as well, so the two parts split
                        // at the first blank line.
                        os.write(Base64.encode(description.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                        os.write("\n\n".getBytes(StandardCharsets.UTF_8));
                        os.write(Base64.encode(data, Base64.NO_WRAP));
                    }
                    out = target.getPath();
                } catch (IOException e) {
                    // On failure the callback is never called.
                    Logger2.warn(TAG, "encode " + filePath + ": " + e);
                    return;
                }
                // A null callback means the file is written but nobody is told.
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEncoded(out);
                        }
                    });
                }
            }
        }, "AudioRecorder-encode").start();
    }

    /**
     * Recognizes the speech of the last recording's raw PCM file again.
     */
    public void voiceRecognizePCMFile(final VoiceRecognizerListener listener) {
        // The same raw path that startRecordTo resolved, or the app's record path when none was
        // set.
        final String pcm = TextUtils.isEmpty(pcmPath) ? AppConfig.getInstance().getRecordPath() : pcmPath;
        final int rate = sampleRate;
        // The session starts on the calling thread before any samples are written.
        Voice.getInstance().start(rate, listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new FileInputStream(pcm)) {
                    // Chunks of 0.2 s: at 16000 Hz, 6400 bytes or 3200 samples.
                    byte[] bytes = new byte[rate / 5 * 2];
                    short[] samples = new short[bytes.length / 2];
                    int n;
                    while ((n = in.read(bytes)) > 0) {
                        int count = n / 2;
                        for (int i = 0; i < count; i++) {
                            // Little-endian back to samples; the high byte is shifted as a signed
                            // value, so the sign is kept.
                            samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
                        }
                        Voice.getInstance().write(samples, count);
                    }
                } catch (IOException e) {
                    Logger2.warn(TAG, "recognize " + pcm + ": " + e);
                }
                // finish runs even after a read failure, so the recognizer always gets its end.
                Voice.getInstance().finish();
            }
        }, "AudioRecorder-recognize").start();
    }

    private static byte[] readAll(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Stops at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * The MP3 encoder and PCM helpers of the native library jmedia (MediaNUtils).
     */
    static final class Mp3 {
        /**
         * Private: only the static wrappers are used.
         */
        private Mp3() {
        }

        static void init(int inRate, int channels, int outRate, int bitrate) {
            MediaNUtils.initEncoder(inRate, channels, outRate, bitrate);
        }

        /**
         * record treats the result as the number of bytes written to out, writing nothing when it
         * is 0 or less.
         */
        static int encode(short[] left, short[] right, int samples, byte[] out) {
            return MediaNUtils.lamemp3Encode(left, right, samples, out);
        }

        static int flush(byte[] out) {
            return MediaNUtils.lamemp3Flush(out);
        }

        static void close() {
            MediaNUtils.lamemp3Close();
        }

        static void adjust(short[] buf, int samples, float multiple) {
            MediaNUtils.pcmAdjustVolume(buf, samples, multiple);
        }

        /**
         * levelOf treats a result of 0 or less as silence and shifts the rest to dB full scale.
         */
        static double level(short[] buf, int samples) {
            return MediaNUtils.pcmDB(buf, samples);
        }
    }
}
