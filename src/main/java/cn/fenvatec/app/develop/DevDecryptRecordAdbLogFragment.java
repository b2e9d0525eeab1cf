/*
 * A developer screen that downloads and decrypts a recorded log and shows the plain text in a
 * WebView. A private key read from a cache file can serve as the default, held in the key field's
 * tag. The decrypted text is kept in logContent, and a long press on the toolbar title re-decodes
 * one section of it once. The WebView is paused, resumed and destroyed along with the fragment's
 * own lifecycle.
 */
package cn.fenvatec.app.develop;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import unnamed.ActivityViewModel;
import unnamed.AppConfig;

public class DevDecryptRecordAdbLogFragment extends BaseFragment<ActivityViewModel> {
    /**
     * Set by each successful decryption and cleared after a long-press re-decode. The long press
     * does nothing while it is empty.
     */
    public String logContent;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dev_decrypt_record_adb_log, container, false);
    }

    @Override
    public void onFragmentPause(Bundle savedInstanceState) {
        super.onFragmentPause(savedInstanceState);

        WebView webView = findView(R.id.log_content);
        if (webView != null) {
            // onPause stops this view, while pauseTimers pauses the timers of every WebView in the
            // process.
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onFragmentResume(Bundle savedInstanceState) {
        super.onFragmentResume(savedInstanceState);

        WebView webView = findView(R.id.log_content);
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // 设置ToolBar
        showToolbar();
        setToolbarTitle("Decrypt Record AdBLog");

        // 读取本地默认私钥
        String path = String.format(Locale.CHINESE, "%s/log-pk.txt", AppConfig.getInstance().getCachePath());
        File f = new File(path);
        if (f.exists()) {
            try {
                StringBuilder su = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(f));
                String line; while ((line = br.readLine()) != null) su.append(line);
                br.close();
                final EditText text = findView(R.id.input_private_key);
                if (text != null) {
                    // The hint shows that a default exists, and the key itself is kept in the tag
                    // rather than shown in the field.
                    text.setHint("[Use Default]");
                    text.setTag(su.toString());
                }
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }

        View decrypt = findView(R.id.decrypt_action);
        if (decrypt != null) {
            decrypt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText text = findView(R.id.input_private_key);
                    // A typed key takes precedence; the stored default is used only when the field
                    // is empty after trimming.
                    String pk = text == null ? "" : text.getText().toString().trim();
                    if (TextUtils.isEmpty(pk)) {
                        Object tag = text == null ? null : text.getTag();
                        if (tag != null && tag instanceof String) {
                            pk = ((String) tag).trim();
                        }
                    }
                    text = findView(R.id.input_log_url);
                    String lu = text == null ? "" : text.getText().toString().trim();
                    // Nothing happens unless both a key and a log location are present. A location
                    // that does not start with "http" is treated as a name and prefixed with a
                    // fixed base.
                    if (!TextUtils.isEmpty(pk) && !TextUtils.isEmpty(lu)) {
                        if (!lu.startsWith("http")) lu = "https://applogs.example/" + lu;
                        AppConfig.getInstance().decryptLog(pk, DevDecryptRecordAdbLogFragment.this, lu, new AppConfig.OnLogDecryptListener() {
                            @SuppressLint("SetJavaScriptEnabled")
                            @Override public void onDecrypted(String log, String decrypted) {
                                logContent = decrypted;
                                WebView webView = findView(R.id.log_content);
                                if (webView != null) {
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    webView.getSettings().setSupportZoom(true);
                                    webView.getSettings().setBuiltInZoomControls(true);
                                    webView.getSettings().setDisplayZoomControls(false);
                                    // Shows text at half size with pinch zoom enabled and the
                                    // on-screen zoom buttons hidden. The log is loaded as plain
                                    // text.
                                    webView.getSettings().setTextZoom(50);
                                    webView.loadDataWithBaseURL(null, decrypted, "text/plain", "utf-8", null);
                                }
                            }
                        });
                    }
                }
            });
        }

        // 长按标题：将第2、3条分隔线之间的内容按UTF-8重新解码显示
        View action = findView(R.id.toolbar_center_container);
        if (action != null) {
            action.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!TextUtils.isEmpty(logContent)) {
                        String log = logContent;
                        // Lines are counted against a dashed separator line. Every line after the
                        // second separator, up to the third, is re-encoded as ISO-8859-1 bytes and
                        // decoded again as UTF-8. For example, "Ã©" becomes bytes C3 A9 and then
                        // "é". The separators themselves and all other lines are copied unchanged.
                        String[] lines = log.split("\n");
                        StringBuilder builder = new StringBuilder();
                        int sections = 0;
                        boolean read = false;
                        for (String line : lines) {
                            if ("--------------------------------------".equals(line)) {
                                sections += 1;
                            }
                            if (!read && sections == 2) {
                                // The second separator line is copied as is; re-decoding starts
                                // with the line after it.
                                read = true;
                                builder.append(line).append('\n');
                            } else {
                                if (read && sections == 3) {
                                    // The third separator ends the section and is itself copied
                                    // unchanged.
                                    read = false;
                                }
                                if (read) {
                                    builder.append(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).append('\n');
                                } else {
                                    builder.append(line).append('\n');
                                }
                            }
                        }
                        // The rewritten text is shown only if at least three separators were
                        // found; otherwise the view is left as it is.
                        if (sections >= 3) {
                            WebView webView = findView(R.id.log_content);
                            if (webView != null) {
                                webView.loadDataWithBaseURL(null, builder.toString(), "text/plain", "utf-8", null);
                            }
                        }
                        // Cleared either way, so the re-decode cannot be applied twice to the same
                        // text.
                        logContent = null;
                    }
                    // Always consumes the long press, even when there was nothing to decode.
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        WebView webView = findView(R.id.log_content);
        if (webView != null) {
            // Destroys the WebView before the fragment tears down its own views.
            webView.destroy();
        }
        super.onDestroy();
    }
}
