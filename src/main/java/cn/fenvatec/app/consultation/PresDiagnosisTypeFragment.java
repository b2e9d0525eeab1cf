/*
 * Offers a choice between two diagnosis types and closes after either tap, first telling the
 * registered OnTypeSelectListener which one was picked. The listener is optional: without one, a
 * tap just closes the screen.
 */
package cn.fenvatec.app.consultation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

public class PresDiagnosisTypeFragment extends BaseFragment<ActivityViewModel> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pres_diagnosis_type, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        TextView xy = (TextView)findView(R.id.type_xy);
        if (xy != null)
            xy.setOnClickListener(this::onXyClick);
        View zy = findView(R.id.type_zy);
        if (zy != null)
            zy.setOnClickListener(this::onZyClick);
    }

    /**
     * Set through setOnActionClickListener; it must be in place before a tap to receive the
     * choice.
     */
    private OnTypeSelectListener listener;

    public void setOnActionClickListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }

    private void onXyClick(View view) {
        if (listener != null) {
            listener.onXySelected();
        }
        finish();
    }

    private void onZyClick(View view) {
        if (listener != null) {
            listener.onZySelected();
        }
        finish();
    }

    /**
     * Exactly one of these methods is called per tap, before the fragment finishes.
     */
    public interface OnTypeSelectListener {
        void onZySelected();
        void onXySelected();
    }
}
