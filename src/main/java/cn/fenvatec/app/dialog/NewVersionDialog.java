/*
 * Shows a new-version prompt. onViewCreated fills the version name and description from the
 * fragment arguments and hides the cancel button when the force-update flag is set. The update and
 * cancel buttons each dismiss the dialog first and then run the Runnable registered through
 * setUpdateAction or setCancelAction, if there is one. The actions are read at click time, so they
 * can be set before or after the dialog is shown.
 */
package cn.fenvatec.app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.core.dialog.BaseDialog;

/**
 * 新版本提示对话框
 */
public class NewVersionDialog extends BaseDialog {
    /**
     * Runs after the update button has dismissed the dialog; while null, the click only dismisses.
     */
    private Runnable updateAction;
    private Runnable cancelAction;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_new_version, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        setContainerBackgroundColor(Color.TRANSPARENT);
        Bundle data = getArguments();
        // Without arguments the two text views keep their layout text, and the cancel button keeps
        // the visibility the layout gives it.
        if (data != null) {
            ((TextView) contentView.findViewById(R.id.version_name)).setText(data.getString("VersionName", ""));
            ((TextView) contentView.findViewById(R.id.version_desc)).setText(data.getCharSequence("VersionDesc", ""));
            // A missing "FroceUpdate" key reads as false and leaves cancel visible. True removes
            // cancel with GONE, so update is the only button left to press.
            boolean froceUpdate = data.getBoolean("FroceUpdate", false);
            contentView.findViewById(R.id.version_cancel).setVisibility(froceUpdate ? View.GONE : View.VISIBLE);
        }
        contentView.findViewById(R.id.version_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (updateAction != null) {
                    updateAction.run();
                }
            }
        });
        contentView.findViewById(R.id.version_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelAction != null) {
                    cancelAction.run();
                }
            }
        });
    }

    public void setUpdateAction(Runnable updateAction) {
        this.updateAction = updateAction;
    }

    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }
}
