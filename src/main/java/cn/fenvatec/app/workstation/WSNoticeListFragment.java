/*
 * Paged notice list. createRefreshCall and createLoadMoreCall build getNotices requests with type
 * 2 and the current page, and the success callbacks replace or extend the notices list that backs
 * the rows. The page field is shared by both call builders and by the load-more failure hook,
 * which keeps it pointing at the last page actually loaded. Each row holds its notice as the view
 * tag, and tapping a row opens the notice's URL in WSNoticeDetailFragment.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.NoticeResult;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;

public class WSNoticeListFragment extends BaseSimpleFragment<ActivityViewModel, NoticeResult, NoticeResult> {
    public List<NoticeResult.Notice> notices = new ArrayList<>();
    /**
     * Last requested page number. It is 1 after a refresh, raised by each load-more call and
     * lowered again when that call fails.
     */
    public int page;

    @Override
    public void onLoadMoreSuccess(@NonNull Call<NoticeResult> call, NoticeResult body) {
        if (body != null && body.isSuccess()) {
            List<NoticeResult.Notice> datas = body.getNotices();
            if (datas != null) {
                notices.addAll(datas);
            }
            // An empty or missing batch means the end was reached. The no-more-data state is shown
            // only when some notices already exist, so an empty list never gets it.
            if (datas == null || datas.size() <= 0) {
                if (notices.size() > 0) {
                    showNoMoreData();
                }
            }
        }
    }

    @Override
    public void onRefreshSuccess(@NonNull Call<NoticeResult> call, NoticeResult body) {
        if (body != null && body.isSuccess()) {
            // The list is cleared only when the body is successful, so a failed refresh leaves the
            // old notices on screen.
            notices.clear();
            List<NoticeResult.Notice> datas = body.getNotices();
            if (datas != null) {
                notices.addAll(datas);
            }
        }
    }

    @Override
    public void onLoadMoreFailure(@NonNull Call<NoticeResult> call, @NonNull Throwable t) {
        // Undoes the increment from createLoadMoreCall. For example, if page 3 fails, page returns
        // to 2 and the next load more asks for 3 again.
        page--;
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int pos) {
        if (h instanceof NoticeHolder) {
            NoticeHolder.bindNotice((NoticeHolder)h, notices.get(pos));
        } else {
            super.onBindViewHolder(h, pos);
        }
    }

    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
        View view = inflater.inflate(R.layout.view_ws_notice_list_item, parent, false);
        return new NoticeHolder(view);
    }

    @Override
    public Call<NoticeResult> createRefreshCall() {
        // Every refresh restarts from page 1.
        page = 1;
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("page", String.valueOf(page));
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getNotices", params, false);
    }

    @Override
    public Call<NoticeResult> createLoadMoreCall() {
        page ++;
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("page", String.valueOf(page));
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getNotices", params, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.ws_message_list_title);
        setToolbarBackEnabled(true);
        setListBackgroundColor(getResources().getColor(R.color.color_content_background));
        setRefreshEnabled(true);
        setLoadMoreEnabled(true);
        // Starts the first load right after the list is configured.
        startRefresh(false);
    }

    public static class NoticeHolder extends BaseSimpleFragment.SimpleViewHolder {
        public NoticeHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment fragment = getFragment();
                    if (fragment != null) {
                        // The tag is the notice set by showNotice during the last bind, so a
                        // recycled row opens whichever notice it currently shows.
                        NoticeResult.Notice notice = (NoticeResult.Notice)itemView.getTag();
                        if (notice != null) {
                            WSNoticeDetailFragment.launchWebPageFrom(fragment, notice.getUrl());
                        }
                        // The event is recorded even when the row has no notice tag.
                        fragment.trackEvent("270004");
                    }
                }
            });
        }

        public static void bindNotice(@NonNull NoticeHolder holder, NoticeResult.Notice notice) {
            holder.showNotice(notice);
        }

        public final void showNotice(NoticeResult.Notice notice) {
            // Stores the notice for the click listener registered in the constructor.
            itemView.setTag(notice);
            TextView item_title = itemView.findViewById(R.id.item_title);
            item_title.setText(notice.getTitle());
            TextView item_time = itemView.findViewById(R.id.item_time);
            item_time.setText(notice.getCreateTime());
        }
    }
}
