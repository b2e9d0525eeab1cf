/*
 * Shows a sheet with three share targets and a cancel button. Each target button first closes the
 * sheet and then runs the Runnable the host stored with the matching setter. A target whose
 * callback was never set only closes the sheet, the same as cancel.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.app.R;
import com.dalritec.core.base.BaseFragment;

import unnamed.RecordSettings;

/**
 * 分享工作站
 *
 */

public class WSShareActionsFragment extends BaseFragment<RecordSettings> {
    /**
     * Each callback stays null until its setter is called, and every click checks for null first.
     */
    private Runnable wxCallback;
    private Runnable qqCallback;
    private Runnable qrCallback;

    @Override
    public View onCreateContentView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_ws_share_actions, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet asks to close before the callback runs, so anything the callback
                // opens, such as the QR fragment in WSShareWebFragment, appears after this sheet
                // has been dismissed.
                finish();

                if (wxCallback != null) {
                    wxCallback.run();
                }
            }
        });

        view.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                if (qqCallback != null) {
                    qqCallback.run();
                }
            }
        });

        view.findViewById(R.id.share_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                if (qrCallback != null) {
                    qrCallback.run();
                }
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The setters only store the reference, so they can be called before or after the view exists;
     * click listeners read the fields when the click happens.
     */
    public void setWxCallback(Runnable callback) {
        wxCallback = callback;
    }

    public void setQqCallback(Runnable callback) {
        qqCallback = callback;
    }

    public void setQrCallback(Runnable callback) {
        qrCallback = callback;
    }
}
