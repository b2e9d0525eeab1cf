/*
 * Shows one log file in a WebView, picked by the "file" argument. Names ending in .txt load
 * straight from their remote URL and offer a decrypt menu, and names ending in .log are downloaded
 * to the cache and shown as re-decoded plain text. The decrypt menu reads a key from a cache file
 * and passes it with the URL to AppConfig, whose callback stores the decrypted text in logContent
 * and shows it. A long press on the toolbar title then re-decodes one section of that stored text,
 * once. The lifecycle callbacks pause, resume and destroy the same WebView.
 */
package cn.fenvatec.app.develop;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import unnamed.ActivityViewModel;
import unnamed.AppConfig;
import unnamed.DownloadListener;

public class DevRecognLowDetailFragment extends BaseFragment<ActivityViewModel> {
    /**
     * Remote location of the log, built from the "file" argument in onContentViewCreated; the
     * decrypt menu does nothing while it is null or empty.
     */
    public String logUrl;
    /**
     * Decrypted text from the last decrypt callback; the title long press reads it once and then
     * clears it, so it stays null until another decryption.
     */
    public String logContent;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dev_recogn_low_detail, container, false);
    }

    @Override
    public void onFragmentPause(Bundle savedInstanceState) {
        super.onFragmentPause(savedInstanceState);

        WebView webView = findView(R.id.log_content);
        if (webView != null) {
            webView.onPause();
            // pauseTimers acts on every WebView in the process, not only this one;
            // onFragmentResume undoes both calls in reverse order.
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
    public void onMenuItemClick(int groupId, int menuId) {
        if (menuId == R.id.menu_id_decrypt) {
            if (!TextUtils.isEmpty(logUrl)) {
                // 读取本地默认私钥
                String path = String.format(Locale.CHINESE, "%s/log-pk.txt", AppConfig.getInstance().getCachePath());
                // The key must sit in the cache directory as log-pk.txt; if that file is missing
                // the menu click is silently ignored.
                File f = new File(path);
                if (f.exists()) {
                    try {
                        StringBuilder su = new StringBuilder();
                        BufferedReader br = new BufferedReader(new FileReader(f));
                        // Lines are joined with no separator, so a key spread over several lines
                        // reaches decryptLog as one string.
                        String line; while ((line = br.readLine()) != null) su.append(line);
                        br.close();
                        AppConfig.getInstance().decryptLog(su.toString(), DevRecognLowDetailFragment.this, logUrl, new AppConfig.OnLogDecryptListener() {
                            @Override public void onDecrypted(String log, String decrypted) {
                                WebView webView = findView(R.id.log_content);
                                if (webView != null) {
                                    logContent = decrypted;
                                    // The log argument picks the MIME type: if it contains "lg"
                                    // the decrypted text is rendered as HTML, otherwise it is
                                    // shown as plain text.
                                    if (log.contains("lg")) {
                                        webView.loadDataWithBaseURL(null, decrypted, "text/html", "utf-8", null);
                                    } else {
                                        webView.loadDataWithBaseURL(null, decrypted, "text/plain", "utf-8", null);
                                    }
                                }
                                
                                // Swapping in the empty menu removes the decrypt item, so one
                                // screen decrypts at most once.
                                setToolbarMenu(R.menu.menu_empty);
                            }
                        });
                    } catch (final Throwable e) {
                        // Read or decrypt-setup failures are only printed; the user sees no
                        // message.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // 设置ToolBar
        showToolbar();
        setToolbarTitle("Log Detail");
        setToolbarBackEnabled(true);

        // 加载内容
        WebView webView = findView(R.id.log_content);
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            // Text zoom is a percentage, so 50 draws text at half its default size; pinch zoom
            // stays available while the on-screen zoom buttons are hidden.
            webView.getSettings().setTextZoom(50);
            Bundle args = getArguments();
            if (args != null) {
                String filename = args.getString("file", "");
                if (!TextUtils.isEmpty(filename)) {
                    this.logUrl = "https://applogs.example/" + filename;
                    // Only .txt and .log names load anything; any other name sets logUrl but
                    // leaves the WebView empty.
                    if (filename.endsWith(".txt")) {
                        // 显示菜单解密
                        setToolbarMenu(R.menu.menu_log_decrypt_label);
                        // 直接加载
                        webView.loadUrl(logUrl);
                    } else if (filename.endsWith(".log")) {
                        // 下载并显示内容
                        ApiClient.getInstance().download(this, logUrl, SP.getInstance().getCachePath() + "/recogn-low.log", null, new DownloadListener() {
                            @Override public void onProgress(String url, long total, long completed) {}
                            @Override public void onFinish(String url) {
                                // The downloaded file is located from the url argument that the
                                // finish callback receives.
                                File file = new File(url);
                                if (file.exists()) {
                                    try {
                                        BufferedReader reader = new BufferedReader(new FileReader(file));
                                        StringBuilder builder = new StringBuilder();
                                        String line; while ((line = reader.readLine()) != null) {
                                            // Each char's low byte is taken back and the bytes are
                                            // decoded as UTF-8, so a line read as the two chars
                                            // 0xC3 0xA9 becomes the single char é; chars above
                                            // 0xFF turn into '?' first.
                                            builder.append(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).append('\n');
                                        }
                                        reader.close();
                                        webView.loadDataWithBaseURL(null, builder.toString(), "text/plain", "utf-8", null);
                                    } catch (final Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Errors, start and progress are ignored, so a failed download leaves
                            // the view empty.
                            @Override public void onError(String url, Exception e) {}
                            @Override public void onStart(String url) {}
                        });
                    }
                }
            }
        }

        // 长按标题：将第2、3条分隔线之间的内容按UTF-8重新解码显示
        View action = findView(R.id.toolbar_center_container);
        if (action != null) {
            action.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!TextUtils.isEmpty(logContent)) {
                        String log = logContent;
                        String[] lines = log.split("\n");
                        StringBuilder builder = new StringBuilder();
                        int sections = 0;
                        boolean read = false;
                        for (String line : lines) {
                            // Trace with separators A, B and C: lines before B are copied as they
                            // are; B raises sections to 2, sets read and is copied unchanged;
                            // lines after B are re-decoded; C raises sections to 3, clears read
                            // and is copied unchanged, as is everything after it.
                            if ("--------------------------------------".equals(line)) {
                                sections += 1;
                            }
                            // read is set only once, because after the third separator sections is
                            // no longer 2.
                            if (!read && sections == 2) {
                                read = true;
                                builder.append(line).append('\n');
                            } else {
                                if (read && sections == 3) {
                                    read = false;
                                }
                                if (read) {
                                    // Same ISO-8859-1 to UTF-8 byte re-decoding as the .log
                                    // download uses.
                                    builder.append(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).append('\n');
                                } else {
                                    builder.append(line).append('\n');
                                }
                            }
                        }
                        // With fewer than three separators the rebuilt text is dropped and the
                        // view is left unchanged.
                        if (sections >= 3) {
                            WebView webView = findView(R.id.log_content);
                            if (webView != null) {
                                webView.loadDataWithBaseURL(null, builder.toString(), "text/plain", "utf-8", null);
                            }
                        }
                        // Cleared even when nothing was shown, so a repeated long press cannot
                        // re-decode text that was already decoded.
                        logContent = null;
                    }
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        WebView webView = findView(R.id.log_content);
        if (webView != null) {
            // Destroying releases the WebView's resources, so the view must not be used after this
            // call.
            webView.destroy();
        }
        super.onDestroy();
    }
}
