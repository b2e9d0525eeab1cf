/*
 * Wraps whichever activity or fragment may show a permission prompt, or neither. It supplies a
 * context for the checks and sends the prompt through the fragment or the activity API.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dalritec.core.base.BaseApplication;

/**
 * Who asks for a permission: an activity or a fragment that can show the system's prompt, or
 * nobody (only the current state is read).
 */
public class PermissionRequest {
    /**
     * Every prompt uses this one code, whether the fragment or the activity issues it.
     */
    public static final int REQUEST_CODE = 0x5E1;

    public final Activity activity;
    public final Fragment fragment;

    /**
     * Neither field is set, so request never prompts and getContext falls back to the application.
     */
    public PermissionRequest() {
        this((Activity) null);
    }

    public PermissionRequest(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PermissionRequest(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * Tries the activity first, then the fragment's context while it has one, then the application
     * instance, so a context is always returned.
     */
    public Context getContext() {
        if (activity != null) {
            return activity;
        }
        if (fragment != null && fragment.getContext() != null) {
            return fragment.getContext();
        }
        return BaseApplication.getInstance();
    }

    /**
     * Shows the system's prompt for the permissions, where there is someone to show it.
     */
    public void request(String... permissions) {
        // isAdded is checked because requestPermissions needs an attached fragment; a detached
        // fragment makes this call do nothing.
        if (fragment != null && fragment.isAdded()) {
            fragment.requestPermissions(permissions, REQUEST_CODE);
        } else if (activity != null) {
            androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }
}
