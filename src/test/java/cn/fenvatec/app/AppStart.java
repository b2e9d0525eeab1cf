package cn.fenvatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        started(UCPopPolicyActivity.class);
        GuideActivity guide = open(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        TextView next = guide.findViewById(R.id.next);
        assertEquals(View.INVISIBLE, next.getVisibility());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        show("guide", guide);
        next.performClick();

        LoginActivity login = open(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.login));
        show("login", login);
    }
}
