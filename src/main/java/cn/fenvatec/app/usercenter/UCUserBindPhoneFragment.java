/*
 * Shows a one-row list with the user's current bound phone number and opens
 * UCUserBindPhoneCommitFragment to change it. The row's holder reads the number from the cached
 * user info in SP each time it is bound, and its change action starts the commit screen with
 * request code 120. When that screen returns with the Refresh flag set, onActivityResult starts a
 * list refresh, which rebinds the row with the new number.
 */
package cn.fenvatec.app.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.UserBindPhoneResult;
import cn.fenvatec.app.result.UserInfoResult;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseSimpleFragment;

import unnamed.ActivityViewModel;

public class UCUserBindPhoneFragment extends BaseSimpleFragment<ActivityViewModel, UserBindPhoneResult, UserBindPhoneResult> {

    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is the change-phone row; other types fall back to the base class.
        switch (viewType) {
            case 1: {
                View view = inflater.inflate(R.layout.view_user_bind_phone_item_change, parent, false);
                return new ChangePhoneHolder(view);
            }
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChangePhoneHolder) {
            ((ChangePhoneHolder) holder).refresh();
        }
    }

    @Override
    public int getItemCount() {
        // The list holds exactly one row, at position 0, which getItemViewType maps to type 1.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.user_bind_phone_title);
        setToolbarBackEnabled(true);
        setListBackgroundColor(getResources().getColor(R.color.color_content_background));
        // Pull-to-refresh stays on so the phone row can be reloaded, while load-more is off
        // because there is nothing more to page in.
        setRefreshEnabled(true);
        setLoadMoreEnabled(false);
        setItemDividerEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 120 is the request code the row's change action passes, so only results from the commit
        // screen are handled here.
        if (requestCode == 120) {
            if (data != null && data.getBooleanExtra("Refresh", false)) {
                startRefresh();
            }
        }
    }

    public static class ChangePhoneHolder extends BaseSimpleFragment.SimpleViewHolder {

        public ChangePhoneHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.change_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment fragment = getFragment();
                    if (fragment != null) {
                        fragment.startFragmentForResult(UCUserBindPhoneCommitFragment.class, 120);
                    }
                }
            });
        }

        public void refresh() {
            BaseSimpleFragment fragment = getFragment();
            TextView phone = itemView.findViewById(R.id.change_phone);
            UserInfoResult.UserInfo user = SP.getInstance().getUserInfo();
            // Returns before formatting when the holder has no fragment or the fragment has no
            // activity.
            if (fragment == null || fragment.getActivity() == null) return;
            if (phone != null && user != null) {
                phone.setText(fragment.formatResString(R.string.user_bind_phone_change_a, user.getMobile()));
            }
        }
    }
}
