/*
 * Shows one image slot that the user fills by picking a picture, which is then compressed off the
 * UI thread and uploaded, while the view switches between progress, retry and done indicators. A
 * pick runs openImageSelector, reset, startCompress, compressAndSet and compressImage; once the
 * compressed file is posted back, uploadToServer runs, and its callbacks store the returned url
 * and bucket and report to the completion listener. imagePath holds the local file, and imageUrl
 * and imageExtra hold the upload result. uploading makes setImage return without changes while
 * work is in flight, and compressed marks that a local pick has replaced any preset url. The
 * fragment and listeners are held by soft references, so a collected one is skipped without
 * notice.
 */
package cn.fenvatec.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.ImageSelector;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.ApiClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import unnamed.CompressListener;
import unnamed.BackgroundExecutor;
import unnamed.ImageSize;
import unnamed.Logger2;
import unnamed.UploadListener;

public class UIDoctorAuthImageItem extends RelativeLayout implements View.OnClickListener {
    /**
     * Callbacks to the owner: onUploadCompleted fires after each finished upload attempt, with an
     * empty url on failure, and onImageCleared fires when a new pick discards the previous url.
     */
    public static interface OnImageSelectCompletedListener {
        void onUploadCompleted(UIDoctorAuthImageItem item, String imagePath, String imageUrl);

        void onImageCleared(UIDoctorAuthImageItem item, String imagePath);
    }

    /**
     * Lets the owner take over image picking; returning true stops onClick from opening the
     * built-in selector.
     */
    public static interface OnSelectImageClickListener {
        boolean onSelectImage(UIDoctorAuthImageItem item, View imageView);
    }

    /**
     * Snapshot of an item's state: the local path, the uploaded url, and extra, which a successful
     * upload fills with the bucket name.
     */
    public static class ImageData {
        public String path;
        public String url;
        public String extra;
    }

    /**
     * Measured size, set in onMeasure and read by loadPreview to size the loaded image and the
     * resize parameter.
     */
    public int width;
    public int height;
    /**
     * Set once a locally picked image starts compressing; from then on setImage keeps the item's
     * own url and extra instead of taking them from the passed data.
     */
    public boolean compressed;
    /**
     * True from the start of compression until the upload callback finishes; while it is set,
     * setImage returns without changing anything.
     */
    public boolean uploading;
    public String imagePath;
    public String imageUrl;
    public String imageExtra;
    public SoftReference<BaseFragment> fragmentRef;
    public SoftReference<OnImageSelectCompletedListener> completedListenerRef;
    public SoftReference<OnSelectImageClickListener> selectListenerRef;

    public UIDoctorAuthImageItem(Context context) {
        super(context);
    }

    public UIDoctorAuthImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIDoctorAuthImageItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFragment(BaseFragment fragment) {
        fragmentRef = new SoftReference<>(fragment);
    }

    public void setOnImageSelectCompletedListener(OnImageSelectCompletedListener listener) {
        completedListenerRef = new SoftReference<>(listener);
    }

    public void setOnSelectImageClickListener(OnSelectImageClickListener listener) {
        selectListenerRef = new SoftReference<>(listener);
    }

    /**
     * Returns a new object on each call, so assigning its fields does not change the item.
     */
    public ImageData getImage() {
        ImageData data = new ImageData();
        data.path = imagePath;
        data.url = imageUrl;
        data.extra = imageExtra;
        return data;
    }

    /**
     * Restores saved image data. The path is always replaced, even with null, but url and extra
     * replace the current ones only when they are non-empty and no local pick has happened. For
     * example, data with path /a.jpg and an empty url keeps the old url. With no url left, the
     * retry control shows and the done tip hides; otherwise the reverse happens.
     */
    public void setImage(ImageData image) {
        if (image == null) return;
        if (uploading) return;
        imagePath = image.path;
        imageUrl = !TextUtils.isEmpty(image.url) && !compressed ? image.url : imageUrl;
        imageExtra = !TextUtils.isEmpty(image.extra) && !compressed ? image.extra : imageExtra;
        if (!TextUtils.isEmpty(imagePath) || !TextUtils.isEmpty(imageUrl)) {
            View addView = findViewById(R.id.add);
            if (addView != null) {
                addView.setVisibility(GONE);
            }
        }
        loadPreview();
        hideProgress();
        if (TextUtils.isEmpty(imageUrl)) {
            showReupload();
            hideTipOk();
        } else {
            hideReupload();
            showTipOk();
        }
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(imagePath) || !TextUtils.isEmpty(imageUrl);
    }

    /**
     * Runs via post, so the view lookup and the load happen later on the UI thread and use width
     * and height as they are at that time. A local path wins over the url and is loaded as a file
     * URI. A remote url gets a resize parameter for the current height, joined with & when the url
     * already has a query; for example, height 210 turns a.jpg into
     * a.jpg?x-oss-process=image/resize,h_210.
     */
    public void loadPreview() {
        post(new Runnable() {
            @Override
            public void run() {
                SimpleDraweeView view = (SimpleDraweeView) findViewById(R.id.image);
                if (view == null) return;
                if (!TextUtils.isEmpty(imagePath)) {
                    ApiClient.getInstance().loadImage(view,
                            String.format(Locale.CHINESE, "file://%s", imagePath),
                            width, height);
                } else if (!TextUtils.isEmpty(imageUrl)) {
                    boolean hasArgs = imageUrl.contains("?");
                    String format = "x-oss-process=image/resize,h_%d";
                    String url = hasArgs ? String.format(Locale.CHINESE, "%s&" + format, imageUrl, height) :
                            String.format(Locale.CHINESE, "%s?" + format, imageUrl, height);
                    try {
                        ApiClient.getInstance().loadImage(view, url, width, height);
                    } catch (Exception e) {
                        // retry shortly if the view is not ready yet
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadPreview();
                            }
                        }, 300L);
                    }
                }
            }
        });
    }

    /**
     * Also attaches its own click handler, so tapping the retry control uploads the current
     * imagePath even if onFinishInflate did not wire it.
     */
    public void showReupload() {
        View reupload = findViewById(R.id.image_reupload);
        if (reupload != null) {
            reupload.setVisibility(VISIBLE);
            reupload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadImage();
                }
            });
        }
    }

    public void hideReupload() {
        View reupload = findViewById(R.id.image_reupload);
        if (reupload != null) {
            reupload.setVisibility(GONE);
        }
    }

    public void showTipOk() {
        TextView tipOk = (TextView) findViewById(R.id.tip_ok);
        if (tipOk != null) {
            tipOk.setVisibility(VISIBLE);
        }
    }

    public void hideTipOk() {
        TextView tipOk = (TextView) findViewById(R.id.tip_ok);
        if (tipOk != null) {
            tipOk.setVisibility(GONE);
        }
    }

    public void showProgress() {
        ProgressBar progress = (ProgressBar) findViewById(R.id.image_progress);
        if (progress != null) {
            progress.setVisibility(VISIBLE);
        }
    }

    public void hideProgress() {
        ProgressBar progress = (ProgressBar) findViewById(R.id.image_progress);
        if (progress != null) {
            progress.setVisibility(GONE);
        }
    }

    /**
     * Needs a live fragment to host the selector; without one the tap does nothing. SelectOnce
     * asks the selector for a single pick, and only the first returned Uri is used.
     */
    public void openImageSelector() {
        BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("SelectOnce", true);
            ImageSelector imageSelector = new ImageSelector();
            imageSelector.setArguments(bundle);
            imageSelector.setOnImageSelectListener(new ImageSelector.ImageSelectListener() {
                @Override
                public void onImageSelected(List<Uri> uris) {
                    if (uris != null && uris.size() > 0) {
                        Uri selectedUri = uris.get(0);
                        String selectedImageFilePath = selectedUri.toString();
                        // A Uri from the app's file provider is mapped back to a path under
                        // external storage by swapping the provider prefix, then percent-decoded
                        // so the name matches the file on disk. Any other Uri is left unchanged
                        // apart from the decoding.
                        selectedImageFilePath = selectedImageFilePath
                                .replace("content://cn.fenvatec.app.FileProvider/fenvatec_images",
                                        Environment.getExternalStorageDirectory().getAbsolutePath());
                        imagePath = selectedImageFilePath;
                        try {
                            imagePath = URLDecoder.decode(imagePath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            // do-nothing
                        }
                        // reset runs after imagePath is set, so onImageCleared already receives
                        // the new path. It also runs before compression, so the old url is never
                        // reported for the new file.
                        reset();
                        startCompress();
                    }
                }
            });
            fragment.showFragment(imageSelector);
        }
    }

    /**
     * Setting compressed before compressing makes later setImage calls keep this pick's upload
     * result rather than a saved url.
     */
    private void startCompress() {
        BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
        if (fragment != null) {
            compressed = true;
            compressAndSet(imagePath);
        }
    }

    public boolean isCompressed() {
        return compressed;
    }

    private void uploadImage() {
        BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
        if (fragment != null) {
            uploadToServer(imagePath);
        }
    }

    /**
     * An empty path only clears the uploading flag, and no listener is told. Otherwise beginUpload
     * clears the old url first, so a pending or failed upload never leaves a stale url behind. The
     * remote folder comes from the version folder path of the fragment's activity, and that
     * activity is null when the fragment has been collected.
     */
    private void uploadToServer(final String path) {
        if (TextUtils.isEmpty(path)) {
            uploading = false;
            return;
        }
        beginUpload();
        final BaseFragment fragment = fragmentRef == null ? null : fragmentRef.get();
        final BaseActivity activity = fragment == null ? null : (BaseActivity) fragment.getActivity();
        final String prefix = SP.getInstance().getVersionFolderPath(activity);
        final String cosDirPath = SP.getInstance().buildDirPath(prefix);
        ApiClient.getInstance().upload(cosDirPath, path, new UploadListener() {
            @Override
            public void onProgress(String path, long progress, long size) {}

            // A success with an empty url is shown like a failure, with a toast and the retry
            // control. The listener is called before uploading is cleared, so a setImage call made
            // from inside the callback is ignored.
            @Override
            public void onSuccess(String path,
                                        String bucket, String url) {
                Logger2.log("UIDoctorAuthImageItem", path + ", " + url);
                hideProgress();
                imageUrl = url;
                imageExtra = bucket;
                if (TextUtils.isEmpty(imageUrl) && fragment != null) {
                    fragment.toast(fragment.getResString(R.string.str_8));
                }
                if (TextUtils.isEmpty(imageUrl)) {
                    showReupload();
                    hideTipOk();
                } else {
                    hideReupload();
                    showTipOk();
                }
                if (completedListenerRef != null
                        && completedListenerRef.get() != null) {
                    completedListenerRef.get().onUploadCompleted(UIDoctorAuthImageItem.this, imagePath, imageUrl);
                }
                uploading = false;
            }

            // Clears url and extra so that owners reading getImage see no uploaded result, and
            // still reports completion with the empty url. The network toast appears only when the
            // error message is exactly "No Network.".
            @Override
            public void onError(String path, Exception e) {
                Logger2.log("UIDoctorAuthImageItem", path + ", " + e.getMessage());
                hideProgress();
                showReupload();
                hideTipOk();
                imageUrl = "";
                imageExtra = "";
                if (completedListenerRef != null
                        && completedListenerRef.get() != null) {
                    completedListenerRef.get().onUploadCompleted(UIDoctorAuthImageItem.this, imagePath, imageUrl);
                }
                uploading = false;
                if ("No Network.".equals(e.getMessage())) {
                    if (fragment != null) {
                        fragment.toast(fragment.getResString(R.string.error_no_network_tip));
                    }
                }
            }

            // Calls beginUpload again; it only sets the flag, the visibilities and empty strings,
            // so running it twice leaves the same state.
            @Override
            public void onStart(String path) {
                Logger2.log("UIDoctorAuthImageItem", path);
                beginUpload();
            }
        });
    }

    /**
     * Both the image and the add button lead to selection. The owner's select listener goes first,
     * and the built-in selector opens only if that listener returns false or has been collected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
            case R.id.image_add:
                OnSelectImageClickListener listener = selectListenerRef == null ? null : selectListenerRef.get();
                boolean selected = listener == null ? false : listener.onSelectImage(this, v);
                if (!selected) openImageSelector();
                break;
            case R.id.image_reupload:
                uploadImage();
                break;
        }
    }

    /**
     * Wires the three child views to onClick; any child missing from the layout is skipped.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        View image = findViewById(R.id.image);
        if (image != null) image.setOnClickListener(this);

        View add = findViewById(R.id.image_add);
        if (add != null) add.setOnClickListener(this);

        View reupload = findViewById(R.id.image_reupload);
        if (reupload != null) reupload.setOnClickListener(this);
    }

    /**
     * Width comes from the parent and height is derived from it at a fixed ratio, and both are
     * forced exactly. For example, width 330 gives height 330 / 1.5714285 = 210 after truncation.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        width = w;
        height = (int) (w / 1.5714285f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Ignores an empty path. When compression starts the item becomes busy. When it finishes, the
     * result replaces imagePath only if it is non-empty, so an empty result keeps and uploads the
     * original file.
     */
    public void compressAndSet(final String path) {
        if (TextUtils.isEmpty(path)) return;
        compressImage(path, new CompressListener() {
            @Override
            public void onCompressStarted(String path) {
                uploading = true;
                showProgress();
                hideReupload();
            }

            @Override
            public void onCompressFinish(String path) {
                if (!TextUtils.isEmpty(path)) {
                    imagePath = path;
                }
                loadPreview();
                hideProgress();
                hideReupload();
                uploadToServer(imagePath);
            }
        });
    }

    /**
     * A missing file or missing context skips compression and reports finish at once with the
     * original path, without calling onCompressStarted. Otherwise the work runs on
     * BackgroundExecutor, and the finish callback is posted back to the UI thread because it
     * touches views. The output is a JPEG at quality 96 with target size 765 x 1020, named from
     * the uid, the current time and the source extension.
     */
    public void compressImage(final String path, final CompressListener listener) {
        if (new File(path).exists()) {
            final Context context = getContext();
            if (context == null) {
                if (listener != null) listener.onCompressFinish(path);
                return;
            }
            if (listener != null) listener.onCompressStarted(path);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The source file's extension, the text after its last dot, becomes the suffix
                    // of the new file name.
                    String p = path.substring(path.lastIndexOf(".") + 1);
                    int w = 255 * 3;
                    int h = 340 * 3;
                    ImageSize size = new ImageSize(w, h);
                    final String newPath = ApiClient.getInstance().compressImage(context, 96, size,
                            Bitmap.CompressFormat.JPEG, path, SP.getInstance().getImageDir(),
                            String.format(Locale.CHINESE, "compress_da%s%s%s.%s",
                                    SP.getInstance().getUid(), System.currentTimeMillis(),
                                    SP.getInstance().getUid(), p), 10000L);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onCompressFinish(newPath);
                        }
                    });
                }
            });
        } else if (listener != null) {
            listener.onCompressFinish(path);
        }
    }

    /**
     * Drops the previous upload result and tells the owner, then hides the done tip and the add
     * placeholder because a new image is about to show.
     */
    private void reset() {
        imageUrl = "";
        imageExtra = "";
        if (completedListenerRef != null && completedListenerRef.get() != null) {
            completedListenerRef.get().onImageCleared(UIDoctorAuthImageItem.this, imagePath);
        }
        hideTipOk();
        View addView = findViewById(R.id.add);
        if (addView != null) {
            addView.setVisibility(GONE);
        }
    }

    /**
     * Marks the item busy and clears the previous result, so getImage reports no url while an
     * upload is running.
     */
    private void beginUpload() {
        uploading = true;
        showProgress();
        hideReupload();
        hideTipOk();
        imageUrl = "";
        imageExtra = "";
    }
}
