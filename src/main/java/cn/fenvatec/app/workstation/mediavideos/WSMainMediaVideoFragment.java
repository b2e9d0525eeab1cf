package cn.fenvatec.app.workstation.mediavideos;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

/**
 * The self-media videos (自媒体) from the workstation home: the scripts to record, the videos to
 * modify, the videos under review and the finished videos to download, one entry each.
 */
public class WSMainMediaVideoFragment extends BaseFragment<ActivityViewModel> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFF8F8F8);
        // The entries appear top to bottom in this order; each one opens its fragment with no
        // arguments.
        addEntry(list, "录制脚本", WSRecordScriptFragment.class);
        addEntry(list, "待修改", WaitingModifyFragment.class);
        addEntry(list, "待审核", WaitingForReviewFragment.class);
        addEntry(list, "成片下载", WSLoadingVideoFragment.class);
        return list;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle("自媒体");
        setToolbarBackEnabled(true);
    }

    /**
     * Each entry is a white row 56dp high with a 1dp bottom margin. The grey list background shows
     * through that margin as a divider between rows.
     */
    private void addEntry(LinearLayout list, String title, final Class<? extends Fragment> target) {
        TextView entry = new TextView(list.getContext());
        entry.setText(title);
        entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        entry.setTextColor(0xFF333333);
        entry.setBackgroundColor(0xFFFFFFFF);
        entry.setGravity(Gravity.CENTER_VERTICAL);
        entry.setPadding(dp2px(16), 0, dp2px(16), 0);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(target);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(56));
        lp.bottomMargin = dp2px(1);
        list.addView(entry, lp);
    }
}
