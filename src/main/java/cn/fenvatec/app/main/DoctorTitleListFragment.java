/*
 * A push-list fragment whose content is the doctor-title list layout. createContentView returns
 * the inflated root only when it is a UIMaximumHeightView and null otherwise, so the layout's root
 * must be of that type.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SimplePushListFragment;

import com.dalritec.core.ui.UIMaximumHeightView;

public class DoctorTitleListFragment extends SimplePushListFragment {

    @Override
    public UIMaximumHeightView createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_doctor_title_list, container, false);
        if (content instanceof UIMaximumHeightView) {
            return (UIMaximumHeightView) content;
        }
        return null;
    }
}
