package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritec.core.base.BaseFragment;

import java.util.HashMap;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.VideoRecordSummaryResult;
import retrofit2.Call;
import unnamed.ActivityViewModel;
import unnamed.ApiCallback;

/**
 * 视频答题介绍：说明文字（getVideoRecordSummary）、示例视频，和进入视频答题列表的按钮.
 */
public class WSVideoRecordSummaryFragment extends BaseFragment<ActivityViewModel> {
    /**
     * Empty until the summary loads; until then a tap on the demo only logs the event.
     */
    public String demoUrl;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_record_summary, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.vr_summary_title);
        setToolbarBackEnabled(true);
        View demo = view.findViewById(R.id.vr_summary_video_demo);
        if (demo != null) {
            // Wired before the summary loads; openVideoDemo ignores taps while demoUrl is empty.
            demo.setOnClickListener(this::openVideoDemo);
        }
        View start = view.findViewById(R.id.vr_summary_select);
        if (start != null) {
            // Opens the list and finishes this introduction in the same tap.
            start.setOnClickListener(v -> {
                trackEvent("UGC_002");
                startFragment(WSVideoRecordListFragment.class);
                finish();
            });
        }
        loadSummary();
    }

    /**
     * A null result only hides the loading and shows no message. An unsuccessful result shows the
     * server's msg.
     */
    public final void loadSummary() {
        request(AppCBSApi.class, "getVideoRecordSummary", new HashMap<>(), new ApiCallback<VideoRecordSummaryResult>() {
            @Override
            public void onRequest(Call<VideoRecordSummaryResult> call) {
                showLoading();
            }

            @Override
            public void onWaiting(Call<VideoRecordSummaryResult> call) {
            }

            @Override
            public void onResponse(Call<VideoRecordSummaryResult> call, VideoRecordSummaryResult result) {
                hideLoading();
                if (result != null && result.isSuccess()) {
                    showSummary(result);
                } else if (result != null) {
                    toast(result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<VideoRecordSummaryResult> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.vr_summary_failed));
            }

            @Override
            public void onNoNetwork(Call<VideoRecordSummaryResult> call) {
                hideLoading();
                toast(getResString(R.string.vr_summary_failed));
            }
        });
    }

    /**
     * demoUrl is kept even when the view is gone; the texts are set only while there is a view.
     */
    public final void showSummary(VideoRecordSummaryResult result) {
        demoUrl = result.getDemoUrl();
        View view = getView();
        if (view == null) {
            return;
        }
        setText(view, R.id.vr_summary_text_a, result.getTextA());
        setText(view, R.id.vr_summary_text_b, result.getTextB());
        setText(view, R.id.vr_summary_text_c, result.getTextC());
        setText(view, R.id.vr_summary_text_d, result.getTextD());
        setText(view, R.id.vr_summary_text_e, join(result.getTextEA(), result.getTextEB()));
        setText(view, R.id.vr_summary_text_f, join(result.getTextFA(), result.getTextFB()));
        View demo = view.findViewById(R.id.vr_summary_video_demo);
        if (demo != null) {
            // Hidden when there is no URL. Until the summary arrives, the entry keeps the
            // visibility the layout gives it.
            demo.setVisibility(TextUtils.isEmpty(demoUrl) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Puts b on a new line after a; when b is empty, a alone. E.g. ("x", "y") gives "x\ny", and
     * ("x", "") gives "x".
     */
    private static String join(String a, String b) {
        return TextUtils.isEmpty(b) ? a : a + "\n" + b;
    }

    /**
     * A view whose text is empty or null is hidden, so the layout closes up around missing
     * paragraphs.
     */
    private static void setText(View root, int id, String text) {
        TextView view = root.findViewById(id);
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    private void openVideoDemo(View view) {
        if (!TextUtils.isEmpty(demoUrl)) {
            Bundle arguments = new Bundle();
            arguments.putString("VideoUrl", demoUrl);
            startFragment(WSVideoRecordDemoFragment.class, WSVideoRecordDemoActivity.class, arguments);
        }
        // Logged on every tap, whether or not there is a demo to open.
        trackEvent("UGC_003");
    }
}
