/*
 * Dialog that inflates its layout, caps the height of the text area, and wires up the close, demo
 * and confirm buttons. The title is filled from the stored user status name. The label shows
 * either a formatted default text or a caller-supplied "Message" argument, and both are parsed as
 * HTML. The confirm button dismisses the dialog first and then runs the Runnable passed to
 * setDismissAction, if one was set.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.UserInfoResult;

import com.dalritec.core.ui.UIMaximumHeightView;

/**
 * 查看个人头像 Dialog
 */
public class CheckUserLitpicDialog extends BaseDialogFragment {

    @Override
    public View createView (final LayoutInflater inflater,
            final ViewGroup container) {
        return inflater.inflate(R.layout.dialog_check_user_litpic,
                container,
                false);
    }

    @Override
    public void onViewCreated (final View view,
            final Bundle savedInstanceState) {
        super.onViewCreated(view,
                savedInstanceState);
        final UIMaximumHeightView textContainer = view.findViewById(R.id.text_container);
        if (textContainer != null) {
            // One specific device model gets a smaller cap of 130 dp (50 + 80), while every other
            // device gets 200 dp.
            if ("samsung".equals(Build.MANUFACTURER) && "SM-G9250".equals(Build.MODEL)) {
                textContainer.setMaxHeight(
                        ScreenUtils.dp2px(view.getContext(),
                                50f + 80f));
            }
            else {
                textContainer.setMaxHeight(
                        ScreenUtils.dp2px(view.getContext(),
                                200f));
            }
        }
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (final View v) {
                dismiss();
            }
        });
        // 点击查看 Demo
        final View demoView = view.findViewById(R.id.demo);
        if (demoView != null) {
            demoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (final View v) {
                    final DemoDialog dialog = new DemoDialog();
                    // The demo dialog is shown through this fragment's child fragment manager
                    // under a fixed tag.
                    dialog.show(getChildFragmentManager(),
                            "UserLitpicDemoDialog");
                }
            });
        }
        // 确认按钮
        final View actionView = view.findViewById(R.id.action);
        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (final View v) {
                    dismiss();
                    // Without a prior setDismissAction call the field stays null, and the confirm
                    // button then only dismisses.
                    if (getDismissAction(CheckUserLitpicDialog.this) != null) {
                        getDismissAction(CheckUserLitpicDialog.this).run();
                    }
                }
            });
        }
        // 配置标题
        final UserInfoResult.UserStatusInfo info = SP.getInstance().getUserStatusInfo();
        // Missing status info yields an empty name, so the title format receives an empty string
        // rather than null.
        final String name = info == null ? "" : info.getName();
        final TextView titleView = view.findViewById(androidx.core.R.id.title);
        if (titleView != null) {
            titleView.setText(Html.fromHtml(formatString(R.string.video_record_str_3,
                    name)));
        }
        // 配置说明
        final TextView labelView = view.findViewById(R.id.label);
        if (labelView != null) {
            String msg = null;
            final Bundle arguments = getArguments();
            if (arguments != null) {
                // A missing bundle leaves msg null, and a missing key gives "". The isEmpty check
                // below treats both the same way.
                msg = arguments.getString("Message",
                        "");
            }
            if (TextUtils.isEmpty(msg)) {
                // The padding string is parsed by Html.fromHtml, so the &nbsp sequences become
                // visible spaces.
                final String label = " &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp ";
                labelView.setText(Html.fromHtml(formatString(R.string.video_record_str_3_,
                        label)));
            }
            else {
                final String label = " &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp ";
                // The message is appended after the spacing string without formatString, so any
                // HTML markup inside it is also interpreted.
                labelView.setText(Html.fromHtml(label + msg));
            }
        }
    }

    // 点击 “确认” 要执行的操作
    public Runnable dismissAction;

    public void setDismissAction (final Runnable action) {
        dismissAction = action;
    }

    /**
     * Static accessor that reads the field of the given dialog; the confirm handler calls it at
     * click time to fetch the current action.
     */
    public static Runnable getDismissAction (final CheckUserLitpicDialog dialog) {
        return dialog.dismissAction;
    }
}
