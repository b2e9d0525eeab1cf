/*
 * Hosts the invite web page and connects the page's "share" bridge call to a native share sheet.
 * When the view is created, it registers the bridge handler, starts fetching share details, and
 * loads the share page with the URL-encoded uid. The fetch result is kept in share, or a server
 * message in shareErrorMsg. showShareDialog reads these when the page calls, then opens
 * WSShareActionsFragment with callbacks that send to WeChat, send to QQ, or show the QR code. QQ
 * results return through onActivityResult and are reported as toasts by the same listener.
 */
package cn.fenvatec.app.workstation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.common.result.ShareResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import unnamed.ApiCallback;
import unnamed.AppConfig;
import unnamed.JsBridgeHandler;
import unnamed.QQShareClient;
import unnamed.ShareError;
import unnamed.ShareResultListener;
import unnamed.StorageUtils;
import com.dalritec.core.base.ApiClient;
import unnamed.WebUrls;

/**
 * 邀请好友
 *
 */
public class WSShareWebFragment extends SimpleWebFragment {
    /**
     * Remains null until getShareDetail succeeds, and showShareDialog opens nothing while it is
     * null.
     */
    private ShareResult.Share share;
    /**
     * Set only when the server returns a non-success result; it is then shown as a toast instead
     * of the sheet.
     */
    private String shareErrorMsg;

    /**
     * Passed to the QQ share call and to handleResultData, so it reports QQ outcomes. Each outcome
     * shows a toast only while the fragment is still attached to an activity.
     */
    private ShareResultListener wxCallback = new ShareResultListener() {
        @Override
        public void onComplete(Object o) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.tip_wx_errcode_success, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(ShareError error) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.tip_wx_errcode_deny, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.tip_wx_errcode_cancel, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarBackEnabled(true);

        // The handler is registered before loadUrl, so it already exists when the page can first
        // call it.
        loadInitialPage();
        loadShareDetail();

        UserInfoResult.UserAuthInfo authInfo = AppConfig.getInstance().getUserAuthInfo();
        // Without auth info the uid is empty and the URL ends in "?uid=". The single-argument
        // encode uses the platform default charset, so "a b" becomes "a+b".
        String urlArg1 = authInfo != null ? URLEncoder.encode(authInfo.getUid()) : "";

        String url = String.format(Locale.CHINESE, "%s?uid=%s",
                WebUrls.SHARE_PAGE_URL,
                urlArg1
        );

        loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded, which lets QQShareClient pick out its own share
        // results and report them through the listener.
        QQShareClient.handleResultData(requestCode, resultCode, data, wxCallback);
    }

    private void loadInitialPage() {
        registerHandler("share", new JsBridgeHandler() {
            @Override
            public void onCall(String key, String params) {
                if ("share".equals(key)) {
                    showShareDialog();
                }
            }
        });
    }

    private void loadShareDetail() {
        UserInfoResult.UserAuthInfo authInfo = AppConfig.getInstance().getUserAuthInfo();
        // Without auth info no request is sent, so share stays null and the page's share call does
        // nothing.
        if (authInfo != null) {
            HashMap<String, String> arguments = new HashMap<>();
            ApiClient.getInstance().request(this, AppCBSApi.class, "getShareDetail", arguments, new ApiCallback<ShareResult>() {
                @Override
                public void onWaiting(Call<ShareResult> call) {
                }

                @Override
                public void onNoNetwork(Call<ShareResult> call) {
                    // No network is routed into onFailure, which only hides the loading indicator
                    // and leaves share null.
                    onFailure(call, new java.io.IOException("no network"));
                }

                @Override
                public void onRequest(Call<ShareResult> call) {
                    showLoading();
                }

                @Override
                public void onResponse(Call<ShareResult> call, @Nullable ShareResult result) {
                    hideLoading();

                    // A null result changes neither field. A later success sets share, and share
                    // being non-null takes precedence over any stored message.
                    if (result != null) {
                        if (result.isSuccess()) {
                            share = result.getShare();
                        } else {
                            shareErrorMsg = result.getMsg();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ShareResult> call, Throwable e) {
                    hideLoading();
                }
            });
        }
    }

    private void showShareDialog() {
        // If the details are still loading or have failed, the tap shows at most the server
        // message and returns.
        if (share == null) {
            if (!TextUtils.isEmpty(shareErrorMsg)) {
                toast(shareErrorMsg);
            }

            return;
        }

        WSShareActionsFragment fragment = new WSShareActionsFragment();
        // The callbacks read the share field when they run, not when they are created.
        fragment.setWxCallback(new Runnable() {
            @Override
            public void run() {
                shareToWx(share);

                trackEvent("250003");
            }
        });

        fragment.setQqCallback(new Runnable() {
            @Override
            public void run() {
                shareInviteToQq(share);

                trackEvent("250004");
            }
        });

        fragment.setQrCallback(new Runnable() {
            @Override
            public void run() {
                if (share != null) {
                    Bundle args = new Bundle();
                    // The recommend URL is passed under the same "QRUrl" key that
                    // WSShareShowQRCodeFragment reads.
                    args.putString("QRUrl", share.getRecommendEr());

                    WSShareShowQRCodeFragment f = new WSShareShowQRCodeFragment();
                    f.setArguments(args);

                    showFragment(f);
                }

                trackEvent("250005");
            }
        });

        showFragment(fragment);
    }

    private void shareToWx(ShareResult.Share share) {
        if (share == null) return;

        // The title is formatted from the sharer's name and used as both title and description;
        // the QQ path builds the same text.
        String title = String.format(Locale.CHINESE, "%s邀请您一起加入\"明远健康\"的专家团队，为您的毕生所学带来价值！", share.getName());

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = share.getUrl();

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = title;
        // The icon is decoded fresh for each share, and bitmapToThumbBytes recycles it after
        // drawing because recycle is true.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_icon);
        if (thumb != null) {
            msg.thumbData = bitmapToThumbBytes(thumb, true);
        }

        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = buildTransaction("webpage");
        request.message = msg;
        request.scene = 0; // WXSceneSession

        WXEntryActivity.sendWxMessage(request);
    }

    private void shareInviteToQq(ShareResult.Share share) {
        if (share == null) return;

        QQShareClient ti = QQShareClient.createInstance("YOUR_QQ_APP_ID", YLApplication.getInstance().getApplicationContext());
        FragmentActivity activity = getActivity();

        if (activity != null) {
            String fp = "";
            // The icon is written to the cache as a JPEG only when storage is writable. Any
            // failure leaves fp empty, and the QQ share is then sent without imageLocalUrl.
            if (StorageUtils.isWritable()) {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_icon);

                if (icon != null) {
                    File file = new File(AppConfig.getInstance().getCachePath() + "/share_icon.jpg");
                    // The stale file is deleted so that createNewFile can return true. If the
                    // delete fails, createNewFile returns false and no image path is used.
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        if (file.createNewFile()) {
                            FileOutputStream out = new FileOutputStream(file);
                            if (icon.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                fp = file.getAbsolutePath();
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            }

            String tt = String.format(Locale.CHINESE, "%s邀请您一起加入\"明远健康\"的专家团队，为您的毕生所学带来价值！", share.getName());
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", tt);
            if (!TextUtils.isEmpty(fp)) {
                params.putString("imageLocalUrl", fp);
            }
            // The share link and app name are always sent, whether or not an image path was added.
            params.putString("targetUrl", share.getUrl());
            params.putString("appName", getResString(R.string.app_name));
            ti.shareToQQ(activity, params, wxCallback);
        }
    }

    /**
     * Builds a transaction id from the type plus the current milliseconds, so a type of "webpage"
     * at 123 ms gives "webpage123".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Copies the top-left square whose side equals the shorter dimension; a 300x200 bitmap uses
     * the region (0,0)-(200,200). That square is drawn into an RGB_565 bitmap and JPEG-encoded at
     * quality 100.
     */
    private byte[] bitmapToThumbBytes(Bitmap bitmap, boolean recycle) {
        int width;
        int height;
        if (bitmap.getHeight() > bitmap.getWidth()) {
            width = bitmap.getWidth();
            height = bitmap.getWidth();
        } else {
            width = bitmap.getHeight();
            height = bitmap.getHeight();
        }

        Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(thumb);

        // retries with the bitmap's height when closing the stream fails
        while (true) {
            Rect bounds = new Rect(0, 0, width, height);
            Rect src = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap, src, bounds, null);

            // The source bitmap is recycled right after it is drawn, so callers passing true must
            // not use it again.
            if (recycle) {
                bitmap.recycle();
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, output);
            // The thumbnail bitmap is released once its JPEG bytes are in the stream.
            thumb.recycle();

            byte[] data = output.toByteArray();

            try {
                output.close();
                return data;
            } catch (Exception e) {
                width = bitmap.getHeight();
                height = bitmap.getHeight();
            }
        }
    }
}
