package com.dalritec.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import retrofit2.Call;
import unnamed.ApiCallback;
import unnamed.PlayerConfig;
import unnamed.QuestionerCallback;

/**
 * Base of the app's fragments. A subclass gives its view in onCreateContentView and sets it up in
 * onContentViewCreated; the base wraps it with the fragment's own toolbar (hidden until a toolbar
 * call shows it) and offers the screen helpers (strings, toasts, waiting dialog, dialogs,
 * requests, opening other screens, app events). The host BaseActivity routes back presses, keys,
 * permission results and app events (onFragmentResult) to it.
 */
public class BaseFragment<Config extends PlayerConfig> extends Fragment implements QuestionerCallback {
    private static final String TAG = "BaseFragment";

    /**
     * The inflater this fragment's view was made with.
     */
    protected LayoutInflater inflater;

    private FrameLayout rootView;
    private FrameLayout toolbarHolder;
    private FrameLayout floatHolder;
    private FrameLayout contentContainer;
    private FrameLayout bottomHolder;
    private View contentView;
    private BaseToolbar toolbar;
    private BaseActivity.ToolbarType toolbarType;
    /**
     * The state from onCreate: null on a first creation. It is kept for onFragmentResume,
     * onFragmentPause and notifyViewReady, which receive this state rather than a current one.
     */
    private Bundle savedState;
    /**
     * Must be set by markPushed before onCreateView, because the layout is built differently for a
     * pushed fragment.
     */
    private boolean pushed;
    /**
     * Runs the delayed toast actions and hideLoading(delay). onDestroy clears it, so none of them
     * runs after the fragment is destroyed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---------------------------------------------------------------------------------------
    // Lifecycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        Context context = inflater.getContext();

        rootView = new FrameLayout(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        // A pushed fragment's toolbar, content and bottom bar sit together at the bottom of the screen.
        rootView.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                pushed ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                pushed ? Gravity.BOTTOM : FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY));

        toolbarHolder = new FrameLayout(context);
        body.addView(toolbarHolder, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer = new FrameLayout(context);
        // Not pushed: weight 1 with zero height makes the content fill the space between the
        // toolbar and the bottom bar. Pushed: it is only as tall as it needs.
        body.addView(contentContainer, pushed
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        bottomHolder = new FrameLayout(context);
        body.addView(bottomHolder, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added after the body, so it draws above the content at the top. A FLOAT toolbar overlays
        // the content instead of pushing it down.
        floatHolder = new FrameLayout(context);
        rootView.addView(floatHolder, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // A bar made earlier by a toolbar call is kept, so titles and menus set before the view
        // existed survive. It is also reused when the view is built again.
        if (toolbar == null) {
            toolbar = new BaseToolbar(context);
        }
        toolbar.setCallback(new BaseToolbar.Callback() {
            @Override
            public void onToolbarNavigationClick() {
                FragmentActivity activity = getActivity();
                // A pushed fragment first offers back to its own onBackPressed and is removed if
                // that returns false. Otherwise back goes to the activity.
                if (pushed) {
                    if (!onBackPressed()) {
                        finish();
                    }
                } else if (activity != null) {
                    activity.onBackPressed();
                }
            }

            @Override
            public void onToolbarMenuItemClick(int groupId, int itemId) {
                onMenuItemClick(groupId, itemId);
            }
        });
        // An unset type builds the view with the bar hidden but leaves toolbarType null. The first
        // usedToolbar call therefore still switches it to TOP.
        applyToolbarType(toolbarType == null ? BaseActivity.ToolbarType.HIDE : toolbarType);

        contentView = onCreateContentView(inflater, contentContainer, savedInstanceState);
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            // The view's own FrameLayout params are kept as they are. Other params are converted,
            // and no params at all means fill the container.
            FrameLayout.LayoutParams params = lp instanceof FrameLayout.LayoutParams
                    ? (FrameLayout.LayoutParams) lp
                    : lp != null ? new FrameLayout.LayoutParams(lp)
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (pushed) {
                // A pushed fragment sits at the bottom over the dimmed layer and takes its own taps.
                if (params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
                    params.gravity = Gravity.BOTTOM;
                }
                contentView.setClickable(true);
            }
            contentContainer.addView(contentView, params);
        }
        return rootView;
    }

    /**
     * The fragment's own view, put below its toolbar. Null gives an empty screen.
     */
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass receives its own content view when it gave one, otherwise the whole root.
        onContentViewCreated(contentView != null ? contentView : view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // The host is told only about its root fragment, not about pushed or nested ones.
        if (activity instanceof BaseActivity && ((BaseActivity<?>) activity).isRootFragment(this)) {
            ((BaseActivity<?>) activity).rootFragmentViewCreated(this, view, savedInstanceState);
        }
    }

    /**
     * The view from onCreateContentView exists; set it up here.
     */
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume(savedState);
    }

    @Override
    public void onPause() {
        // Called before super.onPause, so the subclass runs while the fragment is still resumed.
        onFragmentPause(savedState);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called from onResume with the state the fragment was created with.
     */
    public void onFragmentResume(Bundle savedInstanceState) {
    }

    /**
     * Called from onPause with the state the fragment was created with.
     */
    public void onFragmentPause(Bundle savedInstanceState) {
    }

    /**
     * Back was pressed while this fragment is in front; true when it handled it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * A key went down while this fragment is in front; true when it handled it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The host activity received a new intent.
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * The network changed: netInfo names the active network (null when none), connected tells
     * whether it is connected.
     */
    public void onNetworkChanged(String netInfo, boolean connected) {
    }

    /**
     * One permission's result, after a request made by the host activity or a fragment.
     */
    public void onPermissionResult(String permission, boolean granted) {
    }

    /**
     * An app event (sendLocalBroadcast, BaseApplication.notifyEvent) or a result a fragment sent.
     */
    public void onFragmentResult(String requestKey, Bundle result) {
    }

    /**
     * A toolbar menu item was clicked.
     */
    public void onMenuItemClick(int groupId, int itemId) {
    }

    /**
     * Asked to load the content again (pull to refresh); nothing by default.
     */
    public void onRefresh() {
    }

    /**
     * Asked to load the content again after a failure; nothing by default.
     */
    public void onReload() {
    }

    /**
     * Asked to load the content of one part (a container, a tab or a row) again; nothing by
     * default.
     */
    public void onReload(int which) {
    }

    /**
     * A key went down while this fragment is in front (back excluded); true when it handled it.
     */
    public boolean onKeyEvent(int keyCode) {
        return false;
    }

    /**
     * Whether this fragment handles the given kind of action; canHandleDefault() by default.
     */
    public boolean canHandle(int what) {
        return canHandleDefault();
    }

    public boolean canHandleDefault() {
        return false;
    }

    /**
     * Whether a web page's title becomes the toolbar title.
     */
    public boolean useWebTitle() {
        return true;
    }

    void markPushed() {
        pushed = true;
    }

    /**
     * Whether the fragment was shown over a screen by showFragment / showPushDialog.
     */
    public boolean isPushed() {
        return pushed;
    }

    // ---------------------------------------------------------------------------------------
    // Views

    /**
     * The container that holds the content view.
     */
    public ViewGroup getContainer() {
        return contentContainer;
    }

    /**
     * Puts a bar below the content (it does not scroll with it); null removes it.
     */
    public void setBottomBar(View view) {
        if (bottomHolder == null) {
            return;
        }
        // At most one bar: the old one goes even when the new view is null.
        bottomHolder.removeAllViews();
        if (view != null) {
            // addView refuses a view that still has a parent, so the view is taken out of its
            // current parent first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bottomHolder.addView(view);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = getView();
        // Null before the view is created or after it is destroyed. The cast is unchecked, so a
        // wrong T fails at the caller.
        return view == null ? null : (T) view.findViewById(id);
    }

    public static int dp2px(float dp) {
        // Uses the system display metrics, not the fragment's resources, and truncates. For
        // example, 10 dp at density 2.75 gives 27.5, which becomes 27 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, android.content.res.Resources.getSystem().getDisplayMetrics());
    }

    public String getResString(int resId) {
        Context context = getContext();
        if (context == null) {
            // An empty string while detached, instead of an exception.
            return "";
        }
        return context.getString(resId);
    }

    public String formatResString(int resId, Object... formatArgs) {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        return context.getString(resId, formatArgs);
    }

    /**
     * The host activity when it is a BaseActivity, else null.
     */
    public BaseActivity<?> getBaseActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity<?>) activity : null;
    }

    // ---------------------------------------------------------------------------------------
    // Toolbar

    public void setToolbarType(BaseActivity.ToolbarType type) {
        // Null is stored as HIDE. Once a type is stored, toolbar calls no longer force TOP.
        toolbarType = type == null ? BaseActivity.ToolbarType.HIDE : type;
        applyToolbarType(toolbarType);
    }

    public BaseActivity.ToolbarType getToolbarType() {
        return toolbarType == null ? BaseActivity.ToolbarType.HIDE : toolbarType;
    }

    private void applyToolbarType(BaseActivity.ToolbarType type) {
        // Before onCreateView only the stored type changes. onCreateView applies it later.
        if (toolbar == null || toolbarHolder == null) {
            return;
        }
        // The bar may sit in either holder. It is detached first because addView rejects a view
        // with a parent.
        if (toolbar.getParent() instanceof ViewGroup) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
        }
        // HIDE leaves the bar detached from both holders, with both holders gone.
        if (type == BaseActivity.ToolbarType.TOP) {
            toolbarHolder.addView(toolbar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (type == BaseActivity.ToolbarType.FLOAT) {
            floatHolder.addView(toolbar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        toolbarHolder.setVisibility(type == BaseActivity.ToolbarType.TOP ? View.VISIBLE : View.GONE);
        floatHolder.setVisibility(type == BaseActivity.ToolbarType.FLOAT ? View.VISIBLE : View.GONE);
    }

    /**
     * A toolbar call shows the toolbar (TOP) unless a type was chosen before.
     */
    private BaseToolbar usedToolbar() {
        // Only a type never chosen becomes TOP. A HIDE or FLOAT set explicitly is kept.
        if (toolbarType == null) {
            setToolbarType(BaseActivity.ToolbarType.TOP);
        }
        return barOnly();
    }

    /**
     * The toolbar, without changing whether it shows.
     */
    private BaseToolbar barOnly() {
        if (toolbar == null) {
            // Before the view exists the calls go to a bar that the view will show.
            Context context = getContext();
            if (context == null) {
                // Toolbar calls need a context, so they fail before onAttach rather than doing
                // nothing.
                throw new IllegalStateException("Toolbar used before the fragment is attached");
            }
            toolbar = new BaseToolbar(context);
        }
        return toolbar;
    }

    public void showToolbar() {
        setToolbarVisible(true);
    }

    public void setToolbarVisible(boolean visible) {
        if (visible) {
            // Showing keeps a FLOAT bar as FLOAT. Only a hidden or unset bar becomes TOP.
            if (toolbarType == null || toolbarType == BaseActivity.ToolbarType.HIDE) {
                setToolbarType(BaseActivity.ToolbarType.TOP);
            }
        } else {
            setToolbarType(BaseActivity.ToolbarType.HIDE);
        }
    }

    /**
     * Lays the toolbar out again with its current type.
     */
    public void refreshToolbar() {
        applyToolbarType(getToolbarType());
    }

    public Toolbar getToolbar() {
        return usedToolbar().getToolbar();
    }

    public void setToolbarTitle(CharSequence title) {
        // Clearing the title does not make the bar appear. Only a non-empty title shows it.
        if (TextUtils.isEmpty(title)) {
            barOnly().setTitle(title);
        } else {
            usedToolbar().setTitle(title);
        }
    }

    public void setToolbarTitle(int titleRes) {
        setToolbarTitle(getResString(titleRes));
    }

    /**
     * Centres the toolbar title (the default), or puts it at the start.
     */
    public void setToolbarTitleCenter(boolean center) {
        barOnly().setTitleCentered(center);
    }

    public void showToolbarNavigationIcon() {
        usedToolbar().setBackEnabled(true);
    }

    public void hideToolbarNavigationIcon() {
        barOnly().setBackEnabled(false);
    }

    /**
     * Enabling the back button shows the bar. Disabling it leaves the visibility as it is.
     */
    public void setToolbarBackEnabled(boolean enabled) {
        (enabled ? usedToolbar() : barOnly()).setBackEnabled(enabled);
    }

    /**
     * Fills the toolbar menu from a menu resource; a click arrives in onMenuItemClick.
     */
    public void setToolbarMenu(int menuRes) {
        usedToolbar().setMenu(menuRes);
    }

    /**
     * Puts a view at the right end of the toolbar; null clears it.
     */
    public void setToolbarRightView(View view) {
        usedToolbar().setRightView(view);
    }

    /**
     * Puts a view in the middle of the toolbar instead of the title; null brings the title back.
     */
    public void setToolbarCustomView(View view) {
        usedToolbar().setCenterCustomView(view);
    }

    public void setToolbarBackground(Drawable drawable) {
        barOnly().setBarBackground(drawable);
    }

    public void setToolbarBottomLineVisibility(boolean visible) {
        barOnly().setBottomLineVisible(visible);
    }

    // ---------------------------------------------------------------------------------------
    // Messages and dialogs

    public void toast(CharSequence message) {
        Context context = getContext();
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The application context is used, so the toast does not hold on to the activity.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the toast, then runs the action once the toast has gone.
     */
    public void toast(CharSequence message, Runnable after) {
        toast(message);
        if (after != null) {
            // An empty message shows no toast, so the action is posted with no delay. It is
            // dropped if the fragment is destroyed first.
            mainHandler.postDelayed(after, TextUtils.isEmpty(message) ? 0 : 2000);
        }
    }

    /**
     * Shows the host's waiting dialog.
     */
    public void showLoading() {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) {
            activity.showSimpleLoadDialog();
        }
    }

    public void hideLoading() {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) {
            activity.closeSimpleLoadDialog();
        }
    }

    /**
     * Closes the host's waiting dialog after the delay.
     */
    public void hideLoading(int delayMillis) {
        // Posted on mainHandler, so the dialog stays open if the fragment is destroyed before the
        // delay ends.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, delayMillis);
    }

    /**
     * The tip under the waiting dialog's spinner.
     */
    public void setLoadingText(String text) {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) {
            activity.updateSimpleLoadDialogTip(text);
        }
    }

    /**
     * A dialog with one button.
     */
    public void showConfirmDialog(CharSequence message, String buttonText, Runnable onButton,
                                  DialogInterface.OnDismissListener dismissListener) {
        Activity activity = getActivity();
        // Nothing is shown without a host or while the host is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BaseActivity.createConfirmDialog(activity, message, buttonText, null, onButton, null, dismissListener).show();
    }

    /**
     * A dialog with an OK button.
     */
    public void showConfirmDialog(CharSequence message, Runnable onOk) {
        showConfirmDialog(message, null, onOk, null);
    }

    /**
     * A dialog with two buttons; each text goes with the action of the same place.
     */
    public void showConfirmDialog(CharSequence message, String firstText, String secondText,
                                  Runnable onFirst, Runnable onSecond,
                                  DialogInterface.OnDismissListener dismissListener) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BaseActivity.createConfirmDialog(activity, message, firstText, secondText, onFirst, onSecond, dismissListener).show();
    }

    /**
     * Records an analytics event. There is no analytics service, so it is only logged.
     */
    public void trackEvent(String event) {
        Log.d(TAG, "trackEvent " + event);
    }

    public void trackEvent(String event, Map<String, String> args) {
        Log.d(TAG, "trackEvent " + event + " " + args);
    }

    public boolean hasConnectedNetwork() {
        Context context = getContext();
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False while detached or when there is no active network.
        return info != null && info.isConnected();
    }

    /**
     * Hides the soft keyboard.
     */
    public void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With no focused view, the decor view's window token is used instead.
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Tells the host activity that this fragment's view is ready (as it is told for the hosted
     * fragment once its view exists).
     */
    public void notifyViewReady() {
        BaseActivity<?> activity = getBaseActivity();
        View view = getView();
        // Sends the state from onCreate, the same as the call made from onViewCreated.
        if (activity != null && view != null && activity.isRootFragment(this)) {
            activity.rootFragmentViewCreated(this, view, savedState);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Window

    public void setStatusBarColor(int color) {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) {
            activity.setStatusBarColor(color);
        }
    }

    public void setStatusBarColor(ColorDrawable drawable) {
        if (drawable != null) {
            setStatusBarColor(drawable.getColor());
        }
    }

    /**
     * Light mode draws the status bar icons dark, for a light status bar.
     */
    public void setLightMode(boolean light) {
        Activity activity = getActivity();
        // The light status bar flag exists only from API 23 (M), so older versions are left as
        // they are.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light status bar bit changes. The other system UI flags are kept.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Hides the status and navigation bars until exitImmersiveMode.
     */
    public void enterImmersiveMode() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The flags are added to the current ones. With IMMERSIVE_STICKY a swipe shows the bars
        // briefly, and they hide again on their own.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void exitImmersiveMode() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    // ---------------------------------------------------------------------------------------
    // Opening and closing screens

    public void startFragment(Class<? extends Fragment> fragment) {
        startFragment(fragment, null, null);
    }

    /**
     * Opens a new screen with the fragment's class and arguments.
     */
    public void startFragment(Fragment fragment) {
        if (fragment != null) {
            // Only the class and the arguments are used. Any other state of the passed instance is
            // not carried over.
            startFragment(fragment.getClass(), null, fragment.getArguments());
        }
    }

    public void startFragment(Class<? extends Fragment> fragment, Bundle args) {
        startFragment(fragment, null, args);
    }

    public void startFragment(Class<? extends Fragment> fragment, Class<? extends Activity> activity) {
        startFragment(fragment, activity, null);
    }

    public void startFragment(Class<? extends Fragment> fragment, Class<? extends Activity> activity, Bundle args) {
        Context context = getContext();
        // Does nothing while detached.
        if (context == null) {
            return;
        }
        startActivity(BaseActivity.createFragmentIntent(context, fragment, activity, args));
    }

    /**
     * Opens the fragment like startFragment; what it sends back (sendLocalBroadcast) arrives in
     * onFragmentResult.
     */
    public void startFragmentForResult(Class<? extends Fragment> fragment, int requestCode) {
        startFragmentForResult(fragment, requestCode, null);
    }

    public void startFragmentForResult(Class<? extends Fragment> fragment, int requestCode, Bundle args) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The fragment always opens in the default host activity.
        startActivityForResult(BaseActivity.createFragmentIntent(context, fragment, null, args), requestCode);
    }

    /**
     * Gives the host activity the result (RESULT_OK, the Bundle as the intent's extras) and
     * finishes.
     */
    public void setResultAndFinish(Bundle result) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent data = new Intent();
            if (result != null) {
                data.putExtras(result);
            }
            // When pushed, finish removes only this fragment, so the host keeps this result until
            // it finishes itself.
            activity.setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    /**
     * Shows the fragment over the screen (see BaseActivity.showPushDialog).
     */
    public void showFragment(Fragment fragment) {
        showFragment(fragment, null);
    }

    public void showFragment(Fragment fragment, DialogInterface.OnDismissListener dismissListener) {
        BaseActivity<?> activity = getBaseActivity();
        if (activity != null) {
            activity.showPushDialog(fragment, dismissListener);
        }
    }

    /**
     * Closes this fragment: a pushed fragment is removed, otherwise the host activity finishes.
     */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A pushed fragment whose host is not a BaseActivity finishes the whole activity.
        if (pushed && activity instanceof BaseActivity) {
            ((BaseActivity<?>) activity).dismissPushDialog(this);
        } else {
            activity.finish();
        }
    }

    /**
     * Sends an app event; every BaseActivity receives it in onReceiveLocalBroadcastReceiver and
     * every BaseFragment in onFragmentResult.
     */
    public void sendLocalBroadcast(String action, Bundle args) {
        BaseActivity.sendLocalBroadcast(getActivity(), action, args);
    }

    // ---------------------------------------------------------------------------------------
    // Requests

    public <T> void request(Class<?> api, String method, Map<String, String> params, ApiCallback<T> callback) {
        ApiClient.getInstance().request(this, api, method, params, callback);
    }

    /**
     * The request with its call made by ApiClient.createCall, cached when cache is true.
     */
    public <T> void request(Class<?> api, String method, Map<String, String> params, boolean cache, ApiCallback<T> callback) {
        Call<T> call = ApiClient.getInstance().createCBSRequestCall(this, api, method, params, cache);
        // This fragment is passed as the QuestionerCallback, so responseCallbackable decides
        // whether the callback runs.
        ApiClient.getInstance().request(this, call, callback);
    }

    @Override
    public boolean responseCallbackable() {
        // Responses are delivered only while the fragment is added and attached and its activity
        // exists and is not finishing.
        return isAdded() && !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }
}
