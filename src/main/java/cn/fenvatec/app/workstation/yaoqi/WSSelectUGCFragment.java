package cn.fenvatec.app.workstation.yaoqi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalritec.core.base.BaseFragment;

import java.io.Serializable;

import cn.fenvatec.app.R;
import cn.fenvatec.app.result.Pharma;
import cn.fenvatec.app.result.Ugc;
import cn.fenvatec.app.result.YaoQiPharmaListResult;
import cn.fenvatec.app.workstation.WSVideoRecordListFragment;
import cn.fenvatec.app.workstation.WSVideoRecordSummaryFragment;
import unnamed.ActivityViewModel;

/**
 * 选择拍摄的视频：问答视频（UGC）或某个药企的脚本视频. Arguments: "result" (the
 * YaoQiPharmaListResult of yaoQiPharmaList) and "from_ugc" (opened from the UGC list, which then
 * stays as it is when UGC is chosen).
 */
public class WSSelectUGCFragment extends BaseFragment<ActivityViewModel> {
    public YaoQiPharmaListResult result;
    public boolean fromUgc;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_ugc, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.select_ugc_title);
        Bundle args = getArguments();
        if (args != null) {
            Serializable s = args.getSerializable("result");
            if (s instanceof YaoQiPharmaListResult) {
                result = (YaoQiPharmaListResult) s;
            }
            fromUgc = args.getBoolean("from_ugc", false);
        }
        // ugc is null when there is no result, no data or no UGC entry; the row then falls back to
        // the default name and a count of 0.
        Ugc ugc = result == null || result.getData() == null ? null : result.getData().getUgc();
        TextView ugcName = view.findViewById(R.id.select_ugc_name);
        if (ugcName != null) {
            ugcName.setText(ugc == null ? getResString(R.string.select_ugc_name) : ugc.getName());
        }
        TextView ugcCount = view.findViewById(R.id.select_ugc_count);
        if (ugcCount != null) {
            int count = ugc == null ? 0 : ugc.getNotice_count();
            // A count of 0 or less hides the badge; its text is still set, so it reads "0" if
            // shown again.
            ugcCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            ugcCount.setText(String.valueOf(count));
        }
        View ugcRow = view.findViewById(R.id.select_ugc);
        if (ugcRow != null) {
            ugcRow.setOnClickListener(v -> openUgc());
        }
        RecyclerView list = view.findViewById(R.id.select_pharma_list);
        if (list != null) {
            PharmaListAdapter adapter = new PharmaListAdapter();
            list.setLayoutManager(new LinearLayoutManager(view.getContext()));
            list.setAdapter(adapter);
            // Without a pharma list the adapter stays empty, but the UGC row still works.
            if (result != null && result.getData() != null && result.getData().getPharma() != null) {
                adapter.setList(result.getData().getPharma());
            }
            // Taps on a row and on its child views both open the same pharma; a position with no
            // item reaches openPharma as null and does nothing.
            adapter.setOnItemClickListener((a, v, position) -> openPharma(adapter.getItem(position)));
            adapter.setOnItemChildClickListener((a, v, position) -> openPharma(adapter.getItem(position)));
        }
    }

    private void openUgc() {
        // Opened from the UGC list, that list stays as it is and only this screen closes.
        if (!fromUgc) {
            // The list this was opened from (a pharma's) gives way to the one chosen.
            sendLocalBroadcast("closeYaoQiRecordList", null);
            startFragment(WSVideoRecordSummaryFragment.class);
        }
        finish();
    }

    private void openPharma(Pharma pharma) {
        if (pharma == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("pharma_id", pharma.getId());
        args.putString("pharma_name", pharma.getName());
        // The pharma list this was opened from is told to close, so only the newly chosen list
        // remains under this screen, which then finishes.
        sendLocalBroadcast("closeYaoQiRecordList", null);
        startFragment(WSYaoQiRecordListFragment.class, args);
        finish();
    }
}
