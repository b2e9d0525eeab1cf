package cn.fenvatec.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import cn.fenvatec.core.UniversalActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.fenvatec.app.AppTest;
import cn.fenvatec.app.R;
import cn.fenvatec.app.main.MainActivity;
import standin.StandInServer;

/**
 * What the user-centre tests share: logging in as the seeded doctor (a full account, user status 0)
 * and going to the main screen's last tab, opening the screens the app starts, answering dialogs
 * and reading toasts. A tall screen shows each list whole. The graphics mode is AppStart's, so that
 * the tests share one sandbox (the app's native libraries load into one class loader only).
 */
@Config(qualifiers = "w360dp-h1800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class UserCentreTest extends AppTest {


    /** Logs in as a full account (user status 0) and waits for the main screen, which it opens. */
    public MainActivity mainScreen() {
        // The status is set before logging in, because the home's rows are built from the status
        // the app reads after login.
        StandInServer.setUserStatus(PHONE, 0, 1);
        login();
        // The login screen starts MainActivity; only once that start is recorded can open() build
        // it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return open(MainActivity.class);
    }

    /** Clicks the main screen's tab and waits for its fragment to show the view. */
    @SuppressWarnings("unchecked")
    public static <F extends BaseFragment<?>> F tab(MainActivity main, int tabId, Class<F> type, int viewId) {
        // Tapping a tab before the main content is visible does nothing.
        waitFor(() -> main.findViewById(tabId).getVisibility() == View.VISIBLE); // the tabs work once the main content shows
        main.findViewById(tabId).performClick();
        // The one-element array lets the lambda hand back the fragment it finds. When several
        // fragments match, the last one listed wins.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((BaseFragment<?>) f).findView(viewId) != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (F) found[0];
    }

    /** Logs in and opens the main screen's last tab, the user centre. */
    public UCHomeFragment userCentre() {
        UCHomeFragment home = tab(mainScreen(), R.id.tab_uc, UCHomeFragment.class, R.id.setting_click);
        // The home rows, the prescription row among them, are added once the refresh answers, so a
        // test reading rows earlier would see the wrong set.
        waitFor(() -> !home.isRefreshing()); // its rows (the prescription row among them) follow the status it asks for
        return home;
    }

    /** The fragment of that class shown over the screen (BaseFragment.showFragment) or added to it. */
    @SuppressWarnings("unchecked")
    public static <F extends BaseFragment<?>> F shown(BaseFragment<?> screen, Class<F> type) {
        // Idling first commits pending fragment transactions, so a fragment shown just before is
        // already listed.
        shadowOf(Looper.getMainLooper()).idle();
        for (BaseFragment<?> f : screen.getBaseActivity().collectBaseFragments()) {
            if (type.isInstance(f)) {
                return (F) f;
            }
        }
        // The error names the missing type, so the test fails with that name rather than returning
        // null.
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** Clicks the row of a list (RecyclerView) that shows the text, as the user taps it. */
    public static void clickRow(BaseFragment<?> screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // found.get(0) throws when no view shows the text.
        screen.getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // This climbs to the direct child of the RecyclerView, the row that takes the tap; the
        // text view inside it may have no listener.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the screen shows the text (in a view that is visible). */
    public static boolean shows(BaseFragment<?> screen, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getView() != null && texts(screen.getView()).contains(text);
    }

    /** Opens the fragment screen that the app started (BaseFragment.startFragment), as the system would. */
    @SuppressWarnings("unchecked")
    public <F extends Fragment> F screen(Class<F> fragment) {
        Intent intent = started(UniversalActivity.class);
        // The right host is not enough: the fragment class the app put into the intent must be the
        // expected one.
        assertEquals(fragment.getName(), intent.getStringExtra(BaseActivity.EXTRA_FRAGMENT));
        return (F) open(intent);
    }

    /** Hosts the fragment of the intent in the activity the intent names, and returns the fragment. */
    public static Fragment open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends BaseActivity<?>> host = (Class<? extends BaseActivity<?>>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, as the system would.
            BaseActivity<?> activity = Robolectric.buildActivity(host, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity.getRootFragment();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** As the camera app that the screen opened: writes a photo to the file behind its URI and returns it. */
    public static void takePhoto(BaseActivity<?> host) throws Exception {
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                photo.getPath().substring("/fenvatec_images/".length())))) {
            // A blank 400×300 bitmap compressed as JPEG at quality 90 is enough for the screen to
            // accept it as a photo.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen only goes on once the camera's result comes back, so RESULT_OK is delivered
        // to it by hand.
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Clicks a toolbar menu item of the fragment, as the user does. */
    public static void menu(BaseFragment<?> fragment, int itemId) {
        fragment.getToolbar().getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE...) of the dialog on top. */
    public static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both AndroidX and platform AlertDialogs are handled; any other kind of dialog fails the
        // cast.
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast. */
    public static String toast() {
        // Idling first lets toasts that were posted but not yet shown become the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
