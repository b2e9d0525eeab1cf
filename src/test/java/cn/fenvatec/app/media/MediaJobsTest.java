/*
 * Runs the microphone test that the voice answer screen offers, with Robolectric's audio input fed
 * a sine tone of a chosen strength. It checks the verdict, the volume setting that is remembered,
 * and how a plugged-in headset ends the test. microphone sets the tone, testWith records until the
 * recorder counts two seconds and reads the result label, and microphoneTest walks from the user
 * centre to the test screen. The @After hook clears the source so that no tone carries into the
 * next test.
 */
package cn.fenvatec.app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import com.dalritec.core.media.audio.AudioRecorder;

import cn.fenvatec.app.R;
import cn.fenvatec.app.usercenter.UserCentreTest;
import cn.fenvatec.app.usercenter.VoiceAnswerListFragment;
import cn.fenvatec.app.workstation.WSAnswerWithVoiceActivity;
import cn.fenvatec.app.workstation.WSAnswerWithVoiceFragment;
import cn.fenvatec.app.workstation.WSQuestionListFragment;

/** The microphone test that the voice answer screen offers before recording. */
public class MediaJobsTest extends UserCentreTest {

    /** The microphone hears a tone of the amplitude (0: silence). */
    static void microphone(int amplitude) {
        // Each read fills the buffer with a 440 Hz sine sampled 16000 times a second, and t runs
        // on across reads so the wave stays continuous. At amplitude 12000, t=0 gives 0 and t=9
        // gives about 11998; at amplitude 30 every sample stays within ±30. The amplitude must
        // stay within 32767 or the cast to short wraps.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int t;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) {
                    data[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * t / 16000.0));
                }
                // Every read reports the full size, so the recorder never sees a short read.
                return size;
            }
        });
    }

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** Records for two seconds, stops, and gives the result the test shows. */
    static String testWith(RecordTestVolumeFragment test, int amplitude) throws InterruptedException {
        microphone(amplitude);
        test.findView(R.id.record_test_start_action).performClick();
        waitFor(() -> { // the recording thread takes the samples as the clock moves, however slowly it runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The poll stops once the recorder's own second count reaches 2, not after a fixed
            // amount of clock time.
            return AudioRecorder.getInstance().getRecordSeconds() >= 2;
        });
        test.findView(R.id.record_test_stop).performClick();
        return ((TextView) test.findView(R.id.record_test_completed_label)).getText().toString();
    }

    /** Opens the microphone test from the voice answer screen of a question, as the doctor does. */
    RecordTestVolumeFragment microphoneTest() {
        // The permissions are granted before the screens open, so no permission request comes in
        // between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        userCentre().findView(R.id.voice_click).performClick();
        VoiceAnswerListFragment mine = screen(VoiceAnswerListFragment.class);
        // The toolbar's answer action leads from the doctor's own voice answers to the question
        // list.
        mine.getToolbar().findViewById(R.id.answer_action).performClick();
        WSQuestionListFragment questions = screen(WSQuestionListFragment.class);
        // The question list fills from a reply, so the test waits for the row before clicking it.
        waitFor(() -> shows(questions, "高血压患者早上起床头晕怎么办？"));
        clickRow(questions, "高血压患者早上起床头晕怎么办？");
        // The row starts WSAnswerWithVoiceActivity, and opening that intent yields its
        // WSAnswerWithVoiceFragment.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        WSAnswerWithVoiceFragment answer = (WSAnswerWithVoiceFragment) open(started(WSAnswerWithVoiceActivity.class));
        answer.findView(R.id.action_record_test).performClick();
        return (RecordTestVolumeFragment) open(started(RecordTestVolumeActivity.class));
    }

    @Test
    public void theMicrophoneTestFailsAQuietMicrophoneAndPassesALoudOne() throws Exception {
        RecordTestVolumeFragment test = microphoneTest();
        // A tone of 30 gets the failed verdict, str_26, and offers the volume setting. After the
        // restart, a tone of 12000 gets str_25.
        assertEquals(test.getString(R.string.str_26), testWith(test, 30));
        assertTrue(test.findView(R.id.change_volume).isShown()); // the result offers the volume setting
        // failed: the same button starts it again
        test.findView(R.id.record_test_completed_start).performClick();
        assertEquals(test.getString(R.string.str_25), testWith(test, 12000));
    }

    @Test
    public void theVolumeSetAfterAFailedTestIsShownWhenSetAgain() throws Exception {
        RecordTestVolumeFragment test = microphoneTest();
        testWith(test, 30);
        test.findView(R.id.change_volume).performClick();
        ((SeekBar) test.findView(R.id.seek)).setProgress(2500);
        test.findView(R.id.change_volume_completed_action).performClick();
        testWith(test, 30);
        test.findView(R.id.change_volume).performClick();
        assertEquals(2500, ((SeekBar) test.findView(R.id.seek)).getProgress());
    }

    /** A headset plugged in while the microphone is tested ends the test, and the screen closes. */
    @Test
    public void aHeadsetPluggedInEndsTheMicrophoneTest() {
        RecordTestVolumeFragment test = microphoneTest();
        microphone(12000);
        test.findView(R.id.record_test_start_action).performClick();
        // In the headset plug broadcast, state 1 means a headset was plugged in, and it is sent
        // while recording is under way.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Idling delivers the broadcast, so the dialog with str_33 is already shown when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(test.getString(R.string.str_33), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog finishes the test screen.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(test.getActivity().isFinishing());
    }
}
