/*
 * Opens the knowledge list with type "2", adding a titled toolbar whose right-hand button opens
 * the new-knowledge page, and reloads the first tab on refresh.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import cn.fenvatec.app.R;
import cn.fenvatec.app.workstation.WSNewKnowledgeFragment;

public class UCKnowledgeListFragment extends UCCategoryListFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.user_knowledge_list_title);
        View rightView = LayoutInflater.from(getActivity()).
                inflate(R.layout.view_uc_toolbar_right_knowledge, getToolbar(), false);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开新建知识页面
                startFragment(WSNewKnowledgeFragment.class);
                // Logs tracking event 440002 each time the new-knowledge page is opened from here.
                trackEvent("440002");
            }
        });
        setToolbarRightView(rightView);

        setToolbarBottomLineVisibility(true);
    }

    @Override
    public void onRefresh() {
        // Refresh reloads only the first tab from page 1, not every tab.
        loadFirstCategory();
    }

    @Override
    protected String getType() {
        return "2";
    }
}
