package cn.org.bjca.sdk.core.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

/**
 * 权限请求activity
 */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Extra key under which startForResult stores the permission array. onCreate refuses any
     * intent that lacks it.
     */
    private static final String EXTRA_PERMISSIONS = "me.chunyu.clwang.permission.extra_permission";
    private boolean granted;
    private PermissionHelper helper;

    /**
     * The code of the permission request, and the result code 1 sent back when the user chose
     * "退出" in the help dialog. Every permission granted sends back RESULT_OK, so back (which
     * leaves RESULT_CANCELED) is not taken for it.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final int SETTING_REQUEST_CODE = 1;


    /**
     * Static entry so the dialog's click listener can open the settings page for this activity.
     */
    public static void openAppSettings(PermissionActivity context) {
        context.openSettingsIntent();

    }


    /**
     * Shown after any denial. "退出" returns result 1 and finishes; "设置" opens system settings and
     * leaves this activity open.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionActivity.this);
        builder.setTitle("帮助");
        builder.setMessage("当前应用缺少必要权限\n请点击\"设置\"-\"权限\"打开所需权限");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(SETTING_REQUEST_CODE);
                finish();
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings(PermissionActivity.this);
            }
        });
        builder.show();
    }

    /**
     * 打开设置窗口对应页面.
     */
    private void openSettingsIntent() {
        // Opens the app details page; the data URI must use the "package:" scheme plus this app's
        // package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launching without startForResult leaves no permission extra, so this fails fast instead
        // of running with nothing to request.
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }

        helper = new PermissionHelper(this);

        granted = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result for any other request code counts as a denial and also shows the help dialog.
        if (requestCode == PERMISSION_REQUEST_CODE && allGranted(grantResults)) {
            granted = true;
            finishOk();
        } else {
            granted = false;
            showPermissionDialog();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Asks for the caller's permissions each time the page shows, so again on return from the
        // settings page; the resume right after a denial, under the help dialog, asks nothing.
        if (granted) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), PERMISSION_REQUEST_CODE);
        } else {
            granted = true;
        }
    }

    /**
     * 请求权限.
     *
     * @param activity    请求权限的activity
     * @param requestCode 请求码
     * @param permissions 需要请求的权限
     */
    public static void startForResult(Activity activity, int requestCode, String... permissions) {
        // Starts this activity for a result so the caller receives RESULT_OK (granted), 1 (exit) or
        // RESULT_CANCELED (back) under its own requestCode.
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 通过权限验证.
     */
    private void finishOk() {
        // RESULT_OK tells the caller that all permissions passed.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 判断所有权限是否通过申请.
     *
     * @param grantResults 授权结果
     * @return true表示通过申请, false表示拒绝
     */
    private boolean allGranted(int[] grantResults) {
        // An empty result array is an interrupted request (e.g. the page was recreated while the
        // system asked), not a grant.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }
}
