/*
 * Builds one fixed view tree in onCreate and then lets subclasses and hosted fragments drive it:
 * setContentView fills the content area, the toolbar moves between a top holder and a floating
 * holder, and pushed fragments stack in their own slots over a dimmed layer. onCreate adds the
 * fragment named by the intent once, and after recreation finds it again by its tag. Back presses,
 * non-back keys, permission results, app events and network changes go to the topmost pushed
 * fragment, or to every added BaseFragment found by walking the fragment tree. The activity also
 * owns at most one waiting dialog, a keyboard detector on the root's layout passes, and a
 * connectivity receiver that lives from onCreate to onDestroy.
 */
package com.dalritec.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalritec.core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import unnamed.ApiCallback;
import unnamed.PlayerConfig;
import unnamed.QuestionerCallback;

/**
 * Base of the app's activities. It builds the screen chrome (root container R.id.root, a toolbar
 * driven by ToolbarType and the setToolbar* calls, a content area that setContentView fills, a
 * mask layer and a layer for pushed fragments), hosts the fragment named by the launching
 * intent's "fragment" extra with the "args" Bundle as its arguments, routes back presses, keys,
 * permission results and app events to its fragments, and owns the requests it makes
 * (QuestionerCallback).
 */
public class BaseActivity<Config extends PlayerConfig> extends AppCompatActivity implements QuestionerCallback {
    /**
     * Log tag, used by analysisEvent.
     */
    private static final String TAG = "BaseActivity";

    /**
     * Intent extra holding the class name of the fragment to host.
     */
    public static final String EXTRA_FRAGMENT = "fragment";
    /**
     * Intent extra holding the hosted fragment's arguments (a Bundle).
     */
    public static final String EXTRA_ARGS = "args";
    /**
     * Tag of the hosted fragment in the FragmentManager.
     */
    public static final String ROOT_FRAGMENT_TAG = "BaseActivity.RootFragment";

    /**
     * HIDE: no toolbar. TOP: the toolbar above the content. FLOAT: the toolbar drawn over the top of
     * the content.
     */
    public enum ToolbarType {
        HIDE, TOP, FLOAT
    }

    /**
     * Root of the inflated chrome; the keyboard listener is added to its view tree observer in
     * buildChrome and removed from it in onDestroy.
     */
    private RootContainer rootContainer;
    /**
     * Parent of the toolbar in TOP mode; GONE in every other mode.
     */
    private FrameLayout toolbarHolder;
    /**
     * Parent of the toolbar in FLOAT mode, drawn over the content; GONE in every other mode.
     */
    private FrameLayout floatHolder;
    /**
     * Content area (R.id.fw_content): the root fragment is added here, and setContentView puts its
     * layout at index 0, below the fragment's view.
     */
    private FrameLayout contentContainer;
    /**
     * Holds the mask view; only its visibility changes in show/hideContentMaskView.
     */
    private FrameLayout maskContainer;
    /**
     * Parent of one slot per pushed fragment; made visible on push and hidden once no entry is
     * left.
     */
    private FrameLayout pushContainer;
    /**
     * Created in buildChrome and kept for the activity's life, so the setters that use it directly
     * work even while it is detached and hidden.
     */
    private BaseToolbar toolbar;
    /**
     * Null until a toolbar call or setToolbarType decides; the toolbar stays hidden until then.
     */
    private ToolbarType toolbarType;
    /**
     * The view last given to setContentView; it is removed on the next call, so only one content
     * layout sits in the content area.
     */
    private View contentLayoutView;
    /**
     * Created on the first setTopContentView call and kept afterwards.
     */
    private FrameLayout topContentHolder;
    private View maskView;

    /**
     * The Bundle from onCreate, handed unchanged to onResume(Bundle) and onPause(Bundle); null on
     * a fresh start.
     */
    private Bundle savedState;
    /**
     * Cached root fragment; may be null until getRootFragment looks it up by tag.
     */
    private Fragment rootFragment;
    /**
     * Pushed fragments in show order; the last entry is the top one, which receives back presses
     * and key events first.
     */
    private final List<PushedFragment> pushedFragments = new ArrayList<>();

    /**
     * The single waiting dialog; null when none has been built or after closeSimpleLoadDialog.
     */
    private Dialog loadDialog;
    private TextView loadDialogTip;
    /**
     * Mode of the current waiting dialog, so a repeated call in the same mode while it shows does
     * nothing.
     */
    private boolean loadDialogFullscreen;

    /**
     * Last detected keyboard state; the open and close hooks fire only when it changes.
     */
    private boolean keyboardOpened;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    private BroadcastReceiver networkReceiver;
    /**
     * Null until the first connectivity broadcast, which only records the state, so no change is
     * reported for it.
     */
    private Boolean networkConnected;

    /**
     * Runs delayed toast actions and slot removals; everything it holds is cleared in onDestroy.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Pairs a pushed fragment with the slot view that contains it and the listener to call when it
     * is dismissed.
     */
    private static final class PushedFragment {
        final Fragment fragment;
        final FrameLayout slot;
        final DialogInterface.OnDismissListener dismissListener;

        PushedFragment(Fragment fragment, FrameLayout slot, DialogInterface.OnDismissListener dismissListener) {
            this.fragment = fragment;
            this.slot = slot;
            this.dismissListener = dismissListener;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the onResume/onPause hooks, which receive this same Bundle each time.
        savedState = savedInstanceState;
        fullWindow();
        // The chrome must exist before the root fragment is added, since the transaction targets
        // R.id.fw_content inside it.
        buildChrome();
        registerNetworkReceiver();

        // Only a fresh start builds the fragment; after recreation the FragmentManager restores
        // it, and adding it again would give a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = setupRootFragment(savedInstanceState);
            if (fragment != null) {
                rootFragment = fragment;
                // commitNow runs the transaction before returning, so the fragment is findable by
                // ROOT_FRAGMENT_TAG straight after onCreate.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fw_content, fragment, ROOT_FRAGMENT_TAG)
                        .commitNow();
            }
        } else {
            rootFragment = getSupportFragmentManager().findFragmentByTag(ROOT_FRAGMENT_TAG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subclass hook runs after the framework's own resume.
        onResume(savedState);
    }

    @Override
    protected void onPause() {
        // The subclass hook runs before the framework's own pause.
        onPause(savedState);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a waiting dialog that is still showing before the activity goes away.
        closeSimpleLoadDialog();
        if (networkReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is ignored.
                unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            networkReceiver = null;
        }
        if (rootContainer != null && keyboardListener != null) {
            rootContainer.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        // Drops pending toast actions and slot removals so none of them run after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the root fragment is told of the new intent; pushed fragments are not.
        Fragment root = getRootFragment();
        if (root instanceof BaseFragment) {
            ((BaseFragment<?>) root).onNewIntent(intent);
        }
    }

    /**
     * Called from onResume with the state the activity was created with.
     */
    public void onResume(Bundle savedInstanceState) {
    }

    /**
     * Called from onPause with the state the activity was created with.
     */
    public void onPause(Bundle savedInstanceState) {
    }

    // ---------------------------------------------------------------------------------------
    // Window and chrome

    /**
     * Sets up the window before the chrome is built: the status bar colour (giveStatusBarColor; a
     * transparent colour lets the content draw under the status bar) and the window background
     * (giveWindowColor).
     */
    public void fullWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Read before any change, so by default the status bar keeps the colour the theme gave it.
        int statusBarColor = giveStatusBarColor();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
            // Only a fully transparent colour (alpha 0) lays the content out under the status bar;
            // for example 0x00FFFFFF does, 0x80FFFFFF only tints the bar.
            if (Color.alpha(statusBarColor) == 0) {
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
        window.setBackgroundDrawable(new ColorDrawable(giveWindowColor()));
    }

    /**
     * The status bar colour; the theme's own by default.
     */
    public int giveStatusBarColor() {
        Window window = getWindow();
        // Before Lollipop there is no status bar colour to read, so black is returned.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return window.getStatusBarColor();
        }
        return Color.BLACK;
    }

    /**
     * The window background colour; white by default.
     */
    public int giveWindowColor() {
        return Color.WHITE;
    }

    /**
     * Whether the screen may be closed by a swipe; the framework offers no swipe gesture, so this
     * is only asked by subclasses.
     */
    public boolean checkSldeable() {
        return true;
    }

    public void setStatusBarColor(int color) {
        Window window = getWindow();
        // Does nothing below Lollipop.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }

    private void buildChrome() {
        // Inflated without a parent and installed through super, bypassing the overridden
        // setContentView below, which targets the content area.
        View root = LayoutInflater.from(this).inflate(R.layout.fw_activity_root, null, false);
        super.setContentView(root);
        // The layout's root must be a RootContainer, or this cast throws.
        rootContainer = (RootContainer) root;
        toolbarHolder = root.findViewById(R.id.fw_toolbar_holder);
        floatHolder = root.findViewById(R.id.fw_float_holder);
        contentContainer = root.findViewById(R.id.fw_content);
        maskContainer = root.findViewById(R.id.fw_mask);
        pushContainer = root.findViewById(R.id.fw_push);

        // Built in code and left without a parent until applyToolbarType places it.
        toolbar = new BaseToolbar(this);
        toolbar.setCallback(new BaseToolbar.Callback() {
            @Override
            public void onToolbarNavigationClick() {
                // The navigation icon acts as a back press, so pushed and root fragments get the
                // first say.
                onBackPressed();
            }

            @Override
            public void onToolbarMenuItemClick(int groupId, int itemId) {
                onMenuItemClick(groupId, itemId);
            }
        });
        // Hides the toolbar without storing a type, so the first toolbar call that uses
        // usedToolbar still switches it to TOP.
        applyToolbarType(ToolbarType.HIDE);

        // Runs on every layout pass of the root to notice the keyboard opening or closing.
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        };
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * The root view of the screen (R.id.root).
     */
    public RootContainer getRootContainer() {
        return rootContainer;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with the content area as parent only to get fitting layout params;
        // setContentView(View) attaches it.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, contentContainer, false));
    }

    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view without layout params is given params that fill the content area.
        setContentView(view, lp != null ? lp : new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Before buildChrome has set the content area, the call goes to the window as usual.
        if (contentContainer == null) {
            super.setContentView(view, params);
            return;
        }
        // Only one content layout is kept; the previous one is removed first.
        if (contentLayoutView != null) {
            contentContainer.removeView(contentLayoutView);
        }
        contentLayoutView = view;
        // The content layout goes below a hosted fragment's view.
        contentContainer.addView(view, 0, params);
    }

    /**
     * Puts the layout above the content, below the toolbar; 0 removes it. Returns the view.
     */
    public View setTopContentView(int layoutRes) {
        // The holder is created once and inserted into R.id.fw_body at the content area's current
        // index, which puts it directly before the content area.
        if (topContentHolder == null) {
            LinearLayout body = rootContainer.findViewById(R.id.fw_body);
            topContentHolder = new FrameLayout(this);
            body.addView(topContentHolder, body.indexOfChild(contentContainer), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Old top content is always cleared first, so a call with 0 leaves the holder empty but
        // still in place.
        topContentHolder.removeAllViews();
        if (layoutRes == 0) {
            return null;
        }
        View view = LayoutInflater.from(this).inflate(layoutRes, topContentHolder, false);
        topContentHolder.addView(view);
        return view;
    }

    public int dp2px(float dp) {
        // The cast truncates; for example 16 dp at density 2.75 gives 44 px, and 0.5 dp at density
        // 1 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------------------------------
    // Toolbar

    public void setToolbarType(ToolbarType type) {
        // Null means HIDE; once stored, toolbarType is never null again, so usedToolbar stops
        // forcing TOP.
        toolbarType = type == null ? ToolbarType.HIDE : type;
        applyToolbarType(toolbarType);
    }

    public ToolbarType getToolbarType() {
        return toolbarType == null ? ToolbarType.HIDE : toolbarType;
    }

    private void applyToolbarType(ToolbarType type) {
        if (toolbar == null) {
            return;
        }
        // The toolbar is detached from whichever holder has it, since a view can have only one
        // parent.
        if (toolbar.getParent() instanceof ViewGroup) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
        }
        if (type == ToolbarType.TOP) {
            toolbarHolder.addView(toolbar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (type == ToolbarType.FLOAT) {
            floatHolder.addView(toolbar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // For HIDE both holders go GONE and the toolbar stays detached.
        toolbarHolder.setVisibility(type == ToolbarType.TOP ? View.VISIBLE : View.GONE);
        floatHolder.setVisibility(type == ToolbarType.FLOAT ? View.VISIBLE : View.GONE);
    }

    /**
     * A toolbar call shows the toolbar (TOP) unless a type was chosen before.
     */
    private BaseToolbar usedToolbar() {
        // Once any type is stored, HIDE included, toolbar calls no longer show the toolbar.
        if (toolbarType == null) {
            setToolbarType(ToolbarType.TOP);
        }
        return toolbar;
    }

    /**
     * An empty title touches the toolbar without showing it; a non-empty title shows it as TOP if
     * no type was chosen yet.
     */
    public void setToolbarCenterTitle(CharSequence title) {
        (TextUtils.isEmpty(title) ? toolbar : usedToolbar()).setTitle(title);
    }

    public void setToolbarCenterTitle(int titleRes) {
        setToolbarCenterTitle(getString(titleRes));
    }

    /**
     * Shows a view in the middle of the toolbar instead of the title; null brings the title back.
     */
    public void setToolbarCenterCustomView(View view) {
        (view == null ? toolbar : usedToolbar()).setCenterCustomView(view);
    }

    /**
     * Goes through usedToolbar, so it also shows the toolbar as TOP if no type was chosen yet.
     */
    public void showToolbarNavigationIcon() {
        usedToolbar().setBackEnabled(true);
    }

    /**
     * Enabling shows the toolbar like the other calls; disabling does not change its visibility.
     */
    public void setToolbarBackEnabled(boolean enabled) {
        (enabled ? usedToolbar() : toolbar).setBackEnabled(enabled);
    }

    /**
     * Acts on the toolbar without choosing a type, so the toolbar stays hidden if none was set.
     */
    public void setToolbarBottomLineVisibility(boolean visible) {
        toolbar.setBottomLineVisible(visible);
    }

    /**
     * Like the bottom line setter, this does not choose a type or show the toolbar.
     */
    public void setToolbarBackground(Drawable drawable) {
        toolbar.setBarBackground(drawable);
    }

    /**
     * Fills the toolbar menu from a menu resource; a click arrives in onMenuItemClick.
     */
    public void setToolbarMenu(int menuRes) {
        // Also shows the toolbar as TOP if no type was chosen yet.
        usedToolbar().setMenu(menuRes);
    }

    /**
     * A toolbar menu item was clicked.
     */
    public void onMenuItemClick(int groupId, int itemId) {
    }

    // ---------------------------------------------------------------------------------------
    // Content mask

    /**
     * Inflates the layout as the mask drawn over the content; it stays hidden until
     * showContentMaskView.
     */
    public View setContentMaskView(int layoutRes) {
        // Any previous mask is removed; 0 leaves the container empty and the method returns null.
        maskContainer.removeAllViews();
        maskView = null;
        if (layoutRes != 0) {
            maskView = LayoutInflater.from(this).inflate(layoutRes, maskContainer, false);
            maskContainer.addView(maskView);
        }
        return maskView;
    }

    public View getContentMaskView() {
        return maskView;
    }

    public void showContentMaskView() {
        // Only changes visibility, so showing with no mask view set shows an empty container.
        maskContainer.setVisibility(View.VISIBLE);
    }

    public void hideContentMaskView() {
        maskContainer.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------------------------------
    // Hosted fragment

    /**
     * Builds the fragment this activity hosts: by default the class named by the intent's
     * "fragment" extra, with the "args" Bundle as its arguments; null when there is none.
     */
    public Fragment setupRootFragment(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // No intent or no class name gives null, and onCreate then hosts no fragment.
        String className = intent == null ? null : intent.getStringExtra(EXTRA_FRAGMENT);
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        // The FragmentFactory instantiates the class by name through this activity's class loader;
        // a name that is not a Fragment class throws.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), className);
        Bundle args = intent.getBundleExtra(EXTRA_ARGS);
        // Arguments are always set, an empty Bundle when the intent has none.
        fragment.setArguments(args != null ? args : new Bundle());
        return fragment;
    }

    /**
     * The hosted fragment, or null.
     */
    public Fragment getRootFragment() {
        // Looked up by tag when not cached, which also finds a fragment restored after recreation.
        if (rootFragment == null) {
            rootFragment = getSupportFragmentManager().findFragmentByTag(ROOT_FRAGMENT_TAG);
        }
        return rootFragment;
    }

    /**
     * Told by the hosted fragment once its view exists; hands on to onRootFragmentViewCreated.
     */
    public void rootFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {
        // The fragment argument is not passed on; the hook receives only the view and the state.
        onRootFragmentViewCreated(view, savedInstanceState);
    }

    public void onRootFragmentViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Whether the fragment is the one this activity hosts from its intent.
     */
    public boolean isRootFragment(Fragment fragment) {
        // Compared by identity; null never counts as the root.
        return fragment != null && fragment == getRootFragment();
    }

    // ---------------------------------------------------------------------------------------
    // Opening screens

    /**
     * The intent that opens a fragment in a host activity (UniversalActivity when activity is
     * null).
     */
    public static Intent createFragmentIntent(Context context, Class<?> fragment, Class<? extends Activity> activity, Bundle args) {
        Intent intent = new Intent(context, activity != null ? activity : cn.fenvatec.core.UniversalActivity.class);
        // Only the class name travels in the intent; setupRootFragment in the opened activity
        // instantiates it.
        intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
        // Without args the extra is left out, and the opened fragment gets an empty Bundle
        // instead.
        if (args != null) {
            intent.putExtra(EXTRA_ARGS, args);
        }
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public void startFragment(Class<? extends Fragment> fragment) {
        startFragment(fragment, null, null);
    }

    public void startFragment(Class<? extends Fragment> fragment, Bundle args) {
        startFragment(fragment, null, args);
    }

    public void startFragment(Class<? extends Fragment> fragment, Class<? extends Activity> activity) {
        startFragment(fragment, activity, null);
    }

    public void startFragment(Class<? extends Fragment> fragment, Class<? extends Activity> activity, Bundle args) {
        startActivity(createFragmentIntent(this, fragment, activity, args));
    }

    /**
     * Shows the fragment over this screen (pinned to the bottom, over a dimmed layer) until it
     * finishes, back is pressed or the dimmed area is tapped.
     */
    public void showPushDialog(Fragment fragment) {
        showPushDialog(fragment, null);
    }

    public void showPushDialog(Fragment fragment, DialogInterface.OnDismissListener dismissListener) {
        // Nothing happens for a null fragment or while the activity is finishing.
        if (fragment == null || isFinishing()) {
            return;
        }
        final FrameLayout slot = new FrameLayout(this);
        // A generated id lets the transaction below use this slot as the fragment's container.
        slot.setId(View.generateViewId());
        // Half-transparent black fills the slot behind the pushed fragment, forming the dimmed
        // layer.
        slot.setBackgroundColor(0x80000000);
        // Clickable so taps on the dimmed area never fall through to the screen below and reach
        // the listener set next.
        slot.setClickable(true);
        final PushedFragment entry = new PushedFragment(fragment, slot, dismissListener);
        slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed area dismisses this entry's fragment.
                dismissPushDialog(entry.fragment);
            }
        });
        pushContainer.addView(slot, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pushContainer.setVisibility(View.VISIBLE);
        // Recorded before the fragment is added, so isPushedFragment already answers true during
        // the fragment's own lifecycle callbacks.
        pushedFragments.add(entry);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment<?>) fragment).markPushed();
        }
        // A one-shot listener that waits for this fragment's view and then unregisters itself;
        // false means fragments in child managers are not watched.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                if (f == entry.fragment) {
                    // Taps on the pushed screen itself stay there and do not reach the dimmed slot
                    // (a BaseFragment's view fills the slot; it makes its own screen take its taps).
                    if (!(f instanceof BaseFragment)) {
                        v.setClickable(true);
                    }
                    fm.unregisterFragmentLifecycleCallbacks(this);
                }
            }
        }, false);
        // The tag includes the slot id, so every pushed fragment gets its own tag.
        getSupportFragmentManager().beginTransaction()
                .add(slot.getId(), fragment, "BaseActivity.Pushed." + slot.getId())
                .commitAllowingStateLoss();
    }

    public boolean isPushedFragment(Fragment fragment) {
        // Compared by identity.
        for (PushedFragment entry : pushedFragments) {
            if (entry.fragment == fragment) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes a fragment shown by showPushDialog.
     */
    public void dismissPushDialog(Fragment fragment) {
        // Unknown fragments are ignored, so dismissing the same fragment twice does nothing the
        // second time.
        PushedFragment found = null;
        for (PushedFragment entry : pushedFragments) {
            if (entry.fragment == fragment) {
                found = entry;
                break;
            }
        }
        if (found == null) {
            return;
        }
        // Removed from the list first, so back and key routing move to the next entry at once.
        pushedFragments.remove(found);
        FragmentManager fm = getSupportFragmentManager();
        // No transaction is attempted once the FragmentManager is destroyed.
        if (!fm.isDestroyed()) {
            fm.beginTransaction().remove(found.fragment).commitAllowingStateLoss();
        }
        final FrameLayout slot = found.slot;
        // The slot leaves the view tree in a later main-loop message rather than at once; the
        // container hides only if no entry is left when that message runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pushContainer.removeView(slot);
                if (pushedFragments.isEmpty()) {
                    pushContainer.setVisibility(View.GONE);
                }
            }
        });
        if (found.dismissListener != null) {
            // The listener receives null as its dialog, since no Dialog object exists for a push.
            found.dismissListener.onDismiss(null);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Back, keys, permissions

    @Override
    public void onBackPressed() {
        // While anything is pushed, back goes to the top entry only: a BaseFragment may consume
        // it, otherwise the entry is dismissed, and back never reaches the root fragment or the
        // activity.
        if (!pushedFragments.isEmpty()) {
            Fragment top = pushedFragments.get(pushedFragments.size() - 1).fragment;
            if (!(top instanceof BaseFragment) || !((BaseFragment<?>) top).onBackPressed()) {
                dismissPushDialog(top);
            }
            return;
        }
        Fragment root = getRootFragment();
        // Next the root fragment, if it is added and a BaseFragment; when it does not consume
        // back, the default handling runs.
        if (root instanceof BaseFragment && root.isAdded() && ((BaseFragment<?>) root).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackPressed, so it is not offered to the fragments here.
        Fragment front = pushedFragments.isEmpty() ? getRootFragment()
                : pushedFragments.get(pushedFragments.size() - 1).fragment;
        if (keyCode != KeyEvent.KEYCODE_BACK && front instanceof BaseFragment && front.isAdded()) {
            BaseFragment<?> fragment = (BaseFragment<?>) front;
            // onKeyEvent is asked first, and onKeyDown only when onKeyEvent returns false; either
            // returning true stops the event here.
            if (fragment.onKeyEvent(keyCode) || fragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Pairs entries by index up to the shorter array; for example two permissions with one
        // result report only the first.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // The activity hook runs first, then every added BaseFragment, child fragments
            // included, for the same permission.
            onRequestPermissionsResult(permissions[i], granted);
            for (BaseFragment<?> fragment : collectBaseFragments()) {
                fragment.onPermissionResult(permissions[i], granted);
            }
        }
    }

    /**
     * One permission's result, after a request made by this activity.
     */
    public void onRequestPermissionsResult(String permission, boolean granted) {
    }

    // ---------------------------------------------------------------------------------------
    // Events

    /**
     * Sends an event to every screen of the app: each BaseActivity receives it in
     * onReceiveLocalBroadcastReceiver and its fragments in onFragmentResult.
     */
    public void sendLocalBroadcast(String action, Bundle args) {
        sendLocalBroadcast(this, action, args);
    }

    public static void sendLocalBroadcast(Context context, String action, Bundle args) {
        // An empty or null action is dropped.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Through BaseApplication the event reaches every screen; without an instance only the
        // sending activity gets it.
        BaseApplication app = BaseApplication.getInstance();
        if (app != null) {
            app.notifyEvent(action, args);
        } else if (context instanceof BaseActivity) {
            ((BaseActivity<?>) context).dispatchEvent(action, args);
        }
    }

    /**
     * Delivers an app event to this activity and to its fragments.
     */
    public void dispatchEvent(String action, Bundle args) {
        // A destroyed activity ignores events.
        if (isDestroyed()) {
            return;
        }
        onReceiveLocalBroadcastReceiver(action, args);
        // Fragments get the event after the activity's own hook.
        for (BaseFragment<?> fragment : collectBaseFragments()) {
            fragment.onFragmentResult(action, args);
        }
    }

    /**
     * An app event sent by sendLocalBroadcast (or BaseApplication.notifyEvent).
     */
    public void onReceiveLocalBroadcastReceiver(String action, Bundle args) {
    }

    /**
     * Every BaseFragment added to this activity, child fragments included.
     */
    public List<BaseFragment<?>> collectBaseFragments() {
        List<BaseFragment<?>> result = new ArrayList<>();
        collectBaseFragments(getSupportFragmentManager(), result);
        return result;
    }

    private static void collectBaseFragments(FragmentManager fm, List<BaseFragment<?>> out) {
        if (fm == null) {
            return;
        }
        // Walks a copy of the manager's list; fragments that are not added are skipped along with
        // their children.
        for (Fragment fragment : new ArrayList<>(fm.getFragments())) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (fragment instanceof BaseFragment) {
                out.add((BaseFragment<?>) fragment);
            }
            // Depth-first, a fragment before its children; for example the root, the root's
            // children, then pushed fragments in push order.
            collectBaseFragments(fragment.getChildFragmentManager(), out);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Messages and dialogs

    public void toast(CharSequence message) {
        // An empty or null message shows nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The application context is used, so the toast does not refer to this activity.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the toast, then runs the action once the toast has gone.
     */
    public void toast(CharSequence message, final Runnable after) {
        toast(message);
        if (after != null) {
            // With an empty message no toast is shown and the action is posted without delay;
            // either way onDestroy drops it if still pending.
            mainHandler.postDelayed(after, TextUtils.isEmpty(message) ? 0 : 2000);
        }
    }

    /**
     * A dialog with one button.
     */
    public void showConfirmDialog(CharSequence message, String buttonText, Runnable onButton,
                                  DialogInterface.OnDismissListener dismissListener) {
        // Nothing is shown while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        createConfirmDialog(this, message, buttonText, null, onButton, null, dismissListener).show();
    }

    /**
     * A dialog with two buttons; each text goes with the action of the same place.
     */
    public void showConfirmDialog(CharSequence message, String firstText, String secondText,
                                  Runnable onFirst, Runnable onSecond,
                                  DialogInterface.OnDismissListener dismissListener) {
        if (isFinishing()) {
            return;
        }
        createConfirmDialog(this, message, firstText, secondText, onFirst, onSecond, dismissListener).show();
    }

    static AlertDialog createConfirmDialog(Context context, CharSequence message, String firstText, String secondText,
                                           final Runnable onFirst, final Runnable onSecond,
                                           DialogInterface.OnDismissListener dismissListener) {
        // Not cancelable, so back or a tap outside cannot close it; only a button does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
        if (secondText == null) {
            // With one button it is the positive button, and a null text falls back to
            // R.string.dialog_text_11.
            builder.setPositiveButton(firstText == null ? context.getString(R.string.dialog_text_11) : firstText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (onFirst != null) {
                                onFirst.run();
                            }
                        }
                    });
        } else {
            // With two buttons the first text goes on the negative button and the second on the
            // positive, so the platform places them by role.
            builder.setNegativeButton(firstText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onFirst != null) {
                        onFirst.run();
                    }
                }
            });
            builder.setPositiveButton(secondText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onSecond != null) {
                        onSecond.run();
                    }
                }
            });
        }
        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        return builder.create();
    }

    /**
     * Shows the waiting dialog (a spinner with an optional tip) over the screen.
     */
    public void showSimpleLoadDialog() {
        showLoadDialog(false);
    }

    /**
     * The waiting dialog covering the whole screen.
     */
    public void showSimpleLoadDialog_Fullscreen() {
        showLoadDialog(true);
    }

    public void updateSimpleLoadDialogTip(String tip) {
        // Does nothing when no dialog exists, so a tip set before a dialog is shown is not kept.
        if (loadDialogTip != null) {
            loadDialogTip.setText(tip);
            // An empty tip hides the text view, so the box shows only the spinner.
            loadDialogTip.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        }
    }

    public void closeSimpleLoadDialog() {
        if (loadDialog != null) {
            // dismiss can throw IllegalArgumentException when the dialog's window is already
            // detached; that case is ignored.
            if (loadDialog.isShowing()) {
                try {
                    loadDialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                    // The window was already gone.
                }
            }
            // Both references are cleared even if the dialog was not showing, so the next show
            // builds a fresh one.
            loadDialog = null;
            loadDialogTip = null;
        }
    }

    public boolean isSimpleLoadDialogShowing() {
        return loadDialog != null && loadDialog.isShowing();
    }

    private void showLoadDialog(boolean fullscreen) {
        // No dialog is built for a finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The same mode already showing is kept; a different mode replaces it, e.g. a fullscreen
        // call while a normal dialog shows closes that one and builds a new one.
        if (loadDialog != null && loadDialog.isShowing() && loadDialogFullscreen == fullscreen) {
            return;
        }
        closeSimpleLoadDialog();
        loadDialogFullscreen = fullscreen;

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither back nor outside taps close it; only closeSimpleLoadDialog does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = dp2px(16);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Black at about 80% opacity behind the spinner and tip.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp2px(8));
        box.setBackground(background);
        // The box keeps at least a 96 dp square even without a tip.
        box.setMinimumWidth(dp2px(96));
        box.setMinimumHeight(dp2px(96));

        ProgressBar progress = new ProgressBar(this);
        box.addView(progress, new LinearLayout.LayoutParams(dp2px(40), dp2px(40)));
        TextView tip = new TextView(this);
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tip.setGravity(Gravity.CENTER);
        // Hidden until updateSimpleLoadDialogTip gives a non-empty tip.
        tip.setVisibility(View.GONE);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = dp2px(8);
        box.addView(tip, tipParams);

        // Fullscreen wraps the box in a frame that fills the window and centres it; otherwise the
        // dialog window wraps the box.
        if (fullscreen) {
            FrameLayout full = new FrameLayout(this);
            full.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            dialog.setContentView(full);
        } else {
            dialog.setContentView(box);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dim is cleared, so the screen behind stays at full brightness.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (fullscreen) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        // Stored before show, so closeSimpleLoadDialog and the tip update work as soon as it
        // appears.
        loadDialog = dialog;
        loadDialogTip = tip;
        dialog.show();
    }

    // ---------------------------------------------------------------------------------------
    // Requests

    public <T> void request(Class<?> api, String method, Map<String, String> params, ApiCallback<T> callback) {
        // This activity is passed as the request's owner.
        ApiClient.getInstance().request(this, api, method, params, callback);
    }

    /**
     * The request with its call made by ApiClient.createCall, cached when cache is true.
     */
    public <T> void request(Class<?> api, String method, Map<String, String> params, boolean cache, ApiCallback<T> callback) {
        // The cache flag goes to the call factory; the resulting call is then run with this
        // activity as owner.
        Call<T> call = ApiClient.getInstance().createCBSRequestCall(this, api, method, params, cache);
        ApiClient.getInstance().request(this, call, callback);
    }

    @Override
    public boolean responseCallbackable() {
        // False once the activity is finishing or destroyed.
        return !isFinishing() && !isDestroyed();
    }

    // ---------------------------------------------------------------------------------------
    // Network, keyboard, analytics

    public boolean hasConnectedNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asked when the network comes back, with the ConnectivityManager TYPE_* of the network;
     * true calls onRefreshAfterNetworkConnected.
     */
    public boolean checkRefreshAfterNetworkConnected(int networkType) {
        return false;
    }

    public void onRefreshAfterNetworkConnected(int networkType) {
    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                boolean connected = info != null && info.isConnected();
                // Keeps the previous state for comparison before storing the new one.
                Boolean before = networkConnected;
                networkConnected = connected;
                // A change is reported only when a previous state is known and differs; e.g. null
                // then true reports nothing, true then false does.
                if (before != null && before != connected) {
                    // The type name is null when there is no active network.
                    String netInfo = info == null ? null : info.getTypeName();
                    for (BaseFragment<?> fragment : collectBaseFragments()) {
                        fragment.onNetworkChanged(netInfo, connected);
                    }
                }
                // Only a change from false to true asks for a refresh; info is non-null here
                // because connected was derived from it.
                if (connected && before != null && !before) {
                    int type = info.getType();
                    if (checkRefreshAfterNetworkConnected(type)) {
                        onRefreshAfterNetworkConnected(type);
                    }
                }
            }
        };
        // Registered from onCreate and unregistered in onDestroy.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void checkKeyboard() {
        if (rootContainer == null) {
            return;
        }
        // Measures against the window's root view, not only the chrome.
        View rootView = rootContainer.getRootView();
        int height = rootView.getHeight();
        // Skipped until a layout pass has given the root a height.
        if (height <= 0) {
            return;
        }
        Rect visible = new Rect();
        rootContainer.getWindowVisibleDisplayFrame(visible);
        // Open when more than 15% of the height lies below the visible frame; e.g. height 2000 and
        // visible bottom 1100 hides 900 > 300, open; bottom 1900 hides 100, closed.
        boolean opened = height - visible.bottom > height * 0.15f;
        // The hooks fire only on a change of state, not on every layout pass.
        if (opened != keyboardOpened) {
            keyboardOpened = opened;
            if (opened) {
                onKeyboardOpened();
            } else {
                onKeyboardClosed();
            }
        }
    }

    public boolean isKeyboardOpened() {
        return keyboardOpened;
    }

    public void onKeyboardOpened() {
    }

    public void onKeyboardClosed() {
    }

    /**
     * Records an analytics event. There is no analytics service, so it is only logged.
     */
    public void analysisEvent(String event) {
        // Only writes the event name to the debug log.
        Log.d(TAG, "analysisEvent " + event);
    }
}
