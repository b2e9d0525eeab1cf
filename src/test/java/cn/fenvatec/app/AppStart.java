package cn.fenvatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import cn.fenvatec.app.main.GuideActivity;
import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.app.main.WelcomeActivity;
import cn.fenvatec.app.usercenter.UCPopPolicyActivity;

/**
 * Starts the app as a user does, on a first run: the launcher opens the guide under the policy
 * prompt, and the guide's last page leads to the login screen. Prints each screen's texts and saves
 * a picture of it (target/start-*.png); `mvn test -Dtest=AppStart` is the start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
    @Test
    public void firstRunShowsGuideThenLogin() throws Exception {
        // setup takes the launcher through create, start, resume and a visible window.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        started(UCPopPolicyActivity.class);
        GuideActivity guide = open(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        TextView next = guide.findViewById(R.id.next);
        // The next button stays invisible until the last page is reached.
        assertEquals(View.INVISIBLE, next.getVisibility());
        // count - 1 is the last page index, for example 3 for four pages.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        // Robolectric draws no frames: time passes and the screen is drawn, as on a device, until the
        // page has scrolled in and its picture (loaded on Fresco's threads) has faded in.
        View screen = guide.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws for a zero width or
        // height.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            // 16 ms is about one frame at 60 frames a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(frame);
            return pageImageShown(pager);
        });
        show("guide", guide);
        next.performClick();

        LoginActivity login = open(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.login));
        show("login", login);
    }

    /** Whether the guide page fills the pager and shows its picture, faded in (Fresco loads it on its own threads). */
    private static boolean pageImageShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the scroll offset is the one fully in view; while
            // the pager scrolls, no page matches.
            if (page.getLeft() == pager.getScrollX()) {
                GenericDraweeHierarchy picture = ((SimpleDraweeView) page.findViewById(R.id.guide_item_pic)).getHierarchy();
                return picture.hasImage()
                        && ((FadeDrawable) picture.getTopLevelDrawable().getCurrent()).getTransitionState() == FadeDrawable.TRANSITION_NONE;
            }
        }
        return false;
    }
}
