/*
 * Lists the user's voice answers by reusing UCCategoryListFragment with type "1". Its toolbar
 * button opens the workstation voice list and records an event. Both the first display and a
 * pull-to-refresh reload through loadFirstCategory.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import cn.fenvatec.app.R;
import cn.fenvatec.app.workstation.WSVoiceListFragment;

public class UCVoiceListFragment extends UCCategoryListFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.user_voice_list_title);
        View rightView = LayoutInflater.from(getActivity()).inflate(R.layout.view_uc_toolbar_right_voice,
                getToolbar(), false);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(WSVoiceListFragment.class);
                trackEvent("430002");
            }
        });
        setToolbarRightView(rightView);
        loadFirstCategory();
    }

    @Override
    protected String getType() {
        // Category type passed to the base list for voice answers.
        return "1";
    }

    @Override
    public void onRefresh() {
        loadFirstCategory();
    }

}
