/*
 * Base activity for video record playback that lays the window out full screen with hidden bars
 * and keeps it that way. onCreate applies the flags once and then starts enterImmersiveMode, which
 * reapplies them when the bars have come back and posts itself to run again every 3000 ms through
 * the root container. The status bar color is transparent, except for a few listed manufacturer
 * and version pairs.
 */
package cn.fenvatec.app.workstation;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityViewModel;

public abstract class WSVideoRecordPlayActivity extends BaseActivity<ActivityViewModel> {
	/**
	 * The posted Runnable calls this, and each call posts the next one, so the check repeats for
	 * as long as a root container is found.
	 */
	public static void rescheduleImmersiveMode(WSVideoRecordPlayActivity activity) {
		activity.enterImmersiveMode();
	}

	public final void applyImmersiveFlags() {
		// 判断设备和版本
		String MANFACTURER = Build.MANUFACTURER;
		int VERSIONSDKINT = Build.VERSION.SDK_INT;
		// Oppo devices below M (API 23) are skipped entirely, so neither the cutout nor the bar
		// settings are applied.
		if ("oppo".equalsIgnoreCase(MANFACTURER) && VERSIONSDKINT < Build.VERSION_CODES.M) {
			return;
		}

		Window window = getWindow();

		// 处理异形屏
		if (VERSIONSDKINT >= Build.VERSION_CODES.P) { // Android 9.0及以上的异形屏处理
			WindowManager.LayoutParams lp = window.getAttributes();
			// On API 28 and up this lets the content extend into a display cutout on the short
			// edges.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
		}

		// nav bar
		if (VERSIONSDKINT >= Build.VERSION_CODES.LOLLIPOP) window.setNavigationBarColor(0x11000000);
        // These flags are cleared on every device that gets past the first check, whatever its API
        // level.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		// ui
		if (VERSIONSDKINT >= Build.VERSION_CODES.M) {
			// For this model only the layout flags are set, so the bars stay visible;
			// enterImmersiveMode also returns early for it, so no repeating check starts.
			if ("EML-AL00".equalsIgnoreCase(Build.MODEL)) {
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			} else {
				int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				window.getDecorView().setSystemUiVisibility(vis);
			}
		}
	}

	@Override
	public int giveStatusBarColor() {
		// 判断设备和版本
		String MANFACTURER = Build.MANUFACTURER;
		int VERSIONSDKINT = Build.VERSION.SDK_INT;
		// These older manufacturer and API pairs keep the base color; all others get a transparent
		// bar.
		if (("xiaomi".equalsIgnoreCase(MANFACTURER) && VERSIONSDKINT < Build.VERSION_CODES.N)
				|| ("meizu".equalsIgnoreCase(MANFACTURER) && VERSIONSDKINT < Build.VERSION_CODES.M)
				|| ("oppo".equalsIgnoreCase(MANFACTURER) && VERSIONSDKINT < Build.VERSION_CODES.M)
				|| ("vivo".equalsIgnoreCase(MANFACTURER) && VERSIONSDKINT < Build.VERSION_CODES.M)) {
			return super.giveStatusBarColor();
		} else {
			return Color.TRANSPARENT;
		}
	}

	public final void enterImmersiveMode() {
		// 处理EML-AL00
		if ("EML-AL00".equalsIgnoreCase(Build.MODEL)) return;

		// check if already in immersive mode
		Window window = getWindow();
		// The flags are reapplied only when bit 4 or bit 2 of the decor view's visibility is
		// clear.
		if ((window.getDecorView().getSystemUiVisibility() & 4) != 4 ||
				(window.getDecorView().getSystemUiVisibility() & 2) != 2) {
			applyImmersiveFlags();
		}

		// re-check immersive mode every 3s
		View rootContainer = getRootContainer();
		// A null root container means nothing is posted and the repeating check stops.
		if (rootContainer != null) rootContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				rescheduleImmersiveMode(WSVideoRecordPlayActivity.this);
			}
		}, 3000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyImmersiveFlags();
		// If the flags from the line above did not take, this call applies them again and starts
		// the 3000 ms loop.
		enterImmersiveMode();
	}
}
