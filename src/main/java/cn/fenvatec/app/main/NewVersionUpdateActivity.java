/*
 * Hosts a version-update prompt in an activity whose own root view is hidden, so only a
 * VersionUpdateDialog is seen. onCreate and onNewIntent both read the version name, description,
 * download URL and force flag from the intent extras and call showUpdateDialog. showUpdateDialog
 * replaces any dialog already shown, passes the same four values to the new dialog as arguments
 * and wires its callbacks. The update action starts an ApiClient download and feeds its progress
 * back into the dialog, while the cancel action finishes the activity. The static finish callback
 * is shared state set before launch and run whenever the dialog is dismissed.
 */
package cn.fenvatec.app.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.fenvatec.app.base.SP;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityViewModel;
import unnamed.DownloadProgressListener;
import unnamed.VersionUpdateDialog;

public final class NewVersionUpdateActivity extends BaseActivity<ActivityViewModel> {
    /**
     * Static, so it is shared by every instance; it is set through setFinishCallback before the
     * activity starts, and a null value means dismissal runs nothing.
     */
    public static Runnable sRemainder;

    public String mVersionName;
    public CharSequence mVersionDesc;
    public String mUrl;
    /**
     * Defaults to false when the intent carries no FroceUpdate extra.
     */
    public boolean mFroceUpdate;

    public VersionUpdateDialog mUpdateDialog;

    public static Runnable getFinishCallback() {
        return sRemainder;
    }

    /**
     * These static accessors let the anonymous callbacks below reach the fields of the current
     * instance.
     */
    public static String getVersionName(NewVersionUpdateActivity activity) {
        return activity.mVersionName;
    }

    public static String getUrl(NewVersionUpdateActivity activity) {
        return activity.mUrl;
    }

    public static VersionUpdateDialog getUpdateDialog(NewVersionUpdateActivity activity) {
        return activity.mUpdateDialog;
    }

    public static void setFinishCallback(Runnable callback) {
        sRemainder = callback;
    }

    public final void showUpdateDialog() {
        // Dismissing the earlier dialog keeps a second intent from stacking two update dialogs;
        // allowing state loss lets the dismiss go through even after the activity state was saved.
        if (mUpdateDialog != null) {
            mUpdateDialog.dismissAllowingStateLoss();
            mUpdateDialog = null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("VersionName", mVersionName);
        bundle.putCharSequence("VersionDesc", mVersionDesc);
        bundle.putString("Url", mUrl);
        bundle.putBoolean("FroceUpdate", mFroceUpdate);
        mUpdateDialog = new VersionUpdateDialog();
        mUpdateDialog.setArguments(bundle);
        // The callback is read when the dismissal happens, not when the dialog is built, so a
        // callback set later is the one that runs.
        mUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getFinishCallback() != null) {
                    getFinishCallback().run();
                }
            }
        });
        // The file name joins the version name and the user file tag; for example, version 2.1
        // with tag u7 gives fenvatec_2.1_u7.apk. The returned download id goes to the dialog so it
        // can follow that download.
        mUpdateDialog.setOnUpdateClick(new Runnable() {
            @Override
            public void run() {
                // 开始下载
                final long downloadId = ApiClient.getInstance().download(
                        "fenvatec_" + getVersionName(NewVersionUpdateActivity.this)
                                + "_" + SP.getInstance().getUserFileTag() + ".apk"
                        , getUrl(NewVersionUpdateActivity.this)
                        , new DownloadProgressListener() {
                            @Override
                            public void onProgress(long percent) {
                                // The dialog is looked up again on each progress report, so
                                // updates reach whichever dialog is current.
                                getUpdateDialog(NewVersionUpdateActivity.this).setProgress(percent);
                            }
                        });
                getUpdateDialog(NewVersionUpdateActivity.this).startDownload(downloadId);
                analysisEvent("500001");
            }
        });
        // Cancel closes the whole host activity, then records an analytics event.
        mUpdateDialog.setOnCancelClick(new Runnable() {
            @Override
            public void run() {
                finish();
                analysisEvent("500002");
            }
        });
        mUpdateDialog.show(getSupportFragmentManager(), "NewVersionDialog");
    }

    @Override
    public void finish() {
        super.finish();
        // Turning off the transition means the hidden host closes without an animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(0);
        // Hiding the root container leaves the dialog as the only visible content.
        final View rootView = getRootContainer();
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        mVersionName = intent.getStringExtra("VersionName");
        mVersionDesc = intent.getCharSequenceExtra("VersionDesc");
        mUrl = intent.getStringExtra("Url");
        mFroceUpdate = intent.getBooleanExtra("FroceUpdate", false);
        showUpdateDialog();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not call setIntent, so getIntent still returns the first intent; the
        // fields are refreshed here instead.
        mVersionName = intent.getStringExtra("VersionName");
        mVersionDesc = intent.getCharSequenceExtra("VersionDesc");
        mUrl = intent.getStringExtra("Url");
        mFroceUpdate = intent.getBooleanExtra("FroceUpdate", false);
        showUpdateDialog();
    }
}
