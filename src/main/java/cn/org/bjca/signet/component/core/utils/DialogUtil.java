/*
 * Builds and manages the modal pop-ups shown over an Android Activity: a busy spinner, a tip or
 * confirm window, privacy agreement windows, a custom PIN keyboard, and the set-up of fingerprint
 * dialogs. Open windows are kept in static fields so the close methods can dismiss them from
 * anywhere, and the methods that show windows cast the Context to Activity. Results go back to the
 * caller through a Handler via AndroidUtil.sendMessage: code 2119 carries a PIN, and code 2115 is
 * sent when a tip or keyboard window is dismissed while the shared inputFinish flag is still
 * false. Every PopupWindow is placed through initPopupWindow, whose outside-touch handler also
 * closes the keyboard and finishes the Activity.
 */
package cn.org.bjca.signet.component.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.factory.SignetResultFactory;
import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.keyboard.KeyBoardConsts;
import cn.org.bjca.signet.component.core.view.FingerCheckDialog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static-only helper; all state lives in the static fields below, so only one keyboard, spinner,
 * tip window and select window can be tracked at a time.
 */
public class DialogUtil implements CoreConstsInterface.ParamConst {
    /**
     * Keyboard window currently on screen; each showSafeKeyBoard call replaces it, and
     * closeKeyBoard dismisses it and sets it back to null.
     */
    public static PopupWindow keyBoardWindow;
    /**
     * Single spinner instance; it is non-null only between showProcessDialog and
     * closeProcessDialog, which is how repeated show calls are ignored.
     */
    public static ProgressDialog progressDialog;
    /**
     * Shared flag read by the dismiss listeners: a confirm action sets it to true first, so the
     * dismiss that follows does not also send 2115. The show methods reset it to false.
     */
    public static boolean inputFinish = false;
    /**
     * Cached windows that are created lazily by getSelectWindow and getTipWindow and cleared by
     * the matching close method.
     */
    private static PopupWindow selectWindow, tipWindow;

    /**
     * Adds the outside-touch handler and shows the window on the Activity's decor view. With
     * ifNeedYOffsetFlag it uses bottom gravity (used by the keyboard); otherwise it centres the
     * window. The view's window position and height give the y offset.
     */
    private static void initPopupWindow(final PopupWindow popupWindow, final View view, final Context context, boolean ifNeedYOffsetFlag) {
        //popupwindow点击空白处消失
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch tears down the whole flow: the window, any open keyboard and
                // the host Activity.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    closeKeyBoard();
                    ((Activity) context).finish();
                    return true;
                }

                return false;
            }
        });
        // Applies the interceptor and flags set by the caller before the window is shown below.
        popupWindow.update();

        //如果是底部对齐 12位密码框  指纹弹框之类_>：
        int[] localInt = new int[2];
        // localInt[1] receives the view's top y within its window, and is used as part of the
        // offset.
        view.getLocationInWindow(localInt);
        if (ifNeedYOffsetFlag) {
            // From Android N on, the bottom-aligned window is lifted by the view's top plus its
            // height. For example, top 100 and height 50 give an offset of 150 px from the bottom
            // edge. Older versions pin it to the bottom with no offset.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, localInt[1] + view.getHeight());
            } else {
                popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        } else {
            // With CENTER gravity the same offset shifts the window down from the centre.
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, localInt[1] + view.getHeight());
        }
    }

    /**
     * Sets the alpha of the whole Activity window. The dismiss listeners call it with 1.0F to make
     * the Activity fully opaque again.
     */
    private static void setBackgroundAlpha(Context context, float bgAlpha) {
        Activity localActivity = (Activity) context;
        WindowManager.LayoutParams params = localActivity.getWindow().getAttributes();
        params.alpha = bgAlpha;
        localActivity.getWindow().setAttributes(params);
    }

    /**
     * Wires the ten digit keys, found by consecutive view ids starting at a fixed base, so they
     * write into the shared buffer and the display field. Returns them in id order.
     */
    private static Button[] initSafeNumberButton(View view, final EditText edtInput, final StringBuffer stringBuffer) {
        final Button numbtn[] = new Button[10];

        for (int i = 0; i < 10; i++) {
            numbtn[i] = (Button) view.findViewById(805371905 + i);
            final Button button = numbtn[i];
            // Each key gets its own drawable, so changing one key's pressed colour does not
            // repaint the others.
            final GradientDrawable numbtnDrawable = new GradientDrawable();
            button.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            numbtnDrawable.setColor(KeyBoardConsts.btndownColor);
                            numbtnDrawable.setCornerRadius(15);
                            numbtnDrawable.setStroke(1, Color.parseColor("#D2D2D2"));
                            button.setBackground(numbtnDrawable);
                            break;
                        }
                        // Only ACTION_UP enters a character. ACTION_DOWN only shows the pressed
                        // colour, and other actions are ignored.
                        case MotionEvent.ACTION_UP: {
                            numbtnDrawable.setColor(Color.WHITE);
                            numbtnDrawable.setCornerRadius(15);
                            numbtnDrawable.setStroke(1, Color.parseColor("#D2D2D2"));
                            button.setBackground(numbtnDrawable);
                            edtInput.setTextSize(15);
                            // Caps the PIN at 12 characters. The key still returns to white, but
                            // nothing is appended.
                            if (stringBuffer.length() >= 12) {
                                return true;
                            }
                            // The character comes from fullBoardNumMap keyed by the button's view
                            // id, not from the button's label. Both the buffer and the display
                            // therefore depend on that map.
                            char rnd = KeyBoardConsts.fullBoardNumMap.get(v.getId()).charValue();
                            stringBuffer.append(rnd);

                            // In plain-text mode the display is replaced by the whole buffer. In
                            // masked mode one bullet is appended, so the display length keeps pace
                            // with the buffer length.
                            if (KeyBoardConsts.isShowPassword) {
                                edtInput.setText(stringBuffer);
                            } else {
                                edtInput.setText(edtInput.getText() + "●");
                            }
                            break;
                        }
                    }
                    // Consuming every event keeps the button's normal click handling out of the
                    // way, so entry happens only through this listener.
                    return true;
                }
            });
        }
        return numbtn;
    }

    /**
     * Greys out the confirm button (id 805306373, the same id showSafeKeyBoard wires as the
     * full-keyboard confirm) and stops it taking clicks.
     */
    private static void disableConfirmButton(View view) {
        Button confirmButton = (Button) view.findViewById(805306373);
        GradientDrawable buttonDrawable = LayoutUtil.getBaseGradientDrawable();
        buttonDrawable.setColor(Color.parseColor("#E3E7E9"));
        confirmButton.setTextColor(Color.parseColor("#A1A1A1"));
        confirmButton.setBackground(buttonDrawable);
        confirmButton.setClickable(false);
    }

    /**
     * Counterpart of disableConfirmButton: blue text on a lighter grey, and clickable again.
     */
    private static void evokeConfirmButton(View view) {
        Button confirmButton = (Button) view.findViewById(805306373);
        GradientDrawable buttonDrawable = LayoutUtil.getBaseGradientDrawable();
        buttonDrawable.setColor(Color.parseColor("#D1D6D7"));
        confirmButton.setTextColor(Color.parseColor("#5D9ADF"));
        confirmButton.setBackground(buttonDrawable);
        confirmButton.setClickable(true);
    }

    /**
     * Relabels the 26 letter keys in upper or lower case, taking each base letter from
     * characterMap by view id. It expects an array of at least 26 buttons, as built by
     * initSafeCharacterButton.
     */
    private static void shiftButton(Button[] charbtn, boolean isUpper) {
        // One drawable is shared by all 26 keys, so this resets every key to plain white in one
        // pass.
        GradientDrawable chardrawable = LayoutUtil.getBaseGradientDrawable();
        chardrawable.setColor(Color.WHITE);

        for (int i = 0; i < 26; i++) {
            charbtn[i].setBackground(chardrawable);
            if (isUpper) {
                charbtn[i].setText(String.valueOf(Character.toUpperCase(KeyBoardConsts.characterMap.get(charbtn[i].getId()).charValue())));
            } else {
                charbtn[i].setText(String.valueOf(KeyBoardConsts.characterMap.get(charbtn[i].getId()).charValue()));
            }
        }
    }

    /**
     * Same pattern as initSafeNumberButton for the 26 letter keys, with ids counted up from their
     * own base. The case of each entered letter follows KeyBoardConsts.isUpper at the moment the
     * key is released.
     */
    private static Button[] initSafeCharacterButton(View view, final EditText edtInput, final StringBuffer stringBuffer) {
        final Button charbtn[] = new Button[26];
        for (int i = 0; i < 26; i++) {
            final GradientDrawable charbtnDrawable = new GradientDrawable();
            charbtn[i] = (Button) view.findViewById(805437440 + i);
            final Button button = charbtn[i];
            // Turns off the button's default all-caps styling, so lowercase labels set by
            // shiftButton appear as lowercase.
            button.setAllCaps(false);

            button.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            charbtnDrawable.setColor(KeyBoardConsts.btndownColor);
                            charbtnDrawable.setCornerRadius(15);
                            charbtnDrawable.setStroke(1, Color.parseColor("#D2D2D2"));
                            button.setBackground(charbtnDrawable);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            charbtnDrawable.setColor(Color.WHITE);
                            charbtnDrawable.setCornerRadius(15);
                            charbtnDrawable.setStroke(1, Color.parseColor("#D2D2D2"));
                            button.setBackground(charbtnDrawable);

                            edtInput.setTextSize(15);
                            // The two branches exclude each other through isUpper, and each checks
                            // the 12-character cap itself, so one release appends at most one
                            // character.
                            if (KeyBoardConsts.isUpper && stringBuffer.length() < 12) {
                                char rnd = Character.toUpperCase(KeyBoardConsts.characterMap.get(v.getId()).charValue());
                                stringBuffer.append(rnd);

                                if (KeyBoardConsts.isShowPassword) {
                                    edtInput.setText(stringBuffer);
                                } else {
                                    edtInput.setText(edtInput.getText() + "●");
                                }
                            }

                            // Lowercase path: the map value is used as stored, without case
                            // conversion.
                            if (!KeyBoardConsts.isUpper && stringBuffer.length() < 12) {
                                char rnd = KeyBoardConsts.characterMap.get(v.getId()).charValue();
                                stringBuffer.append(rnd);

                                if (KeyBoardConsts.isShowPassword) {
                                    edtInput.setText(stringBuffer);
                                } else {
                                    edtInput.setText(edtInput.getText() + "●");
                                }
                            }
                            break;
                        }
                    }
                    return true;
                }
            });
        }
        return charbtn;
    }

    /**
     * Shows a non-cancelable spinner unless the current request's REQ_CODE is 1079 or the Activity
     * is finishing. A missing REQ_CODE becomes the string "null", and Integer.parseInt throws
     * NumberFormatException on it.
     */
    public static void showProcessDialog(Context context) {
        if (SignetResultFactory.resultMap != null) {
            int code = Integer.parseInt(String.valueOf(SignetResultFactory.resultMap.get("REQ_CODE")));
            if (code == 1079) {

                return;
            }
        }

        // Showing a dialog on a finishing Activity would attach it to a window that is going away,
        // so the call stops here.
        if (((Activity) context).isFinishing()) {

            return;
        }

        // While a spinner exists, further calls do nothing. closeProcessDialog must run before a
        // new one can appear.
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("请稍候...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Returns the cached tip window if there is one, together with its earlier content view; the
     * view argument is used only when a new window is built. The window is focusable and wraps its
     * content.
     */
    private static PopupWindow getTipWindow(View view) {
        if (tipWindow == null) {

            tipWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        return tipWindow;
    }

    /**
     * Dismissing fires the tip window's dismiss listener. Clearing the field makes the next
     * getTipWindow build a fresh window.
     */
    public static void closeTipWindow() {
        if (tipWindow != null) {

            tipWindow.dismiss();
            tipWindow = null;
        }
    }

    /**
     * Same caching rule as getTipWindow, but the window fills the parent in both directions.
     */
    private static PopupWindow getSelectWindow(View view) {
        if (selectWindow == null) {

            selectWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }

        return selectWindow;
    }

    /**
     * Any exception from dismiss is swallowed, so callers can call this at any time, including
     * when no spinner is showing.
     */
    public static void closeProcessDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {

                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
        } finally {
            // Clearing the field in finally lets showProcessDialog create a new spinner even if
            // dismiss threw.
            progressDialog = null;
        }
    }

    /**
     * Dismissing runs the keyboard's dismiss listener, so 2115 is sent unless a PIN was confirmed
     * first.
     */
    public static void closeKeyBoard() {
        if (keyBoardWindow != null) {

            keyBoardWindow.dismiss();
            keyBoardWindow = null;
        }
    }

    /**
     * Callers use this to close windows opened by the privacy methods, which do not close
     * themselves.
     */
    public static void closeSelectWindow() {
        if (selectWindow != null) {

            selectWindow.dismiss();
            selectWindow = null;
        }
    }

    /**
     * Shows the tip window. TYPE_TIP shows msg with a close button. TYPE_CONFIRM adds a
     * confirmation prefix and, on confirm, sends the stored random PIN to mainHandler with code
     * 2119. Closing without confirming sends 2115.
     */
    public static void showTipMsg(final Context context, final String msg, final Handler mainHandler, final TipDialogType tipType) {
        final View tipWinLayout = LayoutUtil.getTipWindowLayout(context);
        if (((Activity) context).isFinishing()) {

            return;
        }

        // Reset so that any dismiss before confirm counts as a cancel.
        inputFinish = false;
        tipWindow = getTipWindow(tipWinLayout);
        // Touches outside the layout's bounds are consumed, so they neither dismiss the window nor
        // reach the views underneath.
        tipWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (((event.getY() < 0.0F) || (event.getY() > tipWinLayout.getHeight())
                        || (event.getX() < 0.0F) || (event.getX() > tipWinLayout.getWidth()))) {
                    return true;
                }

                return false;
            }
        });
        // Restores window alpha on the UI thread, because the dismiss may be triggered from other
        // code paths.
        tipWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {

                        setBackgroundAlpha(context, 1.0F);
                    }
                });

                // After confirm, inputFinish is true and this message is skipped.
                if (!inputFinish) {

                    AndroidUtil.sendMessage(2115, null, mainHandler);
                }
            }
        });
        initPopupWindow(tipWindow, tipWinLayout, context, false);
        TextView tipTitle = (TextView) tipWinLayout.findViewById(536870913);
        tipTitle.setText("提示");
        TextView tipContent = (TextView) tipWinLayout.findViewById(536870914);
        // TYPE_TIP shows msg unchanged; any other type prepends a confirmation line.
        tipContent.setText(tipType == TipDialogType.TYPE_TIP ? msg : "请确认为本人操作\n" + msg);
        TextView tipCancel = (TextView) tipWinLayout.findViewById(536870916);
        // Cancel closes the window and reports 2115 to the caller.
        tipCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                closeTipWindow();
                AndroidUtil.sendMessage(2115, null, mainHandler);
            }
        });
        Button tipConfirm = (Button) tipWinLayout.findViewById(536870915);
        tipConfirm.setText(tipType == TipDialogType.TYPE_TIP ? "关闭" : "确认");
        // The button label matches the type: close for TYPE_TIP, confirm for TYPE_CONFIRM.
        tipConfirm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Must be set before closeTipWindow, because that call runs the dismiss listener
                // straight away.
                inputFinish = true;
                closeTipWindow();
                if (tipType == TipDialogType.TYPE_CONFIRM) {

                    try {
                        // The PIN is read from the database under the MSSP id saved in shared
                        // storage, using the "_RANDOM_PIN" key.
                        String mssp = ShareStoreUtil.getInfo(context, "CURRENT_MSSP_ID");

                        String pinCode = CoreDataBaseDao.getDaoInstance(context).getInfo(mssp, "_RANDOM_PIN");
                        AndroidUtil.sendMessage(2119, pinCode, mainHandler);
                    } catch (SignetApiException e) {
                        // A lookup failure goes to the handler through AndroidUtil.handleException
                        // instead of a 2119 message.
                        AndroidUtil.handleException(e, mainHandler);
                    }
                }
            }
        });
    }

    /**
     * Shows a full-screen PIN keyboard anchored at the bottom, with letter and digit pads. Keys
     * append to a private buffer of up to 12 characters. Confirm sends the PIN with code 2119 once
     * it has at least 6 characters. Back, close, or an outside touch dismisses the keyboard, and
     * if nothing was confirmed 2115 is sent.
     */
    public static void showSafeKeyBoard(final Context context, final Handler handler) {
        inputFinish = false;

        // Prepares the key maps that the key listeners below read through KeyBoardConsts.
        KeyBoardConsts.initSafeMap();
        final View keyboardLayout = LayoutUtil.getKeyboardLayout(context);

        // A new window is built on every call, and the static field is overwritten without
        // dismissing any earlier one.
        keyBoardWindow = new PopupWindow(keyboardLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Touches above the window's top edge are consumed and go no further.
        keyBoardWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getY() < 0.0F) {
                    return true;
                }
                return false;
            }
        });
        keyBoardWindow.setTouchable(true);
        keyBoardWindow.setFocusable(true);
        keyBoardWindow.setOutsideTouchable(true);
        keyboardLayout.setFocusableInTouchMode(true);

        // The window is already on screen before the dismiss listener is attached in the next
        // step.
        initPopupWindow(keyBoardWindow, keyboardLayout, context, true);

        // Case state is reset on every dismiss, so the next keyboard starts in lowercase.
        keyBoardWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                KeyBoardConsts.isUpper = false;

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {

                        setBackgroundAlpha(context, 1.0F);
                    }
                });
                if (!DialogUtil.inputFinish) {

                    AndroidUtil.sendMessage(2115, null, handler);
                }
            }
        });
        //点击硬件返回关闭键盘
        keyboardLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles the hardware back key itself, so dismissing goes through the listener
                // and reports cancel.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    keyBoardWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        //点击空白处关闭键盘
        keyboardLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final ViewConfiguration vc = ViewConfiguration.get(context);
                int scaledWindowTouchSlop = vc.getScaledWindowTouchSlop();

                View itemView = v;
                boolean ifClose = false;

                // A touch more than the window touch slop beyond the root view's bounds closes the
                // keyboard. Returning false in both branches lets the event continue to other
                // handlers.
                if (x < (-scaledWindowTouchSlop)
                        || y < (-scaledWindowTouchSlop)
                        || x > (itemView.getRootView().getWidth() + scaledWindowTouchSlop)
                        || y > (itemView.getRootView().getHeight() + scaledWindowTouchSlop)) {
                    ifClose = true;
                }

                if (ifClose) {
                    keyBoardWindow.dismiss();
                    return false;
                }
                return false;
            }
        });

        // Holds the real PIN. The text field may show only bullets, so confirm and the show/hide
        // toggle always read from this buffer.
        final StringBuffer stringBuffer = new StringBuffer();
        final EditText edtInput = (EditText) keyboardLayout.findViewById(805306370);
        // Both pads write into the same buffer and field, so switching pads keeps the characters
        // already entered.
        final Button charbtn[] = initSafeCharacterButton(keyboardLayout, edtInput, stringBuffer);
        final Button numbtn[] = initSafeNumberButton(keyboardLayout, edtInput, stringBuffer);
        final LinearLayout btnNumKb = (LinearLayout) keyboardLayout.findViewById(268435456);
        final LinearLayout btnFullKb = (LinearLayout) keyboardLayout.findViewById(805306368);
        final View closeBtn = keyboardLayout.findViewById(1073741825);

        closeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                keyBoardWindow.dismiss();
            }
        });
        // 密码框明文暗文切换
        final ImageButton btnShowPassword = (ImageButton) keyboardLayout.findViewById(1073741826);
        AssetManager assets = context.getAssets();
        InputStream mInputStreamHidePassword = null;
        InputStream mInputStreamShowPassword = null;
        // If either icon fails to open, both streams are set to null, so the two toggle icons are
        // always treated together.
        try {
            String assetPath = "MsspClient/icons/keyboard/hide_password.png";
            mInputStreamHidePassword = assets.open(assetPath);
            assetPath = "MsspClient/icons/keyboard/show_password.png";
            mInputStreamShowPassword = assets.open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
            mInputStreamShowPassword = null;
            mInputStreamHidePassword = null;
        }
        final Drawable btnShowPasswordDraw = Drawable.createFromStream(mInputStreamShowPassword, null);
        final Drawable btnHidePasswordDraw = Drawable.createFromStream(mInputStreamHidePassword, null);
        btnShowPassword.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnShowPassword.setBackground(btnShowPasswordDraw);
        // Flips the static show-password flag. That flag also controls how the key listeners echo
        // new characters.
        btnShowPassword.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                KeyBoardConsts.isShowPassword = !KeyBoardConsts.isShowPassword;
                if (KeyBoardConsts.isShowPassword) {

                    btnShowPassword.setBackground(btnHidePasswordDraw);
                    edtInput.setText(stringBuffer);
                } else {

                    btnShowPassword.setBackground(btnShowPasswordDraw);
                    StringBuilder builder = new StringBuilder();
                    // The masked text is rebuilt from the buffer length. For example, a buffer of
                    // "a1b" is displayed as "●●●".
                    for (int i = 0; i < stringBuffer.length(); i++) builder.append("●");
                    edtInput.setText(builder);
                }
            }
        });

        final Button numBtn = (Button) keyboardLayout.findViewById(805306376);
        // Switches to the digit pad by hiding the letter layout. The buffer is left unchanged.
        numBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                btnFullKb.setVisibility(View.GONE);
                btnNumKb.setVisibility(View.VISIBLE);
            }
        });
        final GradientDrawable btnDrawable = new GradientDrawable();
        btnDrawable.setColor(Color.parseColor("#A8B2BA"));
        btnDrawable.setCornerRadius(15);
        btnDrawable.setStroke(1, Color.parseColor("#D2D2D2"));
        final ImageButton btnShift = (ImageButton) keyboardLayout.findViewById(805306371);
        AssetManager shiftAssets = context.getAssets();
        InputStream shiftInputStreamLowercase = null;
        InputStream shiftInputStreamUppercase = null;
        try {
            String assetPath = "MsspClient/icons/keyboard/shiftlowercase.png";
            shiftInputStreamLowercase = shiftAssets.open(assetPath);
            assetPath = "MsspClient/icons/keyboard/shiftuppercase.png";
            shiftInputStreamUppercase = shiftAssets.open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
            shiftInputStreamUppercase = null;
            shiftInputStreamLowercase = null;
        }
        final Drawable btnShiftLowercaseDraw = Drawable.createFromStream(shiftInputStreamLowercase, null);
        final Drawable btnShiftUppercaseDraw = Drawable.createFromStream(shiftInputStreamUppercase, null);
        btnShift.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnShift.setPadding(35, 35, 35, 35);
        btnShift.setImageDrawable(btnShiftLowercaseDraw);
        btnShift.setBackground(btnDrawable);
        // Toggles the case flag, swaps the shift icon, and relabels the letter keys through
        // shiftButton.
        btnShift.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (!KeyBoardConsts.isUpper) {
                    KeyBoardConsts.isUpper = true;
                    btnShift.setBackground(btnDrawable);
                    btnShift.setImageDrawable(btnShiftUppercaseDraw);
                } else {
                    KeyBoardConsts.isUpper = false;
                    btnShift.setBackground(btnDrawable);
                    btnShift.setImageDrawable(btnShiftLowercaseDraw);
                }

                shiftButton(charbtn, KeyBoardConsts.isUpper);
            }
        });

        ImageButton btnDelete = (ImageButton) keyboardLayout.findViewById(805306372);
        // Removes the last character from both the display and the buffer. This keeps them in step
        // because each key press added exactly one character to each.
        btnDelete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                StringBuffer s = new StringBuffer(edtInput.getText().toString());
                // The guard checks the displayed text, so pressing delete on an empty field does
                // nothing.
                if (s.length() != 0) {
                    s.delete(s.length() - 1, s.length());
                    edtInput.setText(s.toString());
                    stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
                }
            }
        });

        Button btnConfirm = (Button) keyboardLayout.findViewById(805306373);
        // Confirm does not dismiss the keyboard. The handler's receiver is expected to call
        // closeKeyBoard, and because inputFinish is already true no 2115 follows.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String pin = stringBuffer.toString();
                // The lower bound of 6 is checked here. The upper bound of 12 is enforced by the
                // key listeners. For example, 5 characters show the toast, and 6 to 12 characters
                // are sent.
                if (pin.length() < 6) {
                    Toast.makeText(context, "请输入6-12位密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Set before sending, so a later dismiss is not reported as a cancel.
                    inputFinish = true;
                    AndroidUtil.sendMessage(2119, pin, handler);
                }
            }
        });

        Button btnAbc = (Button) keyboardLayout.findViewById(268501004);
        // Goes back to the letter pad and always resets it to lowercase, including the shift icon.
        btnAbc.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                KeyBoardConsts.isUpper = false;
                shiftButton(charbtn, KeyBoardConsts.isUpper);
                btnShift.setBackground(btnDrawable);
                btnShift.setImageDrawable(btnShiftLowercaseDraw);
                btnNumKb.setVisibility(View.GONE);
                btnFullKb.setVisibility(View.VISIBLE);
            }
        });

        ImageButton btnDelete1 = (ImageButton) keyboardLayout.findViewById(268501002);
        // Digit-pad copy of the letter-pad delete, acting on the same buffer and field.
        btnDelete1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                StringBuffer s = new StringBuffer(edtInput.getText().toString());
                if (s.length() != 0) {
                    s.delete(s.length() - 1, s.length());
                    edtInput.setText(s.toString());
                    stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
                }
            }
        });

        Button btnConfirm1 = (Button) keyboardLayout.findViewById(268501003);
        // Digit-pad copy of the letter-pad confirm, with the same 6-character minimum.
        btnConfirm1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                String pin = stringBuffer.toString();
                if (pin.length() < 6) {

                    Toast.makeText(context, "请输入6-12位密码", Toast.LENGTH_SHORT).show();
                } else {

                    inputFinish = true;
                    AndroidUtil.sendMessage(2119, pin, handler);
                }
            }
        });
    }

    /**
     * Chooses the showTipMsg variant: TYPE_TIP gives a single close button, and TYPE_CONFIRM gives
     * a confirm that sends the stored PIN.
     */
    public enum TipDialogType {
        TYPE_TIP,
        TYPE_CONFIRM

    }

    /**
     * Shows a two-button agreement window using the cached select window. Both buttons run
     * caller-supplied listeners, and this method never closes the window, so the listeners are
     * expected to call closeSelectWindow.
     */
    public static void showPrivacySelectMsg(final Context context, final String title, final String content, final String confirm, final View.OnClickListener confirmListener, final String cancel, final View.OnClickListener cancelListener) {
        final View selectWinLayout = LayoutUtil.getSelectWindowLayout(context);
        if (((Activity) context).isFinishing()) {
            return;
        }

        selectWindow = getSelectWindow(selectWinLayout);
        // Touches outside the layout are consumed, so the only ways out are the two buttons and
        // the outside-touch path in initPopupWindow.
        selectWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (((event.getY() < 0.0F) || (event.getY() > selectWinLayout.getHeight())
                        || (event.getX() < 0.0F) || (event.getX() > selectWinLayout.getWidth()))) {
                    return true;
                }
                return false;
            }
        });
        selectWindow.setTouchable(true);
        // Not focusable and not outside-touchable, unlike the focusable window created in
        // getSelectWindow.
        selectWindow.setFocusable(false);
        selectWindow.setOutsideTouchable(false);
        initPopupWindow(selectWindow, selectWinLayout, context, false);
        TextView privacyContent = (TextView) selectWinLayout.findViewById(1342177282);
        privacyContent.setText(content);
        TextView privacyTitle = (TextView) selectWinLayout.findViewById(1342177281);
        privacyTitle.setText(title);
        privacyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        privacyTitle.setTextColor(0xFF000000);
        privacyTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        Button privacyConfirm = (Button) selectWinLayout.findViewById(1342177283);
        privacyConfirm.setText(confirm);
        privacyConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        privacyConfirm.setTextColor(Color.parseColor("#5596DF"));
        // In this layout, id 1342177283 is confirm and 1342177284 is cancel.
        // showPrivacyProtocolTip uses them the other way round.
        privacyConfirm.setOnClickListener(confirmListener);

        Button privacyCancel = (Button) selectWinLayout.findViewById(1342177284);
        privacyCancel.setText(cancel);
        privacyCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        privacyCancel.setTextColor(Color.parseColor("#5596DF"));
        privacyCancel.setOnClickListener(cancelListener);

    }

    /**
     * Single-button version of the privacy window, built on the cached tip window. Closing is left
     * to confirmListener, which can call closeTipWindow.
     */
    public static void showPrivacyTipMsg(final Context context, final String title, final String content, final String confirm, final View.OnClickListener confirmListener) {
        final View tipWinLayout = LayoutUtil.getTipWindowLayout(context);
        if (((Activity) context).isFinishing()) {
            return;
        }

        // Clears the shared flag, which every dismiss listener that reads it will see.
        inputFinish = false;
        tipWindow = getTipWindow(tipWinLayout);
        tipWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (((event.getY() < 0.0F) || (event.getY() > tipWinLayout.getHeight())
                        || (event.getX() < 0.0F) || (event.getX() > tipWinLayout.getWidth()))) {
                    return true;
                }
                return false;
            }
        });
        tipWindow.setTouchable(true);
        tipWindow.setFocusable(false);
        tipWindow.setOutsideTouchable(false);
        initPopupWindow(tipWindow, tipWinLayout, context, false);
        TextView tipTitle = (TextView) tipWinLayout.findViewById(536870913);
        tipTitle.setText(title);
        tipTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        tipTitle.setTextColor(0xFF000000);
        tipTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        TextView tipContent = (TextView) tipWinLayout.findViewById(536870914);
        tipContent.setText(content);

        Button tipConfirm = (Button) tipWinLayout.findViewById(536870915);
        tipConfirm.setText(confirm);
        tipConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tipConfirm.setTextColor(Color.parseColor("#5596DF"));
        tipConfirm.setOnClickListener(confirmListener);
    }

    /**
     * Like showPrivacySelectMsg, but characters 61 to 68 of content become a blue, underlined link
     * that opens privacyProtocolUrl in a full-screen window. content must be at least 68
     * characters long, or setSpan throws IndexOutOfBoundsException.
     */
    public static void showPrivacyProtocolTip(final Context context, final String title, final String content, final String privacyProtocolUrl, final String confirm, final View.OnClickListener confirmListener, final String cancel, final View.OnClickListener cancelListener) {
        final View selectWinLayout = LayoutUtil.getSelectWindowLayout(context);
        if (((Activity) context).isFinishing()) {
            return;
        }

        selectWindow = getSelectWindow(selectWinLayout);
        selectWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (((event.getY() < 0.0F) || (event.getY() > selectWinLayout.getHeight())
                        || (event.getX() < 0.0F) || (event.getX() > selectWinLayout.getWidth()))) {
                    return true;
                }
                return false;
            }
        });
        selectWindow.setTouchable(true);
        selectWindow.setFocusable(false);
        selectWindow.setOutsideTouchable(false);
        initPopupWindow(selectWindow, selectWinLayout, context, false);
        TextView privacyContent = (TextView) selectWinLayout.findViewById(1342177282);
        privacyContent.setText(content);
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(content);
        // The span range is fixed, so the link text has to sit at those offsets within content.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showPrivacyProtocol(context, privacyProtocolUrl);
            }

            // Left empty so that ClickableSpan's default link colour and underline are not
            // applied. The explicit spans below set the look instead.
            @Override
            public void updateDrawState(TextPaint ds) {

            }
        }, 61, 68, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        privacyContent.setText(style);

        //设置文字前景色
        ForegroundColorSpan colorSpan_blue = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.WHITE);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Colour, background and underline spans cover the same range as the click span, so the
        // visible link matches the clickable area.
        style.setSpan(colorSpan_blue, 61, 68, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(backgroundColorSpan, 61, 68, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(underlineSpan, 61, 68, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        privacyContent.setMovementMethod(LinkMovementMethod.getInstance());
        privacyContent.setText(style);

        TextView privacyTitle = (TextView) selectWinLayout.findViewById(1342177281);
        privacyTitle.setText(title);
        privacyTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // Here confirm is placed on id 1342177284 and cancel on 1342177283, the reverse of
        // showPrivacySelectMsg.
        Button privacyConfirm = (Button) selectWinLayout.findViewById(1342177284);
        privacyConfirm.setText(confirm);
        privacyConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        privacyConfirm.setTextColor(0xFF48C997);
        privacyConfirm.setOnClickListener(confirmListener);

        Button privacyCancel = (Button) selectWinLayout.findViewById(1342177283);
        privacyCancel.setText(cancel);
        privacyCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        privacyCancel.setTextColor(0xFFF29076);
        privacyCancel.setOnClickListener(cancelListener);

    }

    /**
     * Opens a full-screen window built from the layout LayoutUtil makes for url. The window is
     * local and is not stored in any static field, so closeSelectWindow does not reach it.
     */
    public static void showPrivacyProtocol(final Context context, String url) {
        final View privacyProtocolLayout = LayoutUtil.getPrivacyProtocolLayout(context, url);
        if (((Activity) context).isFinishing()) {
            return;
        }
        // This local variable hides the static selectWindow field for the rest of the method.
        final PopupWindow selectWindow = new PopupWindow(privacyProtocolLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        selectWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (((event.getY() < 0.0F) || (event.getY() > privacyProtocolLayout.getHeight())
                        || (event.getX() < 0.0F) || (event.getX() > privacyProtocolLayout.getWidth()))) {
                    return true;
                }
                return false;
            }
        });
        selectWindow.setTouchable(true);
        selectWindow.setFocusable(false);
        selectWindow.setOutsideTouchable(false);
        initPopupWindow(selectWindow, privacyProtocolLayout, context, false);

        ImageButton closeBtn = (ImageButton) privacyProtocolLayout.findViewById(805306377);
        // The close button is this method's only way to dismiss the protocol window.
        closeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                selectWindow.dismiss();
            }
        });


    }


    /**
     * Android 9 (P) and later go through BiometricUtil.biometric, and older versions through
     * BiometricUtil.fingerprint. The version check is what makes the NewApi suppression
     * acceptable.
     */
    @SuppressLint("NewApi")
    public static void showFingerBoard(Context context, Handler handler, String title) {
        // Android 9 及以上使用生物识别
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricUtil.biometric(context, handler, title);
        } else {
            BiometricUtil.fingerprint(context, handler, title);
        }
    }

    /**
     * Only fills in the builder: title, tip and icon for a fingerprint prompt. Building and
     * showing the dialog is left to the caller.
     */
    public static void showFingerCheckDlg(Context context, FingerCheckDialog.Builder mFingerBuilder) {
        mFingerBuilder.setTitle("验证指纹");
        mFingerBuilder.setTip("使用指纹来验证身份");
        Drawable mFingerIconDraw = null;
        AssetManager assets = context.getAssets();
        InputStream mInputStreamFinger = null;
        // Any failure to open the icon is ignored, and the stream stays null.
        try {
            String assetPath = "MsspClient/icons/finger_check.png";
            mInputStreamFinger = assets.open(assetPath);
        } catch (Exception e) {

        }
        // The drawable is handed to the builder whatever the outcome of opening the asset.
        mFingerIconDraw = Drawable.createFromStream(mInputStreamFinger, "");
        mFingerBuilder.setFingerDrawable(mFingerIconDraw);
    }

    /**
     * Same as showFingerCheckDlg, but with the failure title, the retry tip and the failure icon.
     */
    public static void showFingerCheckFailDlg(Context context, FingerCheckDialog.Builder mFingerBuilder) {
        mFingerBuilder.setTitle("验证失败");
        mFingerBuilder.setTip("验证失败,请重试");
        Drawable mFingerIconDraw = null;
        AssetManager assets = context.getAssets();
        InputStream mInputStreamFinger = null;
        try {
            String assetPath = "MsspClient/icons/finger_fail.png";
            mInputStreamFinger = assets.open(assetPath);
        } catch (Exception e) {

        }
        mFingerIconDraw = Drawable.createFromStream(mInputStreamFinger, "");
        mFingerBuilder.setFingerDrawable(mFingerIconDraw);
    }
}
