/*
 * Shows a toolbar-less pager of three guide images with a next button that appears only on the
 * last page. Tapping next sends the user to login, or to WelcomeRouter.fetchOrRoute when SP
 * reports a logged-in user. A receiver for ACTION_CLOSE_SYSTEM_DIALOGS is registered in onCreate
 * and unregistered in onDestroy, and back presses are ignored.
 */
package cn.fenvatec.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityViewModel;
import unnamed.PagerAdapterBase;
import unnamed.WelcomeRouter;

public class GuideActivity extends BaseActivity<ActivityViewModel> {
    /**
     * Builds each page view on demand and removes it in destroyItem; the view itself is the key
     * object, which isViewFromObject compares by identity.
     */
    public static class GuidePagerAdapter extends PagerAdapterBase {
        public List<String> pages = new ArrayList<>();

        public GuidePagerAdapter(String packageName) {
            pages.add("res://" + packageName + "/2131231025");
            pages.add("res://" + packageName + "/2131231026");
            pages.add("res://" + packageName + "/2131231027");
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching and then added explicitly, so the returned view is the
            // same object later passed to destroyItem.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_guide_item, container, false);
            SimpleDraweeView pic = (SimpleDraweeView) view.findViewById(R.id.guide_item_pic);
            // Passes the page's URI to ApiClient's loadImage together with that page's image view.
            ApiClient.getInstance().loadImage(pic, pages.get(position));
            container.addView(view);
            return view;
        }
    }

    @Override
    public void fullWindow() {
        super.fullWindow();
    }

    @Override
    public int giveStatusBarColor() {
        return super.giveStatusBarColor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(ToolbarType.HIDE);
        setContentView(R.layout.activity_guide);

        // The adapter is final so the page listener can read its page count.
        final GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(getPackageName());
        final ViewPager vp = (ViewPager)findViewById(R.id.view_pager);
        if (vp != null) {
            vp.setAdapter(pagerAdapter);
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {}
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageSelected(int position) {
                    TextView next = (TextView)findViewById(R.id.next);
                    if (next != null) {
                        // The last index is getCount() - 1, so with three pages only position 2
                        // shows next and swiping back hides it again.
                        next.setVisibility(position == pagerAdapter.getCount() - 1 ?
                                View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
        }

        final TextView next = (TextView)findViewById(R.id.next);
        if (next != null) {
            // Hidden at first because the pager opens on its first page, not the last.
            next.setVisibility(View.INVISIBLE);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks go through the static onNextClicked, which calls navigateAfterGuide
                    // on this activity.
                    onNextClicked(GuideActivity.this);
                }
            });
        }

        IntentFilter closeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeKeyReceiver = new HomeKeyReceiver();
        // Registered here and paired with the unregister in onDestroy, so the receiver lives only
        // as long as the activity.
        registerReceiver(homeKeyReceiver, closeFilter);
    }

    @Override
    public void onDestroy() {
        // The null check covers an onCreate that never reached registration.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 引导页不响应返回键
    @Override
    public void onBackPressed() { }

    @Override
    public void onResume(Bundle savedInstanceState) {
        super.onResume(savedInstanceState);
    }

    @Override
    public void onPause(Bundle savedInstanceState) {
        super.onPause(savedInstanceState);
    }

    // 监听关闭系统对话框的广播，用于识别 Home 键
    public HomeKeyReceiver homeKeyReceiver;
    /**
     * Reacts only to ACTION_CLOSE_SYSTEM_DIALOGS broadcasts whose reason extra equals "homekey";
     * any other action or reason is ignored.
     */
    public static class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    // Home 键
                    echoFlag(true);
                }
            }
        }
    }

    /**
     * Returns its argument unchanged.
     */
    public static boolean echoFlag(boolean b) {
        return b;
    }

    public static void doNothing() { }

    /**
     * Static entry point for the next button, taking the activity to act on.
     */
    public static void onNextClicked(GuideActivity that) {
        that.navigateAfterGuide();
    }

    public final void navigateAfterGuide() {
        // Which route is taken depends only on SP's login flag at the moment next is tapped.
        if (!SP.getInstance().isLoggedIn()) {
            WelcomeRouter.openLogin(this);
        } else {
            WelcomeRouter.fetchOrRoute(this);
        }
    }
}
