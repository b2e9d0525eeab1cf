package cn.fenvatec.app.workstation;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.fenvatec.app.AppTest;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.common.AudioUtils;

/**
 * For tests of jobs that start on the workstation home: logging in to the main screen, tapping a
 * cell of the home's list, and opening the screens that follow. A tall screen shows each list
 * whole. Native graphics as AppStart's, so that the tests share its sandbox (the app's native
 * library loads into one class loader only).
 */
@Config(qualifiers = "w360dp-h1800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class WorkstationHomeTest extends AppTest {

    /**
     * Forgets the taps of earlier tests: AudioUtils.isFastClick keeps each button's last tap time
     * in a static map, and the clock starts again with each test, so a tap could count as a
     * repeat of one made in another test.
     */
    @Before
    public void forgetTaps() throws Exception {
        Field taps = AudioUtils.class.getDeclaredField("lastClicks");
        taps.setAccessible(true);
        ((Map<?, ?>) taps.get(null)).clear();
    }

    /**
     * Lets the requests still on their way answer within this test: a late answer would reach the
     * next test with a session the server no longer knows, and log it out.
     */
    @After
    public void finishRequests() {
        okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) ApiClient.getInstance().getRetrofit().callFactory()).dispatcher();
        for (int i = 0; i < 3; i++) {
            try { waitFor(() -> dispatcher.runningCallsCount() == 0); } catch (AssertionError e) { for (okhttp3.Call c : dispatcher.runningCalls()) System.out.println("DEBUG running " + c.request().url() + " " + c.request().method()); throw e; }
        }
    }

    /** Logs in as the seeded doctor and opens the main screen the login leads to. */
    public MainActivity home() {
        login();
        return await(MainActivity.class);
    }

    /** Scrolls the workstation home's list until the view shows, and taps it. */
    public void tap(MainActivity main, int id) {
        WSHomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WSHomeFragment) {
                home = (WSHomeFragment) f;
            }
        }
        assertNotNull("the workstation home shows", home);
        RecyclerView list = home.getRecyclerView();
        for (int i = 0; i < list.getAdapter().getItemCount() && main.findViewById(id) == null; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View view = main.findViewById(id);
        assertNotNull("the home shows the cell", view);
        view.performClick();
    }

    /** Waits until the app opens a screen of that class (after an answer, say), and opens it. */
    public <T extends Activity> T await(Class<T> screen) {
        Intent intent = awaitStart(screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the app opens a screen of that class, and gives its intent. */
    public Intent awaitStart(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            try {
                found[0] = started(screen);
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
        return found[0];
    }

    /**
     * Waits for the condition while the clock moves on, so that frames are drawn: for what shows
     * after a layout or an animation (a pager's page, an image loaded into its view).
     */
    public static void waitDrawn(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The fragment a screen hosts. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F root(Activity screen) {
        return (F) ((BaseActivity<?>) screen).getRootFragment();
    }

    /** The view of a list's row (scrolled to it). */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " shows", holder);
        return holder.itemView;
    }
}
