/*
 * Fragment that lets the user pick images from the camera or from an album screen, and hands the
 * results to an ImageSelectListener as content Uris. Button taps check a permission and either
 * open the target at once or show a rationale dialog; confirming the dialog re-checks through
 * PermissionUtils. When a check fails, pendingAction records what to open, and onPermissionResult
 * resumes it once the permission is granted. Results arrive in onActivityResult, keyed by request
 * code: album results carry a JSON array of paths converted by deliverSelectedImages, and camera
 * results reuse cameraUri. Every result ends with finish().
 */
package cn.fenvatec.app.main;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ActivityViewModel;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import unnamed.ResourceHelper;

import com.dalritec.core.base.BaseFragment;

public class ImageSelector extends BaseFragment<ActivityViewModel> {

    // 相机拍摄图片文件
    public Uri cameraUri;

    // 相机权限待处理动作
    // 0 未处理
    // 1 判断相机权限
    // 2 判断读写权限
    // 3 打开相机
    // 4 打开相册
    public int pendingAction = 0;

    // 选择的图片 JSON 数据
    public String selectedImagesJson = "[]";
    // 已经选择的 List 图片文件目录
    public ArrayList<String> selectedImages = new ArrayList<>();
    // 是否只允许单选图片
    public boolean selectOnce = false;
    // 允许最多选择的图片数量
    public int selectMaxCount = 1;

    // 当前选择的图片
    public static String cameraPhotoPath;

    /**
     * 开启选择图片
     */
    public ImageSelector() {
    }

    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_selector, container, false);
    }

    /**
     * Checks only CAMERA, through ResourceHelper. The camera button uses the answer to choose
     * between opening the camera and showing the rationale.
     */
    public final boolean hasCameraPermission() {
        return ResourceHelper.checkSelfPermission(getContext(), CAMERA) == PERMISSION_GRANTED;
    }

    public final void ensureStoragePermission() {
        // When the check passes, the album opens now. Otherwise 4 is recorded, so a later
        // WRITE_EXTERNAL_STORAGE grant in onPermissionResult opens it.
        if (PermissionUtils.check(new PermissionRequest(this))) {
            openAlbum();
        } else {
            pendingAction = 4;
        }
    }

    public final void ensureCameraPermission() {
        // The camera opens at once only when both no-argument requests pass. If the check made
        // with this fragment fails, for the camera or for storage, 3 is recorded so that a later
        // CAMERA grant opens the camera.
        if (PermissionUtils.isCameraGranted(new PermissionRequest()) && PermissionUtils.hasPermission(new PermissionRequest())) {
            openCamera();
        } else if (!PermissionUtils.checkCamera(new PermissionRequest(this))) {
            pendingAction = 3;
        } else if (!PermissionUtils.check(new PermissionRequest(this))) {
            pendingAction = 3;
        }
    }

    public final File createImageFile() {
        Activity dbRef = getActivity();
        // The file name is IMG_ plus the local time as yyyyMMdd_HHmmss plus .jpg, inside the app's
        // external Pictures directory. Two captures within the same second therefore get the same
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File storageDir = dbRef.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(storageDir, imageFileName);
    }

    public final void deliverSelectedImages() {
        // A null or empty string is reset to "[]" and nothing is delivered. A string that fails to
        // parse is dropped in the catch below, also without calling the listener.
        if (!TextUtils.isEmpty(selectedImagesJson)) {
            try {
                List<Uri> selectedImageFileUris = new ArrayList<>();
                // Each path keeps its array position, so ["/a.jpg","/b.jpg"] yields two Uris in
                // that order.
                JSONArray array = new JSONArray(selectedImagesJson);
                for (int i = 0; i < array.length(); ++i) {
                    String path = array.getString(i);
                    Uri uri;
                    try {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            uri = Uri.fromFile(new File(path));
                        } else {
                            // FileProvider throws when the file lies outside its configured roots.
                            // The catch then falls back to a file Uri, as it also does when no
                            // activity is attached.
                            uri = FileProvider.getUriForFile(activity, "cn.fenvatec.app.FileProvider", new File(path));
                        }
                    } catch (Exception e) {
                        uri = Uri.fromFile(new File(path));
                    }
                    selectedImageFileUris.add(uri);
                }
                if (listener != null) {
                    listener.onImageSelected(selectedImageFileUris);
                }
            } catch (JSONException ignored) {
            }
        } else {
            selectedImagesJson = "[]";
        }
    }

    public final void deliverCameraImage() {
        List<Uri> selectedImageFileUris = new ArrayList<>();
        // Delivers the single Uri given to the camera in openCamera, which the camera app wrote
        // the photo to.
        selectedImageFileUris.add(cameraUri);
        if (listener != null) {
            listener.onImageSelected(selectedImageFileUris);
        }
    }

    public final void showPermissionRationale(final int action) {
        showConfirmDialog(
                "申请使用权限说明：需要相机权限和存储权限，拍照或者选取照片，上传您的病历，头像、病情照片、影像资料",
                "确定",
                "取消",
                new Runnable() {
                    @Override
                    public void run() {
                        // The action argument decides which check runs on confirm: 1 for the
                        // camera, any other value for storage. Cancelling or dismissing the dialog
                        // does nothing.
                        if (action == 1) {
                            ensureCameraPermission();
                        } else {
                            ensureStoragePermission();
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {

                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                }
        );
    }

    public final void openAlbum() {
        // Passes the current selection limits and the previously selected paths to
        // ClassPhotoActivity. Its result must carry a JSON string of paths under SelectedImages,
        // which onActivityResult reads for request code 0x1A7.
        Intent intent = new Intent(getContext(), ClassPhotoActivity.class);
        intent.putExtra("SelectOnce", selectOnce);
        intent.putExtra("SelectMaxCount", selectMaxCount);
        intent.putStringArrayListExtra("SelectedImages", selectedImages);
        startActivityForResult(intent, 0x1A7);
    }

    @Override
    public void onPermissionResult(String name, boolean excutable) {
        super.onPermissionResult(name, excutable);
        // Acts only on a grant while the fragment is visible, and dispatches on pendingAction: 1
        // and 3 for CAMERA, 2 and 4 for WRITE_EXTERNAL_STORAGE. Any other pairing is ignored.
        if (excutable && isVisible()) {
            if (CAMERA.equals(name)) {
                if (pendingAction == 1) {
                    ensureCameraPermission();
                } else if (pendingAction == 3) {
                    openCamera();
                }
            } else if (WRITE_EXTERNAL_STORAGE.equals(name)) {
                if (pendingAction == 2) {
                    ensureStoragePermission();
                } else if (pendingAction == 4) {
                    openAlbum();
                }
            }
        }
    }

    public final void openCamera() {
        FragmentActivity activity = getActivity();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = createImageFile();
        if (photoFile != null) {
            // The Uri is kept in cameraUri because onActivityResult reads it from there for 0x1A9,
            // not from the result Intent.
            cameraUri = FileProvider.getUriForFile(activity, "cn.fenvatec.app.FileProvider", photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(cameraIntent, 0x1A9);
        }
    }

    @Override
    public void onContentViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // 获取传入参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With arguments present, the maximum defaults to 9. Without arguments, the field
            // keeps its initial value of 1 and selectOnce stays false.
            selectOnce = bundle.getBoolean("SelectOnce", false);
            selectMaxCount = bundle.getInt("SelectMaxCount", 9);
        }

        // 取消选择图片协助
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        view.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera button checks CAMERA alone before opening. A denied check shows the
                // rationale with action 1.
                if (checkCameraPermission(ImageSelector.this)) {
                    openCameraAfterPermission(ImageSelector.this);
                } else {
                    requestPermissionRationale(ImageSelector.this, 1);
                }
            }
        });

        view.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album button checks the storage permission, so the album opens directly
                // only when storage is granted.
                if (ResourceHelper.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED) {
                    openAlbumAfterPermission(ImageSelector.this);
                } else {
                    requestPermissionRationale(ImageSelector.this, 2);
                }
            }
        });
    }

    /**
     * The static helpers below only forward to the instance methods of the given selector.
     */
    public static boolean checkCameraPermission(ImageSelector imageSelector) {
        return imageSelector.hasCameraPermission();
    }

    public static void openCameraAfterPermission(ImageSelector imageSelector) {
        imageSelector.openCamera();
    }

    public static void requestPermissionRationale(ImageSelector imageSelector, int action) {
        imageSelector.showPermissionRationale(action);
    }

    public static void openAlbumAfterPermission(ImageSelector imageSelector) {
        imageSelector.openAlbum();
    }

    public static void confirmCameraRationale(ImageSelector imageSelector) {
        imageSelector.ensureCameraPermission();
    }

    public static void confirmAlbumRationale(ImageSelector imageSelector) {
        imageSelector.ensureStoragePermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 0x1A7 is the album screen started in openAlbum. Its SelectedImages string replaces
        // selectedImagesJson before delivery.
        if (requestCode == 0x1A7) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    selectedImagesJson = bundle.getString("SelectedImages");
                    deliverSelectedImages();
                }
            }
        } else if (requestCode == 0x1A8) {
            if (resultCode == RESULT_OK) {
                JSONArray array;
                try {
                    // The new path is appended to whatever selectedImagesJson already holds,
                    // starting from an empty array if that string does not parse. Starting from
                    // "[]", the result is a one-element array.
                    array = new JSONArray(selectedImagesJson);
                } catch (JSONException ignored) {
                    array = new JSONArray();
                }
                array.put(cameraPhotoPath);
                selectedImagesJson = array.toString();
                deliverSelectedImages();
            }
        } else if (requestCode == 0x1A9) {
            // 0x1A9 is the capture started in openCamera. A cancelled capture, or a null
            // cameraUri, delivers nothing.
            if (resultCode == RESULT_OK && cameraUri != null) {
                deliverCameraImage();
            }
        }

        // Runs after every result, including cancellations and unknown request codes, so the
        // selector closes after a single attempt.
        finish();
    }

    // 图片选择回调
    public interface ImageSelectListener {
        void onImageSelected(List<Uri> images);
    }

    public ImageSelectListener listener;

    /**
     * Must be set before a result arrives, because both deliver methods skip the callback when
     * listener is null.
     */
    public void setOnImageSelectListener(ImageSelectListener selectListener) {
        this.listener = selectListener;
    }
}
