package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;

import java.util.Map;

/**
 * Dialog base: the subclass makes its content in createView, which is laid into a frame with the
 * params of createLayoutParams (null fills the frame). It sends requests as their owner, shows
 * the host's waiting dialog, and hands results to the fragment that showed it.
 */
public abstract class BaseDialogFragment extends DialogFragment implements QuestionerCallback {
    public DialogInterface.OnDismissListener dismissListener;

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    public FrameLayout.LayoutParams createLayoutParams() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTheme keeps the subclass's theme; only the title bar is removed.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The frame lets the content be centered with its own params; when createView returns null
        // the frame stays empty.
        FrameLayout frame = new FrameLayout(inflater.getContext());
        View content = createView(inflater, frame);
        if (content != null) {
            FrameLayout.LayoutParams params = createLayoutParams();
            if (params == null) {
                // Default: the frame's full width and the content's own height.
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Gravity is always forced to centre, whatever createLayoutParams set.
            params.gravity = Gravity.CENTER;
            frame.addView(content, params);
        }
        return frame;
    }

    /**
     * Style 0: the window has no background of its own and is centered, so the content's own
     * shape shows.
     */
    public void applyWindowStyle(int style) {
        // Before the dialog or its window exists, nothing happens.
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // super first, so the dialog's own dismissal has run before the listener hears it.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public String getResString(int resId) {
        // Empty string when detached, since getString throws without a context.
        return isAdded() ? getString(resId) : "";
    }

    public String formatString(int resId, Object... args) {
        return isAdded() ? getString(resId, args) : "";
    }

    public final BaseActivity<?> getBaseActivity() {
        FragmentActivity activity = getActivity();
        // null when the host is no BaseActivity; the loading and result methods below then do
        // nothing.
        return activity instanceof BaseActivity ? (BaseActivity<?>) activity : null;
    }

    public void showLoading() {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) activity.showSimpleLoadDialog();
    }

    public void hideLoading() {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) activity.closeSimpleLoadDialog();
    }

    public <T> void request(Class<?> api, String method, Map<String, String> params, ApiCallback<T> callback) {
        // The dialog, not its host, is passed as the request's owner.
        ApiClient.getInstance().request(this, api, method, params, callback);
    }

    /**
     * Hands the result to the fragment that showed this dialog (its onFragmentResult), or, when
     * an activity showed it, to the activity's screens.
     */
    public void postResult(String key, Bundle result) {
        Fragment parent = getParentFragment();
        // A BaseFragment parent takes the result alone; the activity gets it only when there is no
        // such parent.
        if (parent instanceof BaseFragment) {
            ((BaseFragment<?>) parent).onFragmentResult(key, result);
            return;
        }
        BaseActivity<?> activity = getBaseActivity();
        // With neither a BaseFragment parent nor a BaseActivity host, the result is dropped.
        if (activity != null) activity.dispatchEvent(key, result);
    }

    /**
     * Sends an app event to every screen (see BaseActivity.sendLocalBroadcast).
     */
    public void notifyEvent(String event, Bundle args) {
        BaseActivity.sendLocalBroadcast(getActivity(), event, args);
    }

    @Override
    public boolean responseCallbackable() {
        // False once the dialog is detached, or its host is gone or finishing.
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }
}
