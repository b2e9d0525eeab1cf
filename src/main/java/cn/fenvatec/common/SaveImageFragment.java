/*
 * Offers cancel and save-to-album buttons for one image whose URL comes from the ImageUrl
 * argument. Saving first passes a permission check, then downloads the image into AppConfig's
 * image directory. A successful download is announced to the media scanner, shows a toast and
 * closes the fragment after it. If the check fails, the save can still complete later:
 * onPermissionResult calls saveWithPermission again after a write-storage grant while the fragment
 * is visible.
 */
package cn.fenvatec.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.NUtils;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;

import unnamed.PermissionRequest;
import unnamed.ApiCallback;
import unnamed.DownloadListener;
import unnamed.AppConfig;
import unnamed.PermissionUtils;
import unnamed.ActivityViewModel;

public class SaveImageFragment extends BaseFragment<ActivityViewModel> {

    /**
     * Filled from the ImageUrl argument in onContentViewCreated. Its empty default, or null when
     * there are no arguments, makes downloadImage return without work.
     */
    public String imageUrl;

    /**
     * Static entry point that runs saveWithPermission on the given fragment; the album button uses
     * it.
     */
    public static void triggerSave(SaveImageFragment fragment) {
        fragment.saveWithPermission();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save_image, container, false);
    }

    @Override
    public void onPermissionResult(String permission, boolean authorization) {
        super.onPermissionResult(permission, authorization);
        // Retries the save only for a write-storage grant that arrives while the fragment is
        // visible; other grants are ignored.
        if (authorization && isVisible()) {
            if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                saveWithPermission();
            }
        }
        // A denial of any permission shows the no-permission toast, whatever the fragment's
        // visibility.
        if (!authorization) {
            toast(getResString(R.string.no_permission));
        }
    }

    public final void saveWithPermission() {
        // If check returns false, nothing happens here, and the retry depends on
        // onPermissionResult.
        if (PermissionUtils.check(new PermissionRequest(this))) {
            downloadImage(imageUrl);
        }
    }

    public final void downloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The file name is derived from the URL with NUtils.md5Hex, so the same URL always maps to the
        // same file path.
        String imagePath = AppConfig.getInstance().getImageDir() + File.separator + NUtils.md5Hex(url) + ".jpg";
        // onWaiting and onRequest both show the loading view. onNoNetwork and onFailure hide it
        // and show the dialog_text_3 toast, leaving the fragment open.
        ApiClient.getInstance().download(this, url, imagePath, new ApiCallback<ResponseBody>() {
            @Override
            public void onWaiting(Call<ResponseBody> call) {
                showLoading();
            }

            @Override
            public void onNoNetwork(Call<ResponseBody> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_3));
            }

            @Override
            public void onRequest(Call<ResponseBody> call) {
                showLoading();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, ResponseBody response) {
                BaseActivity<?> activity = (BaseActivity<?>) getActivity();
                // A null body or a detached fragment hides loading and finishes the fragment with
                // no toast and no media scan.
                if (response == null || activity == null) {
                    hideLoading();
                    finish();
                } else {
                    // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the saved
                    // file, so it appears in gallery apps.
                    Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(imagePath));
                    scanner.setData(uri);
                    activity.sendBroadcast(scanner);
                    hideLoading();
                    // The fragment finishes only from the toast's Runnable, so it stays open until
                    // the success toast has been handled.
                    toast(getResString(R.string.dialog_text_2), new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }

            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoading();
                toast(getResString(R.string.dialog_text_3));
            }
        }, new DownloadListener() {
            // All download progress events are ignored; only the ApiCallback above drives the
            // loading view and toasts.
            @Override public void onProgress(String url, long cur, long max) {}
            @Override public void onStart(String url) {}
            @Override public void onFinish(String url) {}
            @Override public void onError(String url, Exception e) {}
        });
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            imageUrl = arguments.getString("ImageUrl", "");
        }

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The album button goes through triggerSave, so every save passes the permission check
        // first.
        view.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerSave(SaveImageFragment.this);
            }
        });
    }
}
