/*
 * Collects a six-digit PIN on a popup keypad and reports to the caller's Handler: 8101 with the
 * PIN as obj, 8102 on cancel or early dismissal, and 8109 with a NetBean after a PIN reset
 * request. Digits go into pinBuffer, refreshDots mirrors its length in six dot views, and reaching
 * six digits schedules sendResult after 300 ms. The submitted flag marks that a result message has
 * gone out, so the overridden dismiss adds no 8102. The popup is shown through showDelayed, and
 * the context must be an Activity.
 */
package cn.org.bjca.sdk.core.v3.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.utils.network.NetHeaderManager;
import cn.org.bjca.sdk.core.v3.manage.CertChecker;

import com.google.gson.Gson;

public final class PinPopup extends PopupWindow {

    /**
     * Holds the digits entered so far; appendDigit keeps it no longer than maxLength.
     */
    private StringBuffer pinBuffer = new StringBuffer();
    /**
     * Number of digits and of dot views, ywx_id_keyboard_0 up to ywx_id_keyboard_5, that the
     * layout must provide.
     */
    private int maxLength = 6;
    private Context context;
    private Handler handler;
    private View rootView;
    /**
     * True once a result or cancel message has gone out, which stops dismiss from adding 8102.
     */
    private boolean submitted = false;

    public PinPopup(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(ResUtil.getLayoutId(context, "mo_ywx_module_activity_pin"), null);
        setFocusable(true);
        setContentView(rootView);
        // set dialog width
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // set dialog height
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        //设置点击事件监听
        bindListeners();
    }

    private void refreshDots() {
        int pinSize = pinBuffer.length();
        for (int i = 0; i < pinSize; i++) {
            findViewById(getDotId(i)).setVisibility(View.VISIBLE);
        }
        // Hides the dots from the current length upward; with 2 digits the first loop shows dots 0
        // and 1 and this loop hides 5, 4, 3 and 2.
        for (int i = maxLength; i > pinSize; i--) {
            findViewById(getDotId(i - 1)).setVisibility(View.INVISIBLE);
        }
    }

    private void bindListeners() {

        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onKeyClicked(view);
            }
        };

        // Keys ywx_id_pin_0 to ywx_id_pin_9 and the delete key share one listener, and
        // onKeyClicked tells them apart.
        for (int i = 0; i <= 9; i++) {
            findViewById(getIdByName("ywx_id_pin_" + i)).setOnClickListener(keyListener);
        }
        findViewById(getIdByName("ywx_id_pin_delete")).setOnClickListener(keyListener);
        findViewById(getIdByName("ywx_id_pin_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked(view);
            }
        });
        // The forget-PIN key works only when CertChecker reports a certificate; otherwise it is
        // removed from the layout.
        if (CertChecker.hasCert(context)) {
            findViewById(getIdByName("ywx_id_pin_forget")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onForgetPinClicked(view);
                }
            });
        } else {
            findViewById(getIdByName("ywx_id_pin_forget")).setVisibility(View.GONE);
        }
        setFocusable(true);
    }

    private void onForgetPinClicked(View view) {
        requestPinReset();
    }

    private void onCancelClicked(View view) {
        cancelInput();
    }

    private void onKeyClicked(View view) {
        // Delete is checked first because it shares the key listener and would otherwise have its
        // text read as a digit.
        if (view.getId() == getIdByName("ywx_id_pin_delete")) {
            deleteDigit();
            return;
        }
        if (view instanceof TextView) {
            // The digit is taken from the key's label text.
            appendDigit(((TextView) view).getText().toString());
        }
    }

    private void deleteDigit() {
        int pinSize = pinBuffer.length();
        if (pinSize > 0) {
            pinBuffer.delete(pinSize - 1, pinSize);
        }
        refreshDots();
    }

    private void cancelInput() {
        submitted = true;
        handler.sendEmptyMessage(8102);
        dismiss();
    }

    private void appendDigit(String str) {
        // Taps after the sixth digit, including during the 300 ms delay, are ignored.
        if (pinBuffer.length() >= maxLength) {
            return;
        }
        pinBuffer.append(str);
        refreshDots();
        if (pinBuffer.length() == maxLength) {
            // The PIN is copied now, so a delete during the delay does not change what is sent.
            final String pin = pinBuffer.toString();
            new Handler().postDelayed(() -> sendResult(pin), 300);
        }
    }

    private void requestPinReset() {
        // Set before the request, so the dismiss after the response sends no 8102.
        submitted = true;
        CertChecker.signTeamWithCert(context, NetHeaderManager.getStance().getClientId(), null, new YWXListener() {
            @Override
            public void callback(String response) {
                NetBean bean = new Gson().fromJson(response, NetBean.class);
                // On a passing check the bean's message and status are replaced before it is
                // forwarded; in either case it goes out as 8109.
                if (bean.check()) {
                    bean.setMessage(ErrorHint.PIN_RESET_SUCCESS);
                    bean.setStatus("1013");
                }
                Message message = getHandler(PinPopup.this).obtainMessage();
                message.obj = bean;
                message.what = 8109;
                getHandler(PinPopup.this).sendMessage(message);
                dismiss();
            }
        });
    }

    /**
     * Static accessor that lets the anonymous listener reach this popup's handler.
     */
    private static Handler getHandler(PinPopup popup) {
        return popup.handler;
    }

    private void sendResult(String pin) {
        // Dismiss comes first; marked as submitted so dismiss() sends no 8102 before 8101.
        submitted = true;
        dismiss();
        Message message = handler.obtainMessage();
        message.what = 8101;
        message.obj = pin;
        handler.sendMessage(message);
    }

    @Override
    public void dismiss() {
        // Only an unfinished entry counts as a cancel: dismissing with three digits sends 8102,
        // while with six digits it does not.
        if (!submitted && pinBuffer.length() < maxLength) {
            handler.sendEmptyMessage(8102);
        }
        super.dismiss();
    }

    public PinPopup showDelayed() {
        Window window = ((Activity) context).getWindow();
        View parent = window.getDecorView();
        // Showing is deferred by 100 ms, and showIfActive skips it if the activity is finishing or
        // destroyed by then.
        new Handler().postDelayed(() -> showIfActive(parent), 100);
        return this;
    }

    private void showIfActive(View parent) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (((Activity) context).isDestroyed()) {
            return;
        }
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private int getDotId(int i) {
        // Dot views are named by index; for example, index 2 gives ywx_id_keyboard_2.
        return getIdByName(String.format("ywx_id_keyboard_%d", i));
    }

    private int getIdByName(String idStr) {
        return ResUtil.getId(context, idStr);
    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
