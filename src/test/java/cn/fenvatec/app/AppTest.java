package cn.fenvatec.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalritec.core.base.ApiClient;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.LoginActivity;
import standin.StandInServer;

/**
 * What the app's tests share: the stand-in server (back at its seed data before each test) with the
 * app pointed at it, waiting for answers, following the screens the app opens, and logging in as
 * the seeded doctor through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The seeded doctor's phone and password. PHONE also keys the SMS codes the CA tests read
     * back.
     */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "Doctor2024";

    /**
     * Intents taken off the application's started-activity queue but not yet claimed by started().
     * They stay here, so looking for one screen does not drop another the app opened at the same
     * time.
     */
    private final List<Intent> opened = new ArrayList<>();

    @Before
    public void startServer() {
        // start() gives the URL the app must use. reset() runs before any screen sends a request,
        // so each test begins on the seed data.
        String url = StandInServer.start();
        StandInServer.reset();
        SP.getInstance().setServerHost(url);
    }

    /**
     * The requests the screens sent end in the test that made them: answered after the server's
     * reset, they would end the next test's session.
     */
    @After
    public void finishRequests() {
        // Assumes Retrofit's call factory is ApiClient's OkHttpClient; its dispatcher counts the
        // calls running and the calls queued.
        okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) ApiClient.getInstance().getRetrofit().callFactory()).dispatcher();
        // A one-element array, so the lambda can keep the time the dispatcher last went quiet.
        long[] quietSince = {0};
        waitFor(() -> {
            if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
                quietSince[0] = 0;
            } else if (quietSince[0] == 0) {
                quietSince[0] = System.currentTimeMillis();
            }
            // Ends only after 300 ms with nothing running or queued. An answer handled on the main
            // looper can send a follow-up request, so one idle look could end too early.
            return quietSince[0] > 0 && System.currentTimeMillis() - quietSince[0] > 300;
        });
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000; // a loaded machine answers slowly
        while (true) {
            // OkHttp threads post their answers to the paused main looper; they run only when it
            // is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once 60 s of wall-clock time have passed, instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent of the screen of that class that the app opened since the last look. */
    public Intent started(Class<? extends Activity> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so the queue is drained into
        // opened.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            opened.add(intent);
        }
        for (Intent i : opened) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                // Removes the intent and returns at once, so the list is not iterated after the
                // change; each intent is claimed only once.
                opened.remove(i);
                return i;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not opened");
    }

    /** Opens the screen the app started, as the system would. */
    public <T extends Activity> T open(Class<T> screen) {
        // started() throws if the screen has not been started yet. Use await() when the screen
        // opens only after an answer.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** Logs in as the seeded doctor on the login screen, and returns that screen. */
    public LoginActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name_input)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password_input)).setText(PASSWORD);
        login.findViewById(R.id.check_box).performClick();
        login.findViewById(R.id.login).performClick();
        // The logged-in flag is set only when the login answer has been handled on the main
        // looper.
        waitFor(() -> SP.getInstance().isLoggedIn());
        return login;
    }

    /** The texts that a view and its children show, for checks and the start command's print. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString();
    }

    /** Prints the texts that the screen shows and saves a picture of it to target/start-NAME.png. */
    public static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ":" + texts(root));
        // A view that has not been laid out is 0 wide. createBitmap rejects a 0 size, so the
        // picture is at least 1 x 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Views that are not visible, and everything under them, are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over the hint. An empty field with hint "PIN" adds " | (PIN)".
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
