package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.result.PopupResult;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.core.dialog.BaseDialog;

import com.dalritec.core.base.BaseActivity;

/**
 * A pop-up the server asks for (PopupDialogUtils): the PopupResult.Popup comes in the arguments
 * under "PopupDialog.Popup"; the dialog shows its title and message with an action and a close
 * button. Subclasses say what the action does.
 */
public abstract class PopupDialog extends BaseDialog {
    public PopupResult.Popup popup;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dialog_popup, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the container's colour so that only the layout's own background shows.
        setContainerBackgroundColor(Color.TRANSPARENT);
        Bundle args = getArguments();
        // Missing arguments leave popup null: the title is hidden, the message keeps the layout's
        // text, and the action opens nothing.
        popup = args == null ? null : (PopupResult.Popup) args.getParcelable("PopupDialog.Popup");
        TextView title = view.findViewById(R.id.popup_title);
        if (title != null) {
            String text = popup == null ? null : popup.getTitle();
            title.setText(text);
            // GONE rather than empty, so an untitled popup keeps no blank space.
            title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        TextView msg = view.findViewById(R.id.popup_msg);
        if (msg != null && popup != null) {
            // Content takes precedence over msg. The chosen text is parsed as HTML.
            String text = TextUtils.isEmpty(popup.getContent()) ? popup.getMsg() : popup.getContent();
            msg.setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text));
        }
        TextView action = view.findViewById(R.id.popup_action);
        if (action != null) {
            action.setText(getActionText());
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAction();
                }
            });
        }
        TextView cancel = view.findViewById(R.id.popup_cancel);
        if (cancel != null) {
            cancel.setText(getCancelText());
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelAction();
                }
            });
        }
    }

    /**
     * String resources; subclasses override them to relabel the buttons.
     */
    public int getActionText() {
        return R.string.popup_action_view;
    }

    public int getCancelText() {
        return R.string.popup_action_close;
    }

    /** The action button: by default opens the popup's page, if it has one, and closes. */
    public void onAction() {
        openPopupUrl();
        // State-loss-tolerant, so a click that comes after the state was saved does not throw.
        dismissAllowingStateLoss();
    }

    public void onCancelAction() {
        dismissAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    public final void openPopupUrl() {
        FragmentActivity activity = getActivity();
        if (popup != null && !TextUtils.isEmpty(popup.getUrl()) && activity instanceof BaseActivity) {
            SimpleWebFragment.launchWebPage((BaseActivity<ActivityViewModel>) activity, popup.getUrl());
        }
    }
}
