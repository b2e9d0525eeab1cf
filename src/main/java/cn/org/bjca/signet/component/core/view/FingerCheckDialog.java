/*
 * Shows a fingerprint prompt as a popup centred over an activity's window and reports its
 * cancellation to a caller's Handler. Builder stores the title, tip and drawable, and create
 * builds and shows the popup before looking up its views and wiring the cancel button. The cancel
 * button and any other dismissal both cancel the shared BiometricUtil.signal and send a message
 * with what 2115. The static isBackPress flag keeps the button path from sending that message
 * twice.
 */
package cn.org.bjca.signet.component.core.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.signet.component.core.interfaces.CoreConstsInterface;
import cn.org.bjca.signet.component.core.utils.BiometricUtil;
import cn.org.bjca.signet.component.core.utils.LayoutUtil;

import java.io.IOException;

/**
 * 指纹认证框
 */
public class FingerCheckDialog extends PopupWindow implements
		CoreConstsInterface.ParamConst {

	/**
	 * Static, so it is shared by every dialog. create resets it to true, and the cancel button
	 * sets it false just before its own dismiss().
	 */
	public static boolean isBackPress = true;

	public FingerCheckDialog(Context context) {
		super(context);
	}

	@SuppressLint("NewApi") public static class Builder {
		private Context mContext;
		private Handler mainHandler;
		private String title;
		private String tip;
		private TextView txvTitle;
		private TextView txvTip;
		private Button btnCancel;
		private Drawable fingerDrawable;
		private ImageView fingerImg;

		public Builder(Context context, Handler handler) {
			this.mContext = context;
			this.mainHandler = handler;
		}

		/**
		 * Before create the view is null, so the text is only stored and applied in create; after
		 * create the shown view updates at once. setTip and setFingerDrawable behave the same way.
		 */
		public Builder setTitle(String text) {
			this.title = text;
			if (txvTitle != null)
				txvTitle.setText(this.title);
			return this;
		}

		public Builder setTip(String text) {
			this.tip = text;
			if (txvTip != null)
				txvTip.setText(this.tip);
			return this;
		}

		@SuppressLint("NewApi")
		public Builder setFingerDrawable(Drawable fingerDrawable) {
			this.fingerDrawable = fingerDrawable;
			if (fingerImg != null)
				fingerImg.setBackground(fingerDrawable);
			return this;
		}

		public FingerCheckDialog create() {
			final FingerCheckDialog dialog = new FingerCheckDialog(mContext);
			// Reset so a new dialog's dismissal reports again even if an earlier dialog was closed
			// by its cancel button.
			isBackPress = true;
			final View dlgLayout = LayoutUtil.getFingerDlgLayout(mContext);
			dialog.setContentView(dlgLayout);
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// When closed through the cancel button, that handler has already cancelled
					// the signal and sent the message.
					if (!isBackPress)
						return;
					CancellationSignal signal = BiometricUtil.signal;
					if (signal != null)
						signal.cancel();
					BiometricUtil.signal = null;
					Message msg = Message.obtain();
					msg.what = 2115;
					mainHandler.sendMessage(msg);
				}
			});
			dialog.setFocusable(true);
			dialog.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 拦截对话框布局区域之外的触摸
					float Y = event.getY();
					float X = event.getX();
					// Coordinates are relative to the popup, so a touch with Y = -5 or X past the
					// layout width lies outside it. Returning true consumes such touches, so they
					// don't reach the popup's own handling.
					if (Y < 0 || Y > dlgLayout.getHeight() || X < 0
							|| X > dlgLayout.getWidth())
						return true;
					return false;
				}
			});

			AssetManager am = mContext.getAssets();
			try {
				am.open(
						"MsspClient/icons/btn_back.png");
			} catch (IOException e) {
			}
			Drawable.createFromStream(null, null);

			dialog.setBackgroundDrawable(null);
			// mContext must be an Activity here; any other Context makes this cast throw
			// ClassCastException.
			dialog.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			dialog.showAsDropDown(dlgLayout);
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getHeight();
			wm.getDefaultDisplay().getWidth();
			// 标题文本
			txvTitle = (TextView) dlgLayout.findViewById(1610612737);
			txvTitle.setText(title);
			// 提示文本
			txvTip = (TextView) dlgLayout.findViewById(1610612740);
			txvTip.setText(tip);
			// 取消按钮
			btnCancel = (Button) dlgLayout.findViewById(1610612741);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cleared before dismiss() so the dismiss listener returns early and only this
					// handler sends the message.
					isBackPress = false;
					CancellationSignal signal = BiometricUtil.signal;
					if (signal != null)
						signal.cancel();
					BiometricUtil.signal = null;
					dialog.dismiss();
					Message msg = Message.obtain();
					msg.what = 2115;
					mainHandler.sendMessage(msg);
				}
			});
			// 指纹图片
			fingerImg = (ImageView) dlgLayout.findViewById(1610612738);
			fingerImg.setBackground(fingerDrawable);

			return dialog;
		}

	}

}
