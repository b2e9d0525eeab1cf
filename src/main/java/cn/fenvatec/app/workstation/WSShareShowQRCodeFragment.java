/*
 * Shows a QR image loaded from the URL passed in the "QRUrl" argument, or a network error tip when
 * there is no connection. The check runs once, when the view is created, and toggles the image and
 * its tip against the error tip as opposite sets. Cancel closes the fragment.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvatec.app.R;
import com.dalritec.core.base.BaseFragment;

import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.RecordSettings;
import com.dalritec.core.base.ApiClient;

/**
 * 分享工作站
 *
 */
public class WSShareShowQRCodeFragment extends BaseFragment<RecordSettings> {
    @Override
    public View onCreateContentView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_ws_share_qrcode_show, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showQrCode();

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The connection state is read only at this call, so the screen does not update if
     * connectivity changes later. INVISIBLE keeps each view's layout space, so switching between
     * the two states does not shift the layout.
     */
    private void showQrCode() {
        View qrImage = findView(R.id.qrcode_image);
        View qrTip = findView(R.id.qrcode_image_tip);
        View errTip = findView(R.id.network_error_tip);

        if (hasConnectedNetwork()) {
            qrImage.setVisibility(View.VISIBLE);
            qrTip.setVisibility(View.VISIBLE);
            errTip.setVisibility(View.INVISIBLE);

            Bundle args = getArguments();
            // With no arguments, or with "QRUrl" missing or empty (the default is ""), the image
            // view stays visible but nothing is loaded into it.
            if (args != null) {
                String url = args.getString("QRUrl", "");

                if (!TextUtils.isEmpty(url)) {
                    // The layout view must be a SimpleDraweeView, otherwise this cast throws
                    // ClassCastException.
                    SimpleDraweeView qrImageView = (SimpleDraweeView) findView(R.id.qrcode_image);
                    ApiClient.getInstance().loadImage(qrImageView, url);
                }
            }
        } else {
            qrImage.setVisibility(View.INVISIBLE);
            qrTip.setVisibility(View.INVISIBLE);
            errTip.setVisibility(View.VISIBLE);
        }
    }
}
