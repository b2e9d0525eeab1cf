/*
 * Walks the doctor's two authentication screens with Robolectric's camera, recorder, permissions
 * and storage set up by hand, then checks what UserCenterEndpoints and FileEndpoints kept.
 * videoScreen reaches the video recorder through the profile's web page, and record writes the
 * take's file while the clock runs. authScreen reaches the photo and voice form from the voice
 * library's tip. Each photo step opens ImageSelector, takes a photo and waits until the step shows
 * the image, and the tests wait for commit to be enabled before submitting.
 * forgetFileProviderRoots clears a static cache so that each test's storage root is read anew.
 */
package cn.fenvatec.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.media.audio.AudioRecorder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import cn.fenvatec.app.R;
import cn.fenvatec.app.main.ImageSelector;
import cn.fenvatec.app.workstation.WSVoiceListFragment;
import cn.fenvatec.common.SimpleWebFragment;
import standin.FileEndpoints;
import standin.StandInServer;
import standin.UserCenterEndpoints;

/**
 * The doctor authentication, which the lists' auth tips open, and the video authentication, which
 * the profile's video row opens through its web page.
 */
public class AuthVideoJobsTest extends UserCentreTest {

    UCDoctorAuthVideoFragment videoScreen() {
        // Status 0 with its notice makes the profile offer the video row as not yet recorded.
        UserCenterEndpoints.setProfile(PHONE, "authen_video_status", 0);
        UserCenterEndpoints.setProfile(PHONE, "authen_video_notice", "未认证");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Camera 0 faces back and camera 1 faces front.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        for (int id = 0; id < 2; id++) {
            // Both cameras get the same 480p profile: duration 30, MPEG-4 with H264 at 2000000
            // bit/s, 30 frames a second at 720x480, and AAC audio at 128000 bit/s, 44100 Hz and
            // one channel.
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 720, 480,
                    MediaRecorder.AudioEncoder.AAC, 128000, 44100, 1));
        }

        userCentre().findView(R.id.avatar_click).performClick();
        UCUserInfoFragment info = screen(UCUserInfoFragment.class);
        // The video row appears only once the profile has loaded, so the test polls for it before
        // clicking.
        waitFor(() -> info.findView(R.id.user_info_auth_video) != null);
        info.findView(R.id.user_info_auth_video).performClick();
        SimpleWebFragment page = screen(SimpleWebFragment.class);
        // the page asks the app to record
        page.getBridge().postMessage("{\"action\":\"authen_video\"}");
        UCDoctorAuthVideoFragment video = screen(UCDoctorAuthVideoFragment.class);
        // the preview's surface appears
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // The preview starts after the surface is reported, and only then does the label invite
        // recording.
        waitFor(() -> video.previewing);
        assertEquals("点击录制", ((TextView) video.findView(R.id.video_action_label)).getText().toString());
        return video;
    }

    /** Records for the time, as the camera writes the file, and stops. */
    static void record(UCDoctorAuthVideoFragment video, int seconds) throws Exception {
        // The same button starts the take and then stops it.
        video.findView(R.id.video_action_start).performClick();
        waitFor(() -> video.recording);
        // The file at videoPath is filled with 64 KiB of zeros, as the camera would write it, so
        // the upload has a body.
        try (FileOutputStream out = new FileOutputStream(video.videoPath)) {
            out.write(new byte[64 * 1024]);
        }
        // The take's length is measured on the main looper's clock, so idling for the given
        // seconds sets how long the take is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        video.findView(R.id.video_action_start).performClick();
        // The take counts as finished only once videoRecorded is set and the upload button is
        // visible.
        waitFor(() -> video.videoRecorded && video.findView(R.id.video_upload).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recordsAndSendsTheVideo() throws Exception {
        UCDoctorAuthVideoFragment video = videoScreen();
        // A six-second take is long enough, and after the upload the server's authen_video_status
        // becomes 3.
        record(video, 6);
        video.findView(R.id.video_upload).performClick();
        waitFor(() -> 3 == UserCenterEndpoints.account(PHONE).getAsJsonObject("profile").get("authen_video_status").getAsInt());
    }

    @Test
    public void aTakeShorterThanFiveSecondsIsToBeRecordedAgain() throws Exception {
        UCDoctorAuthVideoFragment video = videoScreen();
        // A three-second take is under five seconds, so the fragment shows a dialog tagged
        // VideoAuthSoShortDialog instead of offering the upload.
        record(video, 3);
        waitFor(() -> video.getChildFragmentManager().findFragmentByTag("VideoAuthSoShortDialog") != null);
    }

    @Test
    public void sendsThePhotosAndTheVoiceOfTheDoctorAuthentication() throws Exception {
        UCDoctorAuthFragment auth = authScreen();
        // the head, the identity card's two sides and the licence
        ArrayList<View> add = new ArrayList<>();
        auth.getView().findViewsWithText(add, "上传照片", View.FIND_VIEWS_WITH_TEXT);
        // Four photo steps are expected, one for each of the images sent below.
        assertEquals(4, add.size());
        for (View photo : add) {
            photo.performClick();
            shown(auth, ImageSelector.class).findView(R.id.camera).performClick();
            // takePhoto works on the activity that owns the fragment, which is where the camera
            // result comes back.
            takePhoto(auth.getBaseActivity());
            // the step shows the photo (Fresco keeps it in its native memory)
            SimpleDraweeView image = ((View) photo.getParent()).findViewById(R.id.step_image);
            waitFor(() -> image.getHierarchy().hasImage());
        }
        auth.findView(R.id.step_action_record).performClick();
        waitFor(() -> {
            // The clock is moved 500 ms at a time until the recorder has counted three seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return AudioRecorder.getInstance().getRecordSeconds() >= 3;
        });
        auth.findView(R.id.step_action_record).performClick();
        // Commit is enabled only after every step has been filled, so the test polls for it.
        waitFor(() -> auth.findView(R.id.auth_commit).isEnabled());
        auth.findView(R.id.auth_commit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("认证资料已提交"));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(auth.getActivity().isFinishing());
        // Each photo is sent as a .jpg name and the voice as an .mp3 name, and FileEndpoints must
        // hold a file for each one. Submitting sets the profile's authen_status to 2.
        JsonObject sent = UserCenterEndpoints.account(PHONE).getAsJsonObject("doctor_auth");
        for (String photo : new String[]{"authen_head_image", "identity_image_1", "identity_image_2", "doctor_prove_image"}) {
            assertTrue(sent.get(photo).getAsString().endsWith(".jpg"));
            assertNotNull(FileEndpoints.file(sent.get(photo).getAsString()));
        }
        assertTrue(sent.get("source_voice_url").getAsString().endsWith(".mp3"));
        assertNotNull(FileEndpoints.file(sent.get("source_voice_url").getAsString()));
        assertEquals(2, UserCenterEndpoints.account(PHONE).getAsJsonObject("profile").get("authen_status").getAsInt());
    }

    @Test
    public void aVoiceRecordedBeforeThePhotosIsTheOneSent() throws Exception {
        forgetFileProviderRoots(); // another test's storage root may be kept from before
        try {
            sendVoiceThenPhotos();
        } finally {
            // The cache is cleared again afterwards, so that the next test does not inherit this
            // test's root.
            forgetFileProviderRoots();
        }
    }

    /** Logs in a doctor who is not authenticated yet and opens the authentication from the voice library's tip. */
    private UCDoctorAuthFragment authScreen() throws Exception {
        // External storage is set to the directory four levels above the app's external files dir,
        // so the app's files and the shared storage sit under one root.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getApplication().getExternalFilesDir(null)
                .getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Status 0 and 0 leave the doctor unauthenticated, which is what makes the auth tip show.
        StandInServer.setUserStatus(PHONE, 0, 0); // not authenticated yet
        login();
        // the voice library shows the auth tip (nothing in the app opens the voice list that leads to it)
        WSVoiceListFragment library = (WSVoiceListFragment) open(BaseActivity.createFragmentIntent(
                RuntimeEnvironment.getApplication(), WSVoiceListFragment.class, null, null));
        // The tip shows only after the library's reply, so the test polls until it is attached and
        // shown.
        waitFor(() -> library.findView(R.id.auth_container) != null && library.findView(R.id.auth_container).isShown());
        library.findView(R.id.auth_container).performClick();
        UCDoctorAuthFragment auth = screen(UCDoctorAuthFragment.class);
        // The form is ready once its submit text has been drawn.
        waitFor(() -> shows(auth, "提交认证"));
        return auth;
    }

    /** The FileProvider keeps the roots it read first, for the whole class; each test has its own storage. */
    private static void forgetFileProviderRoots() throws Exception {
        // The private static map sCache is read by reflection and emptied, so FileProvider reads
        // its roots again from the current storage.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private void sendVoiceThenPhotos() throws Exception {
        UCDoctorAuthFragment auth = authScreen();
        // the voice first, then the photos: the steps are drawn again as each photo comes
        auth.findView(R.id.step_action_record).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return AudioRecorder.getInstance().getRecordSeconds() >= 3;
        });
        // The second click stops the voice recording before any photo is taken.
        auth.findView(R.id.step_action_record).performClick();
        ArrayList<View> add = new ArrayList<>();
        auth.getView().findViewsWithText(add, "上传照片", View.FIND_VIEWS_WITH_TEXT);
        for (View photo : add) {
            photo.performClick();
            shown(auth, ImageSelector.class).findView(R.id.camera).performClick();
            takePhoto(auth.getBaseActivity());
            SimpleDraweeView image = ((View) photo.getParent()).findViewById(R.id.step_image);
            waitFor(() -> image.getHierarchy().hasImage());
        }
        // After all the photos have redrawn the steps, the voice recorded first must still count,
        // since commit has to be enabled and the server has to receive an .mp3 that FileEndpoints
        // holds.
        waitFor(() -> auth.findView(R.id.auth_commit).isEnabled());
        auth.findView(R.id.auth_commit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("认证资料已提交"));
        String voice = UserCenterEndpoints.account(PHONE).getAsJsonObject("doctor_auth").get("source_voice_url").getAsString();
        assertTrue(voice.endsWith(".mp3"));
        assertNotNull(FileEndpoints.file(voice));
    }
}
