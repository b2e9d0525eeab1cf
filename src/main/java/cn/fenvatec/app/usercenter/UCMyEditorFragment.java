/*
 * Shows the user's editor entries as a paged list filled by pull-to-refresh and load-more. A
 * refresh resets pageIndex to 1, and its reply replaces the editors list. Each successful
 * load-more reply appends to the list and raises pageIndex. Both paths then call
 * notifyDataChanged, so getItemCount and onBindViewHolder read the new list. Each row shows a
 * title and an upload time, and if the entry has a URL a tap opens it as a web page through the
 * fragment held by a soft reference.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.MyEditorResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;

public class UCMyEditorFragment extends BaseSimpleFragment<ActivityViewModel, MyEditorResult,
        MyEditorResult> {

    /**
     * 1 after a refresh, then raised by one for each successful load-more reply, so after a refresh
     * and two load-mores it is 3.
     */
    public int pageIndex;
    /**
     * Backing list for the rows: getItemCount returns its size and onBindViewHolder reads it by
     * position, so a change to it only shows once notifyDataChanged runs.
     */
    public List<MyEditorResult.DataBean.ListBean> editors = new ArrayList<>();

    public UCMyEditorFragment() {
    }

    @Override
    public int getItemCount() {
        return editors.size();
    }

    @Override
    public void onFragmentResult(String msg, Bundle bundle) {
        super.onFragmentResult(msg, bundle);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstance) {
        super.onContentViewCreated(view, savedInstance);

        showToolbar();

        setToolbarTitle(R.string.user_my_editor);
        setToolbarBackEnabled(true);
        setRefreshEnabled(true);
        setLoadMoreEnabled(true);
        // With auto refresh off, nothing is fetched until the user pulls to refresh; pageIndex
        // stays 0 until then, so a load-more before any refresh asks for page 1.
        setAutoRefresh(false);
    }

    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_myeditor_list_item, parent, false);
        // Every row uses the same layout, whatever viewType is passed.
        return new UCMyEditorFragment.EditorViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder wholder, int position) {
        if (wholder instanceof UCMyEditorFragment.EditorViewHolder) {
            // position indexes editors directly, because getItemCount reports exactly its size.
            MyEditorResult.DataBean.ListBean editor = editors.get(position);
            ((UCMyEditorFragment.EditorViewHolder) wholder).bind(editor);
        }
    }

    @Override
    public Call<MyEditorResult> createLoadMoreCall() {
        // Asks for the page after the last loaded one; the index is raised only when the reply
        // succeeds, so a failed load-more asks for the same page again.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageIndex + 1));
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class,
                "getEditorList", params, false);
    }

    @Override
    public Call<MyEditorResult> createRefreshCall() {
        // Set when the call is built, before any reply arrives, so the next load-more asks for
        // page 2.
        pageIndex = 1;

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageIndex));
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class,
                "getEditorList", params, false);
    }

    @Override
    public void onLoadMoreSuccess(Call<MyEditorResult> call, MyEditorResult result) {
        if (result != null && result.isSuccess()) {
            // Raised even when the returned page is empty, so the next load-more asks for the
            // following page number.
            ++pageIndex;
            List<MyEditorResult.DataBean.ListBean> list = result.getData().getList();
            if (list != null && list.size() > 0) {
                editors.addAll(list);
            }
            notifyDataChanged();
        }
    }

    @Override
    public void onRefreshSuccess(Call<MyEditorResult> call, MyEditorResult result) {
        if (result != null && result.isSuccess()) {
            // Cleared only on a successful reply, so a failed refresh leaves the rows already
            // shown.
            editors.clear();

            List<MyEditorResult.DataBean.ListBean> list = result.getData().getList();
            if (list != null && list.size() > 0) {
                editors.addAll(list);
            }

            notifyDataChanged();
        }
    }

    public class EditorViewHolder extends BaseSimpleFragment.SimpleViewHolder {
        public RelativeLayout itemLayout;
        public TextView titleView;
        public TextView timeView;
        public ImageView goIcon;
        /**
         * Soft reference so the holder does not keep the fragment strongly reachable; openEditor
         * does nothing once it has been cleared.
         */
        public SoftReference<BaseFragment> fragmentRef;

        public EditorViewHolder(BaseFragment fragment, View view) {
            super(view);
            this.fragmentRef = new SoftReference<>(fragment);
            itemLayout = view.findViewById(R.id.rl_btn_editor);
            titleView = view.findViewById(R.id.tv_editor_title);
            timeView = view.findViewById(R.id.tv_editor_time);
            goIcon = view.findViewById(R.id.iv_editor_go);
        }

        public void bind(MyEditorResult.DataBean.ListBean editor) {
            titleView.setText(editor.getTitle());
            timeView.setText(editor.getUpload_time());

            // The arrow is shown only for entries with a URL, which matches openEditor, since it
            // ignores taps on entries without one.
            if (!TextUtils.isEmpty(editor.getUrl())) {
                goIcon.setVisibility(View.VISIBLE);
            } else {
                goIcon.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so a recycled holder opens the entry it now
            // shows rather than the one it was first bound to.
            itemLayout.setOnClickListener((view) -> openEditor(editor, view));
        }

        private void openEditor(MyEditorResult.DataBean.ListBean editor, View view) {
            final String url = editor.getUrl();
            if (!TextUtils.isEmpty(url)) {
                BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
                if (fragment != null) {
                    SimpleWebFragment.launchWebPageFrom(fragment, url);
                    // The event is tracked only after a page was actually launched.
                    fragment.trackEvent("bs_002");
                }
            }
        }
    }
}
