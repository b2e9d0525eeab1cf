package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.fenvatec.app.R;
import cn.fenvatec.core.dialog.BaseDialog;

/**
 * The authentication video is shorter than 5 seconds: the confirm listener starts a new take.
 */
public class VideoTooShortDialog extends BaseDialog {
    public Runnable confirmListener;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dialog_uc_tip, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContainerBackgroundColor(Color.TRANSPARENT);
        TextView title = view.findViewById(R.id.tip_title);
        if (title != null) {
            title.setText(R.string.uc_video_short_title);
        }
        TextView text = view.findViewById(R.id.tip_text);
        if (text != null) {
            text.setText(R.string.uc_video_short_text);
        }
        View progress = view.findViewById(R.id.tip_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        TextView cancel = view.findViewById(R.id.tip_cancel);
        if (cancel != null) {
            cancel.setVisibility(View.GONE);
        }
        TextView ok = view.findViewById(R.id.tip_ok);
        if (ok != null) {
            ok.setText(R.string.uc_video_short_retake);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (confirmListener != null) {
                        confirmListener.run();
                    }
                }
            });
        }
    }

    public void setOnConfirmListener(Runnable listener) {
        this.confirmListener = listener;
    }
}
