package cn.fenvatec.app.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenvatec.app.base.SP;

import com.dalritec.core.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityViewModel;
import unnamed.Logger2;

public final class BrowserRouteActivity extends BaseActivity<ActivityViewModel> {

    /**
     * Sends the fixed event code through the base class's analysis hook, once for each push IM or
     * push SYS route handled.
     */
    public final void reportRouteEvent() {
	    analysisEvent("610002");
    }

	/**
	 * overridePendingTransition(0, 0) after finish removes the exit animation, so the routing step
	 * is never seen.
	 */
	public final void closeRoute() {
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Each check below ends the activity early; only a URI with a non-empty scheme and host
	 * reaches path matching, and every path ends at closeRoute.
	 */
	public final void routeIntent(final Intent intent) {
		if (intent == null) {
			closeRoute();
			return;
		}
		Uri data = intent.getData();
		if (data == null) {
			closeRoute();
			return;
		}
		String scheme = data.getScheme();
		if (TextUtils.isEmpty(scheme)) {
			closeRoute();
			return;
		}
		String host = data.getHost();
		if (TextUtils.isEmpty(host)) {
			closeRoute();
			return;
		}
		String path = data.getPath();
		Bundle extras = intent.getExtras();

		// welcome 页面路由
        if ("yl".equals(scheme) && "app".equals(host) && "/welcome".equals(path)) {
			Intent i = new Intent(BrowserRouteActivity.this, WelcomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
        }

		// push 默认页面
		if ("yl".equals(scheme) && "app".equals(host) && "/push/default".equals(path)) {
			Intent i = new Intent(BrowserRouteActivity.this, WelcomeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}

		// push IM 页面路由 ?targetId=xxxx
		if ("yl".equals(scheme) && "app".equals(host) && "/push/im".equals(path)) {
			String targetId = data.getQueryParameter("targetId");
			if (TextUtils.isEmpty(targetId)) {
				Intent i = new Intent(BrowserRouteActivity.this, WelcomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else {
				if (SP.getInstance().isLoggedIn()) {
					Intent myIntent = new Intent(BrowserRouteActivity.this, MainActivity.class);
					myIntent.putExtra("PushType", "IM");
					myIntent.putExtra("PushTargetId", targetId);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(myIntent);
				} else {
					Intent myIntent = new Intent(BrowserRouteActivity.this, LoginActivity.class);
					myIntent.putExtra("PushType", "IM");
					myIntent.putExtra("PushTargetId", targetId);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(myIntent);
				}
			}
			reportRouteEvent();
			Logger2.log("BrowserRouteActivity", "Push TargetId: " + targetId);
		}

		// push SYS 页面路由 ?targetId=xxxx or options=json
		if ("yl".equals(scheme) && "app".equals(host) && "/push/sys".equals(path)) {
			String targetId = data.getQueryParameter("targetId");
			String pushData = data.getQueryParameter("pushData");
			// With no targetId query parameter, the id comes from the "options" extra: for example
			// {"rc":{"fromUserId":"42"}} gives targetId "42". Malformed JSON or a missing rc
			// object leaves it empty, which routes to the welcome screen.
			if (TextUtils.isEmpty(targetId) && extras != null) {
				try {
					String options = extras.getString("options", "{}");
					JSONObject jo = new JSONObject(options);

					JSONObject rc = jo.optJSONObject("rc");
					if (rc != null) {
						String fromUserId = rc.optString("fromUserId", "");
						if (!TextUtils.isEmpty(fromUserId)) {
							targetId = fromUserId;
						}
					}
				} catch (JSONException e) {
					// 忽略无效的 options
				}
			}

			if (TextUtils.isEmpty(targetId)) {
				Intent i = new Intent(BrowserRouteActivity.this, WelcomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else {
				if (SP.getInstance().isLoggedIn()) {
					Intent myIntent = new Intent(BrowserRouteActivity.this, MainActivity.class);
					myIntent.putExtra("PushType", "SYS");
					myIntent.putExtra("PushTargetId", targetId);
					// PushData is added only when non-empty, so receivers find no such extra
					// otherwise.
					if (!TextUtils.isEmpty(pushData)) {
						myIntent.putExtra("PushData", pushData);
					}
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(myIntent);
				} else {
					Intent myIntent = new Intent(BrowserRouteActivity.this, LoginActivity.class);
					myIntent.putExtra("PushType", "SYS");
					myIntent.putExtra("PushTargetId", targetId);
					if (!TextUtils.isEmpty(pushData)) {
						myIntent.putExtra("PushData", pushData);
					}
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(myIntent);
				}
			}
			reportRouteEvent();
			Logger2.log("BrowserRouteActivity", "Push TargetId: " + targetId);
		}

		closeRoute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setStatusBarColor(Color.TRANSPARENT);

		// Hiding the root container keeps the activity from drawing anything while it routes.
		View rootContainer = getRootContainer();
		if (rootContainer != null) {
			rootContainer.setVisibility(View.GONE);
		}

		routeIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the intent being routed.
		setIntent(intent);
		routeIntent(intent);
	}
}
