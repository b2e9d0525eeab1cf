package cn.fenvatec.app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

/**
 * Picks the voice type of the failed and timed-out answer tabs: best edited or normal. Shown over
 * the list (showFragment); a choice runs its callback and closes.
 */
public class BestEditOrNormalDialog extends BaseFragment<ActivityViewModel> {
    /**
     * Either callback may be null; choosing that option then only closes the dialog.
     */
    public Runnable editCallback;
    public Runnable normalCallback;
    /**
     * This must be set before the view is created, because it is read only once there. True
     * selects best edited, false selects normal.
     */
    public boolean bestEditSelected;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_bestedit_or_normal, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        View edit = view.findViewById(R.id.voice_type_bestedit);
        View normal = view.findViewById(R.id.voice_type_normal);
        if (edit != null) {
            edit.setSelected(bestEditSelected);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(editCallback);
                }
            });
        }
        if (normal != null) {
            normal.setSelected(!bestEditSelected);
            normal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(normalCallback);
                }
            });
        }
        View cancel = view.findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog without running either callback.
                    finish();
                }
            });
        }
    }

    /**
     * The dialog closes before the callback runs, so even a callback that throws leaves it closed.
     */
    public final void choose(Runnable callback) {
        finish();
        if (callback != null) {
            callback.run();
        }
    }

    public void setEditCallback(Runnable editCallback) {
        this.editCallback = editCallback;
    }

    public void setNormalCallback(Runnable normalCallback) {
        this.normalCallback = normalCallback;
    }

    public void setBestEditSelected(boolean bestEditSelected) {
        this.bestEditSelected = bestEditSelected;
    }
}
