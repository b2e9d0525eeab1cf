package cn.fenvatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.GuideActivity;
import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.app.main.WelcomeActivity;
import cn.fenvatec.app.usercenter.UCPopPolicyActivity;
import standin.StandInServer;

/**
 * Starts the app as a user does, on a first run: the launcher opens the guide under the policy
 * prompt, and the guide's last page leads to the login screen. Prints each screen's texts and saves
 * a picture of it (target/start-*.png); `mvn test -Dtest=AppStart` is the start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void firstRunShowsGuideThenLogin() throws Exception {
        SP.getInstance().setServerHost(StandInServer.start());
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent guideIntent = started(GuideActivity.class);
        started(UCPopPolicyActivity.class);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        show("guide", guide);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        TextView next = guide.findViewById(R.id.next);
        assertEquals(View.INVISIBLE, next.getVisibility());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();

        Intent loginIntent = started(LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        assertNotNull(login.findViewById(R.id.login));
        show("login", login);
    }

    /** The intent of the screen of that class that was opened since the last look. */
    static Intent started(Class<? extends Activity> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            OPENED.add(intent);
        }
        for (Intent opened : OPENED) {
            if (opened.getComponent() != null && screen.getName().equals(opened.getComponent().getClassName())) {
                OPENED.remove(opened);
                return opened;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not opened");
    }

    private static final List<Intent> OPENED = new ArrayList<>();

    /** Prints the texts that the screen shows and saves a picture of it. */
    static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ":" + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.append(" | ").append(text);
            } else if (hint != null && hint.length() > 0) {
                texts.append(" | (").append(hint).append(')');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
