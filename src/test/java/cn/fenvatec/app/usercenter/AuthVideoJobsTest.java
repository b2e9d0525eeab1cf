package cn.fenvatec.app.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileOutputStream;
import java.time.Duration;

import cn.fenvatec.app.R;
import cn.fenvatec.common.SimpleWebFragment;
import standin.UserCenterEndpoints;

/** The video authentication, which the profile's video row opens through its web page. */
public class AuthVideoJobsTest extends UserCentreTest {

    UCDoctorAuthVideoFragment videoScreen() {
        UserCenterEndpoints.setProfile(PHONE, "authen_video_status", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        for (int id = 0; id < 2; id++) {
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 720, 480,
                    MediaRecorder.AudioEncoder.AAC, 128000, 44100, 1));
        }

        userCentre().findView(R.id.avatar_click).performClick();
        UCUserInfoFragment info = screen(UCUserInfoFragment.class);
        waitFor(() -> info.findView(R.id.user_info_auth_video) != null);
        info.findView(R.id.user_info_auth_video).performClick();
        SimpleWebFragment page = screen(SimpleWebFragment.class);
        // the page asks the app to record
        page.getBridge().postMessage("{\"action\":\"authen_video\"}");
        UCDoctorAuthVideoFragment video = screen(UCDoctorAuthVideoFragment.class);
        // the preview's surface appears
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        waitFor(() -> video.previewing);
        return video;
    }

    /** Records for the time, as the camera writes the file, and stops. */
    static void record(UCDoctorAuthVideoFragment video, int seconds) throws Exception {
        video.findView(R.id.video_action_start).performClick();
        waitFor(() -> video.recording);
        try (FileOutputStream out = new FileOutputStream(video.videoPath)) {
            out.write(new byte[64 * 1024]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        video.findView(R.id.video_action_start).performClick();
        waitFor(() -> video.videoRecorded && video.findView(R.id.video_upload).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recordsAndSendsTheVideo() throws Exception {
        UCDoctorAuthVideoFragment video = videoScreen();
        record(video, 6);
        video.findView(R.id.video_upload).performClick();
        waitFor(() -> 3 == UserCenterEndpoints.account(PHONE).getAsJsonObject("profile").get("authen_video_status").getAsInt());
    }

    @Test
    public void aTakeShorterThanFiveSecondsIsToBeRecordedAgain() throws Exception {
        UCDoctorAuthVideoFragment video = videoScreen();
        record(video, 3);
        waitFor(() -> video.getChildFragmentManager().findFragmentByTag("VideoAuthSoShortDialog") != null);
    }
}
