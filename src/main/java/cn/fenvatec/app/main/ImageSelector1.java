/*
 * Fragment that lets the user take a photo or pick one from the system gallery, and reports the
 * result to an ImageSelectCallback as a list of Uris. The camera and album buttons call
 * ensureCameraPermission and ensureStoragePermission directly. These either launch the target or
 * record it in pendingAction, which onPermissionResult resumes after a grant. A gallery result is
 * turned from a media Uri into a file path and then into a FileProvider Uri. A camera result
 * appends the static cameraPath to selectedImagesJson and goes through deliverSelectedImages.
 * finish() closes the fragment after any result.
 */
package cn.fenvatec.app.main;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import cn.fenvatec.app.base.SP;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ActivityViewModel;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;

import com.dalritec.core.base.BaseFragment;

/**
 * 图片选择
 */
public class ImageSelector1 extends BaseFragment<ActivityViewModel> {
    // 待处理的动作
    public int pendingAction = 0;

    // 选择的图片 JSON 数据
    public String selectedImagesJson = "[]";
    // 当前选择的图片
    public static String cameraPath;

    /**
     * 开启选择图片
     */
    public ImageSelector1() {
        new ArrayList<>();
    }

    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_selector, container, false);
    }

    public final void ensureStoragePermission() {

       // When PermissionUtils reports the permission for this fragment, the album opens now.
       // Otherwise 4 is recorded, so a later WRITE_EXTERNAL_STORAGE grant opens it.
       if (PermissionUtils.hasPermission(new PermissionRequest(this))) {
                openAlbum();
            }else{
                pendingAction = 4;
            }
    }

    public final void ensureCameraPermission() {
        // The camera opens at once only when both no-argument checks pass. If either check made
        // with this fragment fails, 3 is recorded so that a later CAMERA grant opens the camera.
        if (PermissionUtils.isCameraGranted(new PermissionRequest()) && PermissionUtils.hasPermission(new PermissionRequest())) {
            openCamera();
        } else if (!PermissionUtils.isCameraGranted(new PermissionRequest(this))) {
            pendingAction = 3;
        } else if (!PermissionUtils.hasPermission(new PermissionRequest(this))) {
            pendingAction = 3;
        }
    }

    /**
     * 回调给App的是Uri , Uri封装为List
     */
    public interface ImageSelectCallback { void onImagesSelected(List<Uri> images); }
    public ImageSelectCallback listener;


    //根据Uri返回文件绝对路径
    public String getRealPathFromUri(Uri uri) {
        // Reads the MediaStore DATA column of the first row. An empty cursor leaves the result
        // null; onActivityResult then falls back to the picker's Uri, because new File(null)
        // throws inside its try.
        String[] proj = new String[] {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);

        String realPath = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            realPath = cursor.getString(column_index);
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
        return realPath;
    }

    public final void deliverSelectedImages() {
        // A null or empty string resets selectedImagesJson to "[]" without delivering anything. A
        // string that fails to parse is dropped without calling the listener.
        if (!TextUtils.isEmpty(selectedImagesJson)) {
            try {
                List<Uri> selectedImageFileUris = new ArrayList<>();
                JSONArray array = new JSONArray(selectedImagesJson);
                for (int i = 0; i < array.length(); ++i) {
                    String path = array.getString(i);
                    Uri uri;
                    try {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            uri = Uri.fromFile(new File(path));
                        } else {
                            // Falls back to a file Uri when no activity is attached, or when
                            // FileProvider rejects a path outside its configured roots.
                            uri = FileProvider.getUriForFile(activity, "cn.fenvatec.app.FileProvider", new File(path));
                        }
                    } catch (Exception e) {
                        uri = Uri.fromFile(new File(path));
                    }
                    selectedImageFileUris.add(uri);
                }
                if (listener != null) {
                    listener.onImagesSelected(selectedImageFileUris);
                }
            } catch (JSONException ignored) {
            }
        } else {
            selectedImagesJson = "[]";
        }
    }

    public final void openAlbum() {


        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 0x1A7);

    }

    @Override
    public void onPermissionResult(String name, boolean excutable) {
        super.onPermissionResult(name, excutable);
        // Resumes the recorded action only on a grant while the fragment is visible: 1 and 3 for
        // CAMERA, 2 and 4 for WRITE_EXTERNAL_STORAGE.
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
        // The millisecond timestamp gives each capture its own name. The path is static so the
        // 0x1A8 result can read it back, which also means every instance shares it.
        cameraPath = SP.getInstance().getImageDir()
                + "/fenvatec_camera_"
                + System.currentTimeMillis()
                + ".jpg";
        File photoFile = new File(cameraPath);
        // Any file already at this path is removed first, so the camera writes into a fresh file.
        if (photoFile.exists()) photoFile.delete();
        Uri uri;
        try {
            FragmentActivity dbRef = getActivity();
            if (dbRef == null) {
                uri = Uri.fromFile(photoFile);
            } else {
                uri = FileProvider.getUriForFile(dbRef, "cn.fenvatec.app.FileProvider", photoFile);
            }
        } catch (Exception e) {
            uri = Uri.fromFile(photoFile);
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Adds a read grant on the EXTRA_OUTPUT Uri for the launched camera app. The capture
        // returns under request code 0x1A8.
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(cameraIntent, 0x1A8);
    }

    @Override
    public void onContentViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // 获取传入参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getBoolean("SelectOnce", false);
            bundle.getInt("SelectMaxCount", 9);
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
                // Both buttons skip any rationale and go straight to the permission checks.
                ensureCameraPermission();
            }
        });

        view.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensureStoragePermission();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0x1A7) {
            if (resultCode == RESULT_OK && data != null) {
                //相册返回后得到绝对路径
                String localPath = getRealPathFromUri(data.getData());
                // A null path from getRealPathFromUri, or a file outside the provider's roots,
                // falls back to the Uri returned by the picker.
                Uri uri;
                try {
                    uri = FileProvider.getUriForFile(getActivity(), "cn.fenvatec.app.FileProvider", new File(localPath));
                } catch (Exception e) {
                    uri = data.getData();
                }
               List <Uri>selectedImageFileUris = new ArrayList<>();
               selectedImageFileUris.add(uri);
               // The listener receives a one-element list.
               if (listener != null) { listener.onImagesSelected(selectedImageFileUris);
                }
            }
        } else if (requestCode == 0x1A8) {
            if (resultCode == RESULT_OK) {
                JSONArray array;
                try {
                    // Because finish() follows every result, selectedImagesJson here normally
                    // still holds its initial "[]", so the capture is delivered as a one-element
                    // list. An unparsable string is replaced by an empty array.
                    array = new JSONArray(selectedImagesJson);
                } catch (JSONException ignored) {
                    array = new JSONArray();
                }
                array.put(cameraPath);
                selectedImagesJson = array.toString();
                deliverSelectedImages();
            }
        }
        // Runs for every request code and result, including cancellation, so the selector closes
        // after one attempt.
        finish();
    }

    /**
     * Without a listener, results are still computed but not delivered.
     */
    public void setOnImageSelectListener(ImageSelectCallback selectListener) {
        this.listener = selectListener;
    }
}
