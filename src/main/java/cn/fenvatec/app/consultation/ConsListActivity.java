/*
 * Shows the base conversation list with a back icon, a centred title and a toolbar bottom line.
 */
package cn.fenvatec.app.consultation;

import android.os.Bundle;

import cn.fenvatec.app.R;

import com.dalritec.core.im.BaseConversationListActivity;

import unnamed.ActivityViewModel;

public class ConsListActivity extends BaseConversationListActivity<ActivityViewModel> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolbarNavigationIcon();
        setToolbarCenterTitle(R.string.consultation_list_title);
        setToolbarBottomLineVisibility(true);
    }
}
