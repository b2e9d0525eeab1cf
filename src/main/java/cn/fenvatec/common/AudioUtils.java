package cn.fenvatec.common;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.fenvatec.app.R;

import com.dalritec.core.media.audio.AudioPlayer;
import com.dalritec.core.media.audio.AudioRecorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import unnamed.TextActionListener;

/**
 * Small helpers of the screens: audio durations, taps in quick succession, sizes, action links
 * in texts, the password rule, the keyboard, and the check of an answer's text.
 */
public final class AudioUtils {
    private static final AudioUtils INSTANCE = new AudioUtils();
    /** Taps closer together than this count as one. */
    private static final long FAST_CLICK_MS = 500;
    private static final Map<String, Long> lastClicks = new HashMap<>();
    /** The application the taps were made in: a new one (a new process, as each test is) has none yet. */
    private static Object tapsOf;

    private AudioUtils() {
    }

    public static AudioUtils getInstance() {
        return INSTANCE;
    }

    /** True for a tap that follows the last one too soon (to be ignored). */
    public static boolean isFastClick() {
        // All keyless callers share the one "" entry, so a tap anywhere blocks the others for 500
        // ms.
        return isFastClick("");
    }

    /** isFastClick for the taps of one button, named by key. */
    public static synchronized boolean isFastClick(String key) {
        long now = SystemClock.elapsedRealtime();
        // Compared by reference: another application instance drops the earlier taps, so times
        // from another process are never compared.
        if (tapsOf != com.dalritec.core.base.BaseApplication.getInstance()) {
            tapsOf = com.dalritec.core.base.BaseApplication.getInstance();
            lastClicks.clear();
        }
        Long last = lastClicks.get(key);
        // A clock that starts again leaves no tap to compare.
        boolean fast = last != null && now >= last && now - last < FAST_CLICK_MS;
        // A fast tap does not move the time. Taps every 300 ms from 0 pass at 0 and 600, and are
        // held back at 300 and 900.
        if (!fast) {
            lastClicks.put(key, now);
        }
        return fast;
    }

    /** Whether the app's audio is busy: a recording goes on or something plays. */
    public static boolean isBusy() {
        return AudioRecorder.getInstance().isRecording() || AudioPlayer.getInstance().isPlaying();
    }

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The duration of an audio file in ms, 0 when it can't be read: from its metadata, else (for
     * an MP3) from its frames.
     */
    public static long getAudioDuration(String path) {
        // A missing path, or one that is not a regular file, gives 0 without opening a retriever.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A duration of "0" counts as none. A non-number throws NumberFormatException, a
            // RuntimeException, and the frames are counted instead.
            if (!TextUtils.isEmpty(d) && Long.parseLong(d) > 0) {
                return Long.parseLong(d);
            }
        } catch (RuntimeException ignored) {
            // no metadata: the frames are counted below
        } finally {
            try {
                // Runs after the return too; a failing release is ignored so the duration found
                // still stands.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        return mp3Duration(new File(path));
    }

    /**
     * Indexed by the header's bitrate index 1..14 in kbps; 0 and 15 are rejected before use. Row 0
     * is MPEG-1, row 1 MPEG-2 and 2.5.
     */
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}, // MPEG-1 layer III
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};   // MPEG-2/2.5 layer III
    /**
     * Indexed by the version bits (0 MPEG-2.5, 1 reserved, 2 MPEG-2, 3 MPEG-1), then by the rate
     * index 0..2; index 3 is rejected before use.
     */
    private static final int[][] RATES = {{11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};

    /** Adds up the MPEG audio layer III frames of the file, in ms. */
    private static long mp3Duration(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // At most 64 MiB is read; a longer file is timed only over that part.
            byte[] data = new byte[(int) Math.min(file.length(), 64L * 1024 * 1024)];
            int read = 0;
            int n;
            while (read < data.length && (n = in.read(data, read, data.length - read)) > 0) {
                read += n;
            }
            double seconds = 0;
            int i = 0;
            if (read >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
                // The ID3v2 size is 7 bits per byte, after a 10-byte header. Size bytes 00 00 02
                // 01 give 2<<7|1 = 257, so frames start at 267. A size past the data leaves the
                // loop unrun and the result 0.
                i = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            }
            while (i + 4 <= read) {
                int b1 = data[i + 1] & 0xff;
                int b2 = data[i + 2] & 0xff;
                // Needs the 11 sync bits and layer bits 01 (layer III); anything else moves one
                // byte on and looks again.
                if ((data[i] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || ((b1 >> 1) & 3) != 1) {
                    i++;
                    continue;
                }
                int version = (b1 >> 3) & 3;
                int bitrateIndex = b2 >> 4;
                int rateIndex = (b2 >> 2) & 3;
                // A reserved version, a free or bad bitrate, or a reserved rate is not taken as a
                // frame header.
                if (version == 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                    i++;
                    continue;
                }
                int rate = RATES[version][rateIndex];
                int kbps = BITRATES[version == 3 ? 0 : 1][bitrateIndex];
                int samples = version == 3 ? 1152 : 576;
                // Frame length in bytes plus the padding bit. MPEG-1 at 128 kbps and 44100 Hz
                // gives 144*128000/44100 = 417, or 418 when padded. The largest product,
                // 144*320*1000, fits an int.
                int size = (version == 3 ? 144 : 72) * kbps * 1000 / rate + ((b2 >> 1) & 1);
                // One MPEG-1 frame at 44100 Hz is 1152/44100, about 26.1 ms.
                seconds += (double) samples / rate;
                // Moves at least one byte so the scan always ends.
                i += Math.max(size, 1);
            }
            return Math.round(seconds * 1000);
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Shows the text with its action links: actions is JSON {"actions": [{"name", "url"}]}, each
     * name in the text becoming a link whose tap hands its URL to the listener. With empty
     * actions, text itself may be such JSON with the text under "text". underline draws the links
     * underlined.
     */
    public static void setActionText(TextView view, String text, String actions, boolean underline, final TextActionListener listener) {
        if (view == null) {
            return;
        }
        String shown = text == null ? "" : text;
        JSONArray links = null;
        try {
            // Empty actions and text starting with "{" are read as {"text", "actions"}. If that
            // parse fails, the original text is shown without links.
            if (TextUtils.isEmpty(actions) && shown.trim().startsWith("{")) {
                JSONObject all = new JSONObject(shown);
                shown = all.optString("text");
                links = all.optJSONArray("actions");
            } else if (!TextUtils.isEmpty(actions)) {
                links = new JSONObject(actions).optJSONArray("actions");
            }
        } catch (JSONException ignored) {
            // not JSON: the text shows as it is
        }
        SpannableString spannable = new SpannableString(shown);
        if (links != null) {
            for (int k = 0; k < links.length(); k++) {
                JSONObject link = links.optJSONObject(k);
                if (link == null) {
                    continue;
                }
                String name = link.optString("name");
                final String url = link.optString("url");
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                // Only the first occurrence of a name becomes a link.
                int at = shown.indexOf(name);
                if (at < 0) {
                    // a link whose name is not in the text is added after it
                    shown = shown + name;
                    // A SpannableString cannot grow, so a longer copy is made and the earlier
                    // links are put back at the same offsets.
                    SpannableString longer = new SpannableString(shown);
                    for (Object span : spannable.getSpans(0, spannable.length(), Object.class)) {
                        longer.setSpan(span, spannable.getSpanStart(span), spannable.getSpanEnd(span), spannable.getSpanFlags(span));
                    }
                    spannable = longer;
                    at = shown.length() - name.length();
                }
                final boolean line = underline;
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (listener != null) {
                            listener.onAction(url);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Links take this colour whatever the TextView's own text colour.
                        ds.setColor(0xFFFF9440);
                        ds.setUnderlineText(line);
                    }
                }, at, at + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(spannable);
        // Without a LinkMovementMethod, taps never reach the ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The first method of the class or its supers with the name and parameter types, or null. */
    public static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                // Private methods are found too; only superclasses are searched, not interfaces.
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
                // look in the super class
            }
        }
        return null;
    }

    /**
     * A password has 6 to 14 characters; otherwise the rule is shown and false returned.
     */
    public static boolean checkPassword(Activity activity, String password) {
        // null counts as length 0; length counts UTF-16 chars, so a character outside the BMP
        // counts as 2.
        int length = password == null ? 0 : password.length();
        if (length >= 6 && length <= 14) {
            return true;
        }
        if (activity != null) {
            Toast.makeText(activity, R.string.forget_password_pwd_hint, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Whether more than the ratio of the text is filler: characters repeated three or more times
     * in a row (such as "。。。。" or "啊啊啊").
     */
    public boolean checkContentRatio(String content, float ratio) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        int filler = 0;
        int run = 1;
        // Runs one past the end so the last run is counted too. "好啊啊啊" gives filler 3; with ratio
        // 0.5, 3 > 4*0.5 and it is filler.
        for (int i = 1; i <= content.length(); i++) {
            if (i < content.length() && content.charAt(i) == content.charAt(i - 1)) {
                run++;
            } else {
                if (run >= 3) {
                    filler += run;
                }
                run = 1;
            }
        }
        // Strictly more than the ratio; exactly at it is not filler.
        return filler > content.length() * ratio;
    }
}
