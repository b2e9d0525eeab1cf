/*
 * A developer screen that, outside release builds, exposes test controls. It switches the server
 * environment type, previews and opens log files, and drives the certificate, PIN and fingerprint
 * calls of PermissionRequester. It also toggles the ignore-required-answer preference, plays or
 * MP3-encodes the recorded PCM file, lists remote objects, and opens other developer screens.
 * onContentViewCreated binds each section once. Release builds hide most sections through
 * Logger2.isRelease. Audio playback runs as tasks on a HandlerThread reached through the handler
 * field. Three fields are shared between the UI thread and that audio thread: handler, audioTrack
 * and stopRequested. stopAndReleaseAudio and onDestroy end playback and quit the thread.
 */
package cn.fenvatec.app.develop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.base.SP;

import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.LogManager;
import com.dalritec.core.base.UploadBase;
import com.dalritec.core.im.IM;
import com.dalritec.core.media.MediaNUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityViewModel;
import unnamed.OssListCallback;
import unnamed.Logger2;
import unnamed.PermissionRequest;
import unnamed.PermissionRequester;
import unnamed.PermissionUtils;
import unnamed.ResultCallback;

/**
 * Every setup method looks views up with findView and skips a section whose view is absent, so a
 * layout without some ids still loads.
 */
public class DevToolFragment extends BaseFragment<ActivityViewModel> {
    /**
     * Posts to the looper of the HandlerThread made in setupAudioAndAliActions; it is null before
     * that call and after onDestroy, and while it is null playPcmFile queues nothing.
     */
    public Handler handler;
    /**
     * The one current playback track; it is created, written and normally released by tasks on the
     * audio thread, and it is null when nothing is held.
     */
    public AudioTrack audioTrack;
    /**
     * Written by whichever thread calls stopAndReleaseAudio and read by the playback loop on the
     * audio thread; volatile makes the loop see the write without locking.
     */
    public volatile boolean stopRequested = false;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dev_tool, container, false);
    }

    @Override
    public void onContentViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarTitle("Dev Tool");

        // URL
        setupUrlTypeRadios();

        // Log
        loadLogFileItems(1);
        // The argument 1 limits the inline log preview to the first item that LogManager returns.
        setupLogAction();

        // Required Question
        setupIgnoreRequiredAnswer();

        // Cert
        setupCertActions();

        // Audio Ali
        setupAudioAndAliActions();

        // Short and Live
        setupShortAndLiveActions();

        // Also runs on every play click, so permissions are checked again before playback.
        initCertificate();
    }

    /**
     * Does nothing unless the host is a BaseActivity; a detached fragment has a null activity,
     * fails instanceof and returns silently. The boolean result of the check is ignored here.
     */
    public final void initCertificate() {
        Activity ac = getActivity();
        if (!(ac instanceof BaseActivity)) return;
        PermissionUtils.check(new PermissionRequest((BaseActivity) ac));
    }

    /**
     * The radio labels are set from literal strings rather than resources, which this lint
     * suppression allows.
     */
    @SuppressLint("SetTextI18n")
    public final void setupUrlTypeRadios() {
        View urlTypeContainer = findView(R.id.app_url_type);
        if (urlTypeContainer != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                urlTypeContainer.setVisibility(View.GONE);
            } else {
                urlTypeContainer.setVisibility(View.VISIBLE);
                // The stored type is matched against the literals "develop", "test", "sandbox" and
                // "release"; any other value, including null, leaves every radio unchecked.
                String currentType = SP.getInstance().getUrlType();
                // 开发地址
                RadioButton developRadio = urlTypeContainer.findViewById(R.id.app_url_type_develop);
                if (developRadio != null) {
                    developRadio.setText("http://dev.clinic.example");
                    developRadio.setChecked("develop".equals(currentType));
                    // A click listener is used rather than a checked-change listener, so the
                    // setChecked call above never triggers a switch. A user click stores the new
                    // type, clears IM state, then restarts, so the value is saved before the
                    // restart. Clicking the radio that is already selected still reruns all three
                    // steps.
                    developRadio.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (developRadio.isChecked()) {
                                SP.getInstance().switchToDevelop();
                                IM.getInstance().clearAll();
                                YLApplication.restartApp();
                            }
                        }
                    });
                }
                // 测试服地址
                RadioButton testRadio = urlTypeContainer.findViewById(R.id.app_url_type_test);
                // Same store, clear, restart sequence as the develop radio, keyed on "test".
                if (testRadio != null) {
                    testRadio.setText("http://app.test.clinic.example");
                    testRadio.setChecked("test".equals(currentType));
                    testRadio.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (testRadio.isChecked()) {
                                SP.getInstance().switchToTest();
                                IM.getInstance().clearAll();
                                YLApplication.restartApp();
                            }
                        }
                    });
                }
                // 沙盒测试服地址
                RadioButton sandboxRadio = urlTypeContainer.findViewById(R.id.app_url_type_sandbox);
                // Same sequence keyed on "sandbox".
                if (sandboxRadio != null) {
                    sandboxRadio.setText("http://app.sandbox.clinic.example");
                    sandboxRadio.setChecked("sandbox".equals(currentType));
                    sandboxRadio.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sandboxRadio.isChecked()) {
                                SP.getInstance().switchToSandbox();
                                IM.getInstance().clearAll();
                                YLApplication.restartApp();
                            }
                        }
                    });
                }
                // 正式地址
                RadioButton releaseRadio = urlTypeContainer.findViewById(R.id.app_url_type_release);
                // Same sequence keyed on "release".
                if (releaseRadio != null) {
                    releaseRadio.setText("https://app.clinic.example");
                    releaseRadio.setChecked("release".equals(currentType));
                    releaseRadio.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (releaseRadio.isChecked()) {
                                SP.getInstance().switchToRelease();
                                IM.getInstance().clearAll();
                                YLApplication.restartApp();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Each block below binds one control to one PermissionRequester singleton call and shows the
     * result text in a toast. Blocks that pair a button with an input need both views; if either
     * is missing, neither view's visibility is touched.
     */
    public final void setupCertActions() {
        View certAct = findView(R.id.ca_cert_action);
        if (certAct != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                certAct.setVisibility(View.GONE);
            } else {
                certAct.setVisibility(View.VISIBLE);
                certAct.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The certificate dialog is requested only when a certificate exists;
                        // otherwise the toast is the only feedback.
                        if (PermissionRequester.getInstance().existsCert()) {
                            Activity ac = getActivity();
                            if (ac instanceof BaseActivity) {
                                PermissionRequester.getInstance().showCertificate((BaseActivity) ac, new ResultCallback() {
                                    @Override
                                    public void onResult(String tag, String msg) {
                                        toast(msg);
                                    }
                                });
                            }
                        } else toast("No Cert!");
                    }
                });
            }
        }

        View certDownloadAct = findView(R.id.ca_cert_download_action);
        EditText certPhoneInput = findView(R.id.ca_cert_phone_input);
        if (certDownloadAct != null && certPhoneInput != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                certDownloadAct.setVisibility(View.GONE);
                certPhoneInput.setVisibility(View.GONE);
            } else {
                certDownloadAct.setVisibility(View.VISIBLE);
                certPhoneInput.setVisibility(View.VISIBLE);
                certDownloadAct.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity ac = getActivity();
                        if (ac instanceof BaseActivity) {
                            // The phone number is read at click time and passed as typed, so it
                            // may be empty.
                            String phone = certPhoneInput.getText().toString();
                            PermissionRequester.getInstance().downloadCertificate((BaseActivity) ac, phone, new ResultCallback() {
                                @Override
                                public void onResult(String tag, String msg) {
                                    toast(msg);
                                }
                            });
                        }
                    }
                });
            }
        }

        View certUpLoad = findView(R.id.ca_cert_update_action);
        if (certUpLoad != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                certUpLoad.setVisibility(View.GONE);
            } else {
                certUpLoad.setVisibility(View.VISIBLE);
                certUpLoad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity ac = getActivity();
                        if (ac instanceof BaseActivity) {
                            PermissionRequester.getInstance().updateCertificate((BaseActivity) ac, new ResultCallback() {
                                @Override
                                public void onResult(String tag, String msg) {
                                    toast(msg);
                                }
                            });
                        }
                    }
                });
            }
        }

        View signAct = findView(R.id.ca_sign_action);
        EditText caUidInput = findView(R.id.ca_sign_uid_input);
        if (signAct != null && caUidInput != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                signAct.setVisibility(View.GONE);
                caUidInput.setVisibility(View.GONE);
            } else {
                signAct.setVisibility(View.VISIBLE);
                caUidInput.setVisibility(View.VISIBLE);
                signAct.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String vs = caUidInput.getText().toString();
                        // Splitting on commas: "a,b" gives ["a","b"], "a, b" keeps the space in "
                        // b", trailing empty parts are dropped ("a,b," gives two ids), and an
                        // empty field gives one empty string.
                        String[] uids = vs.split(",");
                        // Unlike the other calls, this one receives the fragment itself, not the
                        // activity, so it works without the BaseActivity check.
                        PermissionRequester.getInstance().signFromFragment(DevToolFragment.this, new ResultCallback() {
                            @Override
                            public void onResult(String tag, String msg) {
                                toast(msg);
                            }
                        }, uids);
                    }
                });
            }
        }

        View clearCertAct = findView(R.id.ca_clear_cert_action);
        if (clearCertAct != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                clearCertAct.setVisibility(View.GONE);
            } else {
                clearCertAct.setVisibility(View.VISIBLE);
                clearCertAct.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clearCertificate returns an open id string, which is shown so the tester
                        // sees which certificate was cleared.
                        String oid = PermissionRequester.getInstance().clearCertificate();
                        toast("ClearCert-OpenId:" + oid);
                    }
                });
            }
        }

        View clearPinAct = findView(R.id.ca_clear_pin_action);
        if (clearPinAct != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                clearPinAct.setVisibility(View.GONE);
            } else {
                clearPinAct.setVisibility(View.VISIBLE);
                clearPinAct.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isClearSignPin = PermissionRequester.getInstance().clearPin();
                        toast("ClearSignPin:" + isClearSignPin);
                    }
                });
            }
        }

        View resetPinAct = findView(R.id.ca_reset_pin_action);
        if (resetPinAct != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                resetPinAct.setVisibility(View.GONE);
            } else {
                resetPinAct.setVisibility(View.VISIBLE);
                resetPinAct.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity ac = getActivity();
                        if (ac instanceof BaseActivity) {
                            PermissionRequester.getInstance().resetPin((BaseActivity) ac, new ResultCallback() {
                                @Override
                                public void onResult(String tag, String msg) {
                                    toast(msg);
                                }
                            });
                        }
                    }
                });
            }
        }

        View keepPinAct = findView(R.id.ca_keep_pin_action);
        EditText keepPinInput = findView(R.id.ca_keep_pin_input);
        if (keepPinAct != null && keepPinInput != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                keepPinAct.setVisibility(View.GONE);
                keepPinInput.setVisibility(View.GONE);
            } else {
                keepPinAct.setVisibility(View.VISIBLE);
                keepPinInput.setVisibility(View.VISIBLE);
                keepPinAct.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity ac = getActivity();
                        if (ac instanceof BaseActivity) {
                            String keepHourStr = keepPinInput.getText().toString();
                            // keepHour stays 0 when parsing fails: "12" gives 12, "" or "abc"
                            // gives 0, and " 12" also gives 0 because parseInt does not trim. A
                            // negative value such as "-3" is passed on unchanged.
                            int keepHour = 0;
                            try {
                                keepHour = Integer.parseInt(keepHourStr);
                            } catch (NumberFormatException ignored) {
                            }
                            PermissionRequester.getInstance().keepPin((BaseActivity) ac, keepHour, new ResultCallback() {
                                @Override
                                public void onResult(String tag, String msg) {
                                    toast(msg);
                                }
                            });
                        }
                    }
                });
            }
        }

        View checkKeepPinAct = findView(R.id.ca_check_keep_pin_action);
        if (checkKeepPinAct != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                checkKeepPinAct.setVisibility(View.GONE);
            } else {
                checkKeepPinAct.setVisibility(View.VISIBLE);
                checkKeepPinAct.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isKeepSignPin = PermissionRequester.getInstance().isPinExempt();
                        toast("isKeepSignPin:" + isKeepSignPin);
                    }
                });
            }
        }

        View fingerContainer = findView(R.id.ca_finger_container);
        if (fingerContainer != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                fingerContainer.setVisibility(View.GONE);
            } else {
                fingerContainer.setVisibility(View.VISIBLE);
                RadioButton fingerOff = findView(R.id.ca_finger_off);
                RadioButton fingerOn = findView(R.id.ca_finger_on);
                if (fingerOff != null && fingerOn != null) {
                    // Any state other than on, including null, is shown as off. The radios are set
                    // before listeners exist, so this initial sync sends no request.
                    FingerSignState fingerSignState = PermissionRequester.getInstance().getFingerSignState();
                    if (fingerSignState == FingerSignState.on) {
                        fingerOff.setChecked(false);
                        fingerOn.setChecked(true);
                    } else {
                        fingerOff.setChecked(true);
                        fingerOn.setChecked(false);
                    }
                    // Only fingerOff carries a listener: becoming checked requests off and
                    // becoming unchecked requests on. The fingerOn radio has no handler of its
                    // own.
                    fingerOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                PermissionRequester.getInstance().setFingerSignStateFromFragment(DevToolFragment.this, FingerSignState.off, new ResultCallback() {
                                    @Override
                                    public void onResult(String tag, String msg) {
                                        // After the request returns, the state is read back and
                                        // fingerOff is set to match it. If that changes
                                        // fingerOff's checked value, this listener runs again with
                                        // the new value.
                                        FingerSignState fingerSignState = PermissionRequester.getInstance().getFingerSignState();
                                        if (fingerSignState == FingerSignState.on)
                                            fingerOff.setChecked(false);
                                        else fingerOff.setChecked(true);
                                        toast(msg);
                                    }
                                });
                            } else {
                                PermissionRequester.getInstance().setFingerSignStateFromFragment(DevToolFragment.this, FingerSignState.on, new ResultCallback() {
                                    @Override
                                    public void onResult(String tag, String msg) {
                                        // Same read-back as the off branch, so the radio reflects
                                        // the real state whether or not enabling succeeded.
                                        FingerSignState fingerSignState = PermissionRequester.getInstance().getFingerSignState();
                                        if (fingerSignState == FingerSignState.on)
                                            fingerOff.setChecked(false);
                                        else fingerOff.setChecked(true);
                                        toast(msg);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The stored flag is applied before the listener is attached, so loading it does not write it
     * back. After that, every toggle is saved immediately.
     */
    public final void setupIgnoreRequiredAnswer() {
        CheckBox ignoreRequiredAnswerAct = findView(R.id.ignore_required_answer_action);
        if (ignoreRequiredAnswerAct != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                ignoreRequiredAnswerAct.setVisibility(View.GONE);
            } else {
                ignoreRequiredAnswerAct.setVisibility(View.VISIBLE);
                boolean ignored = SP.getInstance().isIgnoreRequiredAnswer();
                ignoreRequiredAnswerAct.setChecked(ignored);
                ignoreRequiredAnswerAct.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SP.getInstance().setIgnoreRequiredAnswer(isChecked);
                    }
                });
            }
        }
    }

    /**
     * Converts the recorded PCM file to an MP3 on a background thread. The button stays disabled
     * until the thread posts a re-enable task back through the view.
     */
    private class Mp3EncodeClickListener implements OnClickListener {
        /**
         * The button that is disabled during encoding; setupAudioAndAliActions passes the same
         * view it attaches this listener to.
         */
        private final View view;

        private class Mp3EncodeTask implements Runnable {

            /**
             * Posted after a completed encode; it only re-enables the button.
             */
            private class EnableButtonOnSuccess implements Runnable {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }

            /**
             * Posted when encoding throws; it also only re-enables the button, so the UI shows no
             * difference between the two outcomes.
             */
            private class EnableButtonOnError implements Runnable {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }

            /**
             * The raw PCM input, checked to exist by onClick before the task starts.
             */
            private final File file;

            private Mp3EncodeTask(File file) {
                this.file = file;
            }

            @Override
            public void run() {
                try {
                    // The output name is fixed, and an existing file is deleted and recreated
                    // first, so each run overwrites the previous MP3.
                    File mp3 = new File(String.format(Locale.CHINESE, "%s/yl_audio_record.mp3", SP.getInstance().getRecordDir()));
                    if (mp3.exists()) mp3.delete();
                    mp3.createNewFile();
                    // cItem is bytes per 16-bit sample. 3200 bytes is 1600 samples, which is 100
                    // ms of mono audio at 16000 Hz. mp3Size works out to 3200 * 1.25 + 7200 =
                    // 11200 bytes.
                    int rate = 16000;
                    int cItem = 2;
                    int bufferSize = 3200;
                    int mp3Size = ((int) (bufferSize * 1.25 + 7200));
                    // rate / 1000 evaluates to 16, so the encoder is initialised with 16000, 16,
                    // 16000 and 128.
                    MediaNUtils.initEncoder(rate, rate / 1000, rate, 128);
                    RandomAccessFile mp3Out = new RandomAccessFile(mp3, "rw");
                    short[] pcmShort = new short[bufferSize / cItem];
                    byte[] pcm = new byte[bufferSize];
                    byte[] mp3a = new byte[mp3Size];
                    FileInputStream pcmIn = new FileInputStream(file);
                    int bytes;
                    // The last read may return fewer than 3200 bytes. len counts only whole
                    // samples, so 3199 bytes give 1599 samples and the odd byte is not encoded.
                    while ((bytes = pcmIn.read(pcm)) > 0) {
                        int len = bytes / cItem;
                        // little-endian 16-bit PCM samples
                        for (int i = 0; i < len; i++)
                            pcmShort[i] = (short) (((0xFF & (int) pcm[i * cItem + 1]) << 8) | (0xFF & (int) pcm[i * cItem]));
                        // The same sample array is passed for both sample arguments. The encoder's
                        // return value is the count of MP3 bytes to write from mp3a.
                        int encodeSize = MediaNUtils.lamemp3Encode(pcmShort, pcmShort, len, mp3a);
                        mp3Out.write(mp3a, 0, encodeSize);
                        // Both buffers are zeroed after each chunk, so no data from one chunk is
                        // left in them for the next.
                        Arrays.fill(pcmShort, (short) 0);
                        Arrays.fill(pcm, (byte) 0);
                    }
                    // Writes whatever encoded output the encoder still holds after the input ends;
                    // it is written only when the returned size is positive.
                    int flushSize = MediaNUtils.lamemp3Flush(mp3a);
                    if (flushSize > 0)
                        mp3Out.write(mp3a, 0, flushSize);
                    mp3Out.close();
                    view.post(new EnableButtonOnSuccess());
                } catch (Throwable throwable) {
                    view.post(new EnableButtonOnError());
                }
            }
        }

        private Mp3EncodeClickListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.setEnabled(false);
            String pcmFilePath = SP.getInstance().getRecordPath();
            if (TextUtils.isEmpty(pcmFilePath)) {
                view.setEnabled(true);
                return;
            }
            File pcmFile = new File(pcmFilePath);
            if (!pcmFile.exists()) {
                view.setEnabled(true);
                return;
            }
            // A new thread is started per click; the disabled button keeps this control from
            // starting a second encode while one runs.
            new Thread(new Mp3EncodeTask(pcmFile)).start();
        }
    }

    /**
     * quitSafely stops the old looper once the messages already due have run. Repeated calls
     * therefore replace the audio thread instead of leaving an old one running.
     */
    public final void setupAudioAndAliActions() {
        // 释放Handler
        if (handler != null) {
            handler.getLooper().quitSafely();
            handler = null;
        }
        // 创建新线程和Handler
        HandlerThread thread = new HandlerThread("AudioTrack-Thread");
        thread.start();
        // Tasks posted to this handler run one at a time in post order on the new thread, so
        // playback and release tasks never overlap.
        handler = new Handler(thread.getLooper());

        View playPcmAction = findView(R.id.play_pcm_action);
        if (playPcmAction != null) {
            playPcmAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 权限
                    initCertificate();
                    if (PermissionUtils.check(new PermissionRequest())) {
                        String pcmFile = SP.getInstance().getRecordPath();
                        playPcmFile(pcmFile);
                    }
                }
            });
        }

        EditText doctorIdInput = findView(R.id.doctor_id_input);
        EditText doctorVersionInput = findView(R.id.doctor_version_input);
        EditText doctorDateInput = findView(R.id.doctor_date_input);
        if (doctorDateInput != null) {
            // Prefills the date field with today in yyyy-MM-dd form, which is the date segment of
            // the object prefix built below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            Date date = new Date();
            String validDate = sdf.format(date);
            doctorDateInput.setText(validDate);
        }

        View aliObjectListAction = findView(R.id.ali_object_list_action);
        if (aliObjectListAction != null) {
            aliObjectListAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inputs are read at click time, and a missing view yields an empty string.
                    String doctorId = doctorIdInput == null ? "" : doctorIdInput.getText().toString();
                    String DoctorVersionInput = doctorIdInput == null ? "" : doctorVersionInput.getText().toString();
                    String ObjectDate = doctorDateInput == null ? "" : doctorDateInput.getText().toString();
                    // With an id and a date, the prefix is "cnkfile1/M04/<date>/" followed by the
                    // doctor file name and the version text, which may be empty. With only a date,
                    // the prefix is "cnkfile1/M04/<date>". With an empty date, the click does
                    // nothing.
                    if (!TextUtils.isEmpty(doctorId) && !TextUtils.isEmpty(ObjectDate)) {
                        String objDir = String.format(Locale.CHINESE, "cnkfile1/M04/%s/%s%s", ObjectDate, SP.getInstance().getDoctorFileName(doctorId), DoctorVersionInput);
                        // The button stays disabled until the list callback re-enables it, which
                        // prevents overlapping list requests.
                        aliObjectListAction.setEnabled(false);
                        UploadBase.getInstance().listObjects(objDir, new OssListCallback() {
                            @Override
                            public void onObjectsListed(List<OSSObjectSummary> objs) {
                                // objs may be null; openTextFileList returns early in that case,
                                // and the button is still re-enabled on the next line.
                                Logger2.log("DevToolFragment", "ListObjects: " + (objs == null ? "null" : objs.size()));
                                openTextFileList(objs);
                                aliObjectListAction.setEnabled(true);
                            }
                        });
                    } else if (TextUtils.isEmpty(doctorId) && !TextUtils.isEmpty(ObjectDate)) {
                        String objDir = String.format(Locale.CHINESE, "cnkfile1/M04/%s", ObjectDate);
                        aliObjectListAction.setEnabled(false);
                        UploadBase.getInstance().listObjects(objDir, new OssListCallback() {
                            @Override
                            public void onObjectsListed(List<OSSObjectSummary> objs) {
                                Logger2.log("DevToolFragment", "ListObjects: " + (objs == null ? "null" : objs.size()));
                                openTextFileList(objs);
                                aliObjectListAction.setEnabled(true);
                            }
                        });
                    }
                }
            });
        }

        View processMp3Action = findView(R.id.process_mp3_action);
        if (processMp3Action != null) {
            // The listener receives the button itself so it can disable and re-enable it around
            // encoding.
            processMp3Action.setOnClickListener(new Mp3EncodeClickListener(processMp3Action));
        }

        // 脱敏日志
        View decryptAdbLogAction = findView(R.id.decrypt_adb_log_action);
        if (decryptAdbLogAction != null) {
            decryptAdbLogAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(DevDecryptRecordAdbLogFragment.class);
                }
            });
        }
    }

    /**
     * Neither action in this method has a release-build check. The short-video action starts
     * DevShortVideoActivity with an explicit intent, and the live action only shows a toast.
     */
    public final void setupShortAndLiveActions() {
        View shortAction = findView(R.id.short_action);
        if (shortAction != null) {
            shortAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, DevShortVideoActivity.class);
                    startActivity(intent);
                }
            });
        }

        View liveAction = findView(R.id.live_action);
        if (liveAction != null) {
            liveAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toast("敬请期待");
                }
            });
        }
    }

    /**
     * Only a granted write-external-storage permission reloads the log preview; denials and other
     * permissions are ignored.
     */
    @Override
    public void onPermissionResult(String permission, boolean granted) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            if (granted) loadLogFileItems(1);
        }
    }

    private class LogFileTextViewOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            LogManager.LogFileItem logFile = (LogManager.LogFileItem) v.getTag();
            if (logFile != null) {
                DevLogDetailFragment.launchWebPageWithBannerFrom(DevToolFragment.this, logFile.name, String.format(Locale.CHINESE, "file://%s", logFile.path));
            }
        }
    }

    /**
     * In non-release builds this button opens the full log list screen; the inline preview is
     * handled by loadLogFileItems.
     */
    public final void setupLogAction() {
        View logAction = findView(R.id.log_action);
        if (logAction != null) {
            // 线上不显示，测试显示
            if (Logger2.isRelease()) {
                logAction.setVisibility(View.GONE);
            } else {
                logAction.setVisibility(View.VISIBLE);
                logAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFragment(DevLogListFragment.class);
                    }
                });
            }
        }
    }

    /**
     * Clears the preview, fetches log items asynchronously, keeps the first size of them and
     * inflates one row each. With 5 items and size 1, subList(0, 1) keeps one. With 0 items the
     * list is empty. A size larger than the list keeps every item.
     */
    public final void loadLogFileItems(int size) {
        LinearLayout logContainer = findView(R.id.log_container);
        if (logContainer == null) return;
        // 线上不显示，测试显示
        if (Logger2.isRelease()) {
            logContainer.setVisibility(View.GONE);
        } else {
            logContainer.removeAllViews();
            logContainer.setVisibility(View.VISIBLE);
            // Rows are added in a task posted to the main looper, so views are touched on the UI
            // thread whichever thread delivers the callback.
            Handler handler = new Handler(Looper.getMainLooper());
            LogManager.getLogFileItems(new LogManager.LogFileItemsCallback() {
                @Override
                public void onLogFileItems(final List<LogManager.LogFileItem> logFileItems) {
                    // A null result leaves the container empty, since it was already cleared
                    // above.
                    if (logFileItems == null) return;
                    final List<LogManager.LogFileItem> limited = logFileItems.subList(0, logFileItems.size() >= size ? size : logFileItems.size());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LayoutInflater inflater = LayoutInflater.from(logContainer.getContext());
                            for (LogManager.LogFileItem logFile : limited) {
                                View view = inflater.inflate(R.layout.view_log_file_item, logContainer, false);
                                TextView nameText = view.findViewById(R.id.name);
                                if (nameText != null) {
                                    nameText.setText(logFile.name);
                                    nameText.setTag(logFile);
                                    // The tag carries the LogFileItem that the click listener
                                    // reads back.
                                    nameText.setOnClickListener(new LogFileTextViewOnClickListener());
                                }
                                logContainer.addView(view);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Keeps only non-empty keys ending in ".txt" or ".log", compared case-sensitively; null
     * entries count as empty keys. Every key is logged. A non-empty result opens
     * DevRecognLowListFragment with the names under "files", an empty result shows "Empty.", and a
     * null list returns with no message.
     */
    public final void openTextFileList(List<OSSObjectSummary> objs) {
        if (objs == null) return;
        ArrayList<String> files = new ArrayList<>();
        for (OSSObjectSummary obj : objs) {
            String fileName = obj == null ? "" : obj.getKey();
            Logger2.log("DevToolFragment", "ListObject: " + fileName);
            if (!TextUtils.isEmpty(fileName)) {
                if (fileName.endsWith(".txt") || fileName.endsWith(".log")) {
                    files.add(fileName);
                }
            }
        }
        if (files.size() > 0) {
            Bundle data = new Bundle();
            data.putStringArrayList("files", files);
            startFragment(DevRecognLowListFragment.class, data);
        } else toast("Empty.");
    }

    /**
     * The File object is built on the caller's thread, and all playback work runs as one task on
     * the audio thread. Nothing is queued while handler is null, and a missing file makes the task
     * do nothing.
     */
    public final void playPcmFile(String pcmFile) {
        File file = new File(pcmFile);
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (file.exists()) {
                        // Any track still held is stopped and released first, so only one
                        // AudioTrack exists at a time.
                        if (audioTrack != null) {
                            audioTrack.stop();
                            audioTrack.release();
                            audioTrack = null;
                        }
                        // Clearing the flag here is needed because a stop requested earlier would
                        // otherwise end this playback before its first write.
                        stopRequested = false;
                        int sampleRate = 16000; // 与PCM文件采样率一致
                        int channelConfig = AudioFormat.CHANNEL_OUT_MONO; // 假设为单声道
                        int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // 假设为16位PCM
                        // The format is fixed at 16000 Hz, mono, 16-bit. A file recorded at
                        // another rate or channel count plays at the wrong speed.
                        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                        // 使用构造函数初始化AudioTrack
                        audioTrack = new AudioTrack(
                                AudioManager.STREAM_MUSIC,
                                sampleRate,
                                channelConfig,
                                audioFormat,
                                bufferSize,
                                AudioTrack.MODE_STREAM
                        );
                        // 开始播放
                        audioTrack.play();
                        // In stream mode each write blocks until the data is queued, so the loop
                        // is paced by playback and holds the audio thread until the file ends or a
                        // stop is seen.
                        FileInputStream fis;
                        byte[] buffer = new byte[4096];
                        try {
                            fis = new FileInputStream(file);
                            int bytesRead;
                            // The flag is checked before each 4096-byte read, so a stop takes
                            // effect after the write in progress returns.
                            while (!stopRequested && (bytesRead = fis.read(buffer)) > 0) {
                                audioTrack.write(buffer, 0, bytesRead);
                            }
                            // When playback was stopped from outside, the track is released by
                            // the task that stopAndReleaseAudio queues on this thread, so it is
                            // only released here on normal completion.
                            if (!stopRequested) {
                                audioTrack.stop();
                                audioTrack.release();
                                audioTrack = null;
                            }
                        } catch (IOException e) {
                            // On a read error the track stays in the field; the next playPcmFile
                            // call or releaseAudioTrack releases it.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the stop flag first so the playback loop stops writing, then releases the current
     * track on the audio thread once the playback loop has returned.
     */
    public final void stopAndReleaseAudio() {
        stopRequested = true; // 设置停止标志
        // The field is copied to a local so the null check and the post use the same handler. With
        // no audio thread, the release runs directly on the calling thread.
        Handler h = handler;
        if (h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    releaseAudioTrack();
                }
            });
        } else releaseAudioTrack();
    }

    /**
     * The null check makes repeated calls harmless; after the first release the field is null and
     * later calls do nothing.
     */
    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.stop(); // 停止播放
            audioTrack.release(); // 释放资源
            audioTrack = null; // 重置变量
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Acts only on request code 8006 with RESULT_OK and a non-null data URI path. The
        // "/document/raw:" prefix is removed, so "/document/raw:/sdcard/a.pcm" becomes
        // "/sdcard/a.pcm". replaceAll treats the pattern as a regex, but it has no special
        // characters.
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (activity != null) {
            if (requestCode == 8006 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = uri.getPath();
                        if (path != null) {
                            path = path.replaceAll("/document/raw:", "");
                            Logger2.log("DevToolFragment", "PCMFile: " + path);
                            playPcmFile(path);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stopping first queues the release before the looper quits. quitSafely still runs that
        // already-due release once any playback task returns, and clearing handler makes later
        // playPcmFile calls do nothing.
        stopAndReleaseAudio();
        if (handler != null) {
            handler.getLooper().quitSafely();
            handler = null;
        }
        super.onDestroy();
    }
}
