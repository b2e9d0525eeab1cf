package cn.fenvatec.app.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.ca.CaTest;
import cn.fenvatec.app.R;
import cn.fenvatec.app.main.BrowserRouteActivity;
import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.workstation.note.LookBigImageActivity;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;
import cn.org.bjca.sdk.core.v3.activity.CertDownActivity;

import com.contrarywind.view.WheelView;
import com.dalritec.core.base.BaseActivity;
import cn.fenvatec.core.UniversalActivity;
import com.dalritec.core.im.MedRecoMessage;
import com.dalritec.core.im.PatientInfoMessage;
import com.dalritec.core.im.TelephoneRecordingThumbMessage;
import com.dalritec.core.im.TextMultiImageMessage;
import com.dalritec.core.im.VideoAdviseMessage;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.RongExtension;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import standin.ConsultEndpoints;
import standin.StandInServer;

import unnamed.PermissionRequester;

/**
 * The consultation jobs, from the app's start: the doctor logs in, opens the consultations from
 * the workstation and goes where the program goes from there.
 */
public class ConsultationJobsTest extends CaTest {
    private final List<Intent> startedScreens = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Each test starts on a phone without a CA certificate: the CA component keeps its storage
     * from the JVM's first test (PreferenceHelper keeps the first context), so one an earlier test
     * downloaded is removed.
     */
    @Before
    public void noCertificateYet() {
        if (PermissionRequester.getInstance().existsCert()) {
            PermissionRequester.getInstance().clearCertificate();
        }
    }

    /** Closes the screens the test opened, so their timers and listeners stop with the test. */
    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself is gone already
            }
        }
    }

    // ---- the consultation list

    @Test
    public void listShowsEachCategoryAndStateThenAFastOrderIsGrabbed() {
        ConsListFragment list = openList();
        // category, sub-tab (0 waiting, 1 in progress, 2 ended) -> a patient shown there
        Object[][] expected = {
                {1, 0, "张伟"}, {1, 1, "王芳"}, {1, 2, "刘洋"},
                {2, 0, "陈静"}, {3, 0, "周强"}, {3, 1, "孙丽"},
        };
        for (Object[] e : expected) {
            UIRecyclerView page = showTab(list, (Integer) e[0], (Integer) e[1]);
            waitFor(() -> texts(page).contains((String) e[2]));
        }
        assertFalse(texts(showTab(list, 1, 1)).contains("张伟"));

        RecyclerView pool = openFastPool(list);
        rowWith(pool, "李华").findViewById(R.id.action).performClick();
        ConsDetailActivity chat = await(ConsDetailActivity.class);
        assertEquals("50001", chat.getIntent().getStringExtra("OrderId"));

        // Refreshing the list (a pull) shows the taken order in progress and only the other in the pool.
        UIRecyclerView taking = showTab(list, 0, 1);
        taking.refreshListener.onRefresh();
        waitFor(() -> texts(taking).contains("李华"));
        showTab(list, 0, 0).refreshListener.onRefresh();
        waitFor(() -> texts(pool).contains("赵敏") && !texts(pool).contains("李华"));
    }

    @Test
    public void leavingAGrabbedFastOrderUnreceivedPutsItBackInThePool() {
        RecyclerView pool = openFastPool(openList());
        rowWith(pool, "李华").findViewById(R.id.action).performClick();
        ConsDetailActivity chat = await(ConsDetailActivity.class);
        waitFor(() -> chat.detail != null);
        assertEquals("10001", ConsultEndpoints.order("50001").get("duid").getAsString());

        chat.onBackPressed();
        waitFor(() -> ConsultEndpoints.order("50001").get("duid").getAsString().isEmpty());
        assertEquals("1", ConsultEndpoints.order("50001").get("accepts_state").getAsString());
    }

    @Test
    public void grabbingAnOrderAnotherDoctorTookShowsTheServersMessage() {
        RecyclerView pool = openFastPool(openList());
        ConsultEndpoints.grabAs("10002", 2);
        ConsultEndpoints.grabAs("10002", 2);

        rowWith(pool, "李华").findViewById(R.id.action).performClick();
        dialogWith("手慢了，订单已被抢完");
    }

    // ---- a video order

    @Test
    public void videoOrderIsAcceptedAtATimePickedOnTheWheels() {
        OrderDetailsActivity order = openVideoOrder();
        order.findViewById(R.id.btn_receive).performClick();
        pickTime("设置问诊时间");
        ConsDetailActivity chat = await(ConsDetailActivity.class);
        assertEquals("8", chat.getIntent().getStringExtra("From"));
        JsonObject saved = ConsultEndpoints.order("50007");
        assertEquals("2", saved.get("accepts_state").getAsString());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(saved.get("appointed_start").getAsLong() * 1000);
        assertEquals(10, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, start.get(Calendar.MINUTE));
    }

    @Test
    public void rejectingAVideoOrderNeedsAReason() {
        OrderDetailsActivity order = openVideoOrder();
        order.findViewById(R.id.btn_jujue).performClick();
        View ok = dialogWith("拒绝接诊原因").findViewById(R.id.ok);
        ok.performClick();
        assertEquals("请输入拒绝接诊原因", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ConsultEndpoints.order("50007").get("accepts_state").getAsString());

        ((EditText) dialogWith("拒绝接诊原因").findViewById(R.id.input)).setText("近期出诊安排已满");
        ok.performClick();
        waitFor(order::isFinishing);
        JsonObject saved = ConsultEndpoints.order("50007");
        assertEquals("4", saved.get("accepts_state").getAsString());
        assertEquals("近期出诊安排已满", saved.get("reason").getAsString());
    }

    // ---- the chat

    @Test
    public void chatShowsHistoryAndTimeLeftThenSendsTextAndImage() throws Exception {
        ConsDetailActivity chat = openChat(1, 1, "王芳");
        View screen = chat.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("问诊进行中") && texts(screen).contains("小时"));
        MessageListAdapter messages = chat.mSimpleConversationDetailFragment.getMessageAdapter();
        waitSeen(() -> messages.getCount() == 4);
        assertTrue(messages.getItem(0).getContent() instanceof PatientInfoMessage);
        ListView list = (ListView) chat.mSimpleConversationDetailFragment.getView().findViewById(R.id.rc_list);
        list.setSelection(0);
        waitFor(() -> texts(list).contains("患者信息"));

        RongExtension input = chat.mSimpleConversationDetailFragment.getRongExtension();
        input.getInputEditText().setText("建议每天早晚各测一次血压");
        textView(input, "发送").performClick();
        waitFor(() -> messages.getCount() == 5 && messages.getItem(4).getSentStatus() == Message.SentStatus.SENT);
        assertTrue(texts(list).contains("建议每天早晚各测一次血压"));
        assertTrue(messages.getItem(4).getMessage().getExtra().contains("YL20240601004"));

        textView(input, "+").performClick();
        ((View) textView(input, "相册").getParent()).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> messages.getCount() == 6 && messages.getItem(5).getContent() instanceof ImageMessage);
    }

    // ---- receiving, declining, calling, the time running out

    @Test
    public void phoneOrderIsReceivedAtAPickedTimeThenThePatientIsCalledAndTheRecordingPlays() {
        ConsDetailActivity chat = openChat(2, 0, "陈静");
        View screen = chat.getWindow().getDecorView();
        waitFor(() -> textView(screen, "接诊") != null);
        textView(screen, "接诊").performClick();
        pickTime("设置问诊时间");
        waitFor(() -> texts(screen).contains("进行电话问诊") && textView(screen, "拨打电话") != null);
        assertEquals("2", ConsultEndpoints.order("50006").get("accepts_state").getAsString());

        textView(screen, "拨打电话").performClick();
        ((AlertDialog) dialogWith("确定现在和患者通话吗")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "正在呼叫，请您注意010来电！".equals(ShadowToast.getTextOfLatestToast())
                && ConsultEndpoints.order("50006").has("phone_calls"));

        // the call's recording comes as a card, which plays it in the player
        String recording = ConsultEndpoints.phoneCallEnds("50006", 300);
        MessageListAdapter messages = chat.mSimpleConversationDetailFragment.getMessageAdapter();
        waitFor(() -> messages.getItem(messages.getCount() - 1).getContent() instanceof TelephoneRecordingThumbMessage);
        tapCard(chat, R.id.rc_img);
        ConsVideoPlayerActivity player = await(ConsVideoPlayerActivity.class);
        ConsVideoPlayerFragment playing = (ConsVideoPlayerFragment) player.getRootFragment();
        surface(playing);
        assertEquals(recording, playing.getArguments().getString("VideoUrl"));
        waitFor(() -> playing.player != null && playing.player.getState() == 2);

        // its button pauses the playing recording and resumes it
        View play = playing.getView().findViewById(R.id.record_play);
        play.performClick();
        assertEquals(1, playing.player.getState());
        play.performClick();
        assertEquals(2, playing.player.getState());

        // dragged to another point, it plays on from there
        SeekBar bar = playing.getView().findViewById(R.id.record_play_seekbar);
        waitFor(() -> bar.getMax() > 0 && bar.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        }
        assertEquals(2, playing.player.getState());
    }

    @Test
    public void decliningAConsultationNeedsAReason() {
        ConsDetailActivity chat = openChat(1, 0, "张伟");
        View screen = chat.getWindow().getDecorView();
        waitFor(() -> textView(screen, "拒绝") != null);
        textView(screen, "拒绝").performClick();
        AlertDialog ask = (AlertDialog) dialogWith("拒绝接诊");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ask.isShowing());
        assertEquals("1", ConsultEndpoints.order("50003").get("accepts_state").getAsString());

        List<EditText> fields = new ArrayList<>();
        collect(ask.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("该病情建议线下就诊");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(chat::isFinishing);
        assertEquals("4", ConsultEndpoints.order("50003").get("accepts_state").getAsString());
    }

    @Test
    public void whenTheConsultationTimeRunsOutTheChatEnds() {
        // The 8 seconds count from the chat's opening: the server's clock runs on while a slow machine logs in.
        UIRecyclerView page = showTab(openList(), 1, 1);
        waitFor(() -> texts(page).contains("王芳"));
        ConsultEndpoints.endsIn("50004", 8);
        rowWith(page.getRecyclerView(), "王芳").findViewById(R.id.item_action).performClick();
        ConsDetailActivity chat = await(ConsDetailActivity.class);
        View screen = chat.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("问诊进行中"));
        View mask = chat.findViewById(R.id.silent_input_mask);
        assertFalse(mask.isShown());
        waitSeen(() -> texts(screen).contains("本次问诊已于") && mask.isShown());
        assertEquals("3", ConsultEndpoints.order("50004").get("accepts_state").getAsString());
    }

    // ---- the message cards

    @Test
    public void aPatientsPicturesOpenFromTheirCardAtTheOneTapped() {
        ConsDetailActivity chat = openChat(1, 1, "王芳");
        MessageListAdapter messages = chat.mSimpleConversationDetailFragment.getMessageAdapter();
        waitSeen(() -> messages.getCount() == 4);
        ConsultEndpoints.patientSendsPictures("50004", "这是我这周早上量的血压", 2);
        waitFor(() -> messages.getCount() == 5 && messages.getItem(4).getContent() instanceof TextMultiImageMessage);
        tapCard(chat, R.id.image1);
        LookBigImageActivity pictures = await(LookBigImageActivity.class);
        assertEquals("2/2", ((TextView) pictures.findViewById(R.id.tv_num)).getText().toString());
    }

    // ---- a western prescription

    @Test
    public void westernPrescriptionIsWrittenSignedAndSentToTheChat() {
        ConsDetailActivity chat = openChat(1, 1, "王芳");
        UniversalActivity sign = writePrescription(chat);
        String shown = texts(sign.getWindow().getDecorView());
        assertTrue(shown, shown.contains("原发性高血压") && shown.contains("苯磺酸氨氯地平片"));

        sign.findViewById(R.id.action_next).performClick();
        typePin(PIN);
        waitFor(sign::isFinishing);
        MessageListAdapter messages = chat.mSimpleConversationDetailFragment.getMessageAdapter();
        waitFor(() -> messages.getItem(messages.getCount() - 1).getContent() instanceof MedRecoMessage);
    }

    @Test
    public void prescriptionChangedFromTheSigningScreenGoesBackThroughThePatient() {
        ConsDetailActivity chat = openChat(1, 1, "王芳");
        UniversalActivity sign = writePrescription(chat);
        sign.findViewById(R.id.action_modify).performClick();
        ((AlertDialog) dialogWith("确定修改处方吗")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        PresPatientActivity patient = await(PresPatientActivity.class);
        waitSeen(() -> texts(patient.getWindow().getDecorView()).contains("王芳"));
        patient.findViewById(R.id.action_next).performClick();
        ResizeActivity diagnosis = await(ResizeActivity.class);
        waitSeen(() -> texts(diagnosis.findViewById(R.id.diagnosis)).contains("原发性高血压"));
    }

    // ---- the prescriptions sent

    @Test
    public void prescriptionsSentAreListedInTheUserCentre() {
        UniversalActivity list = openFromUserCentre(R.id.prescription_click);
        View screen = list.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("刘洋") && texts(screen).contains("室性早搏"));
        assertTrue(texts(screen).contains("酒石酸美托洛尔片"));
        textView(screen, "查看处方").performClick();
        UniversalActivity page = await(UniversalActivity.class);
        assertTrue(page.getIntent().getBundleExtra(BaseActivity.EXTRA_ARGS).getString("BaseWebFragment.LoadUrl").endsWith("/h5/prescription-60000"));
    }

    // ---- the suggestion of a video consultation

    @Test
    public void suggestionNeedsBothPartsThenGoesToTheChatAsACard() {
        ConsDetailActivity chat = openChat(3, 1, "孙丽");
        openBoardItem(chat, "问诊建议");
        ConsSuggestionsActivity suggestion = await(ConsSuggestionsActivity.class);
        ((EditText) suggestion.findViewById(R.id.suggestion_edit)).setText("建议低盐饮食，按时服药，一周后复诊");
        suggestion.findViewById(R.id.submit).performClick();
        assertEquals("请输入病历摘要", ShadowToast.getTextOfLatestToast());

        ((EditText) suggestion.findViewById(R.id.summary_edit)).setText("高血压，早晨血压偏高");
        suggestion.findViewById(R.id.submit).performClick();
        waitFor(suggestion::isFinishing);
        MessageListAdapter messages = chat.mSimpleConversationDetailFragment.getMessageAdapter();
        waitFor(() -> messages.getItem(messages.getCount() - 1).getContent() instanceof VideoAdviseMessage);
    }

    // ---- a video call

    @Test
    public void videoCallIsReportedWhenPlacedAnsweredAndHungUp() {
        ConsDetailActivity chat = openChat(3, 1, "孙丽");
        ConsVideoCallActivity call = placeVideoCall(chat);
        textView(call.getWindow().getDecorView(), "挂断").performClick();
        waitFor(() -> call.isFinishing() && "1".equals(lastVideoCall().get("hangup").getAsString()));
        MessageListAdapter messages = chat.mSimpleConversationDetailFragment.getMessageAdapter();
        waitFor(() -> messages.getItem(messages.getCount() - 1).getContent() instanceof CallSTerminateMessage);
    }

    @Test
    public void videoCallIsCutAtTheConsultationsServiceTime() {
        ConsDetailActivity chat = openChat(3, 1, "孙丽");
        ConsVideoCallActivity call = placeVideoCall(chat);
        later(880_000);
        assertFalse(call.isFinishing());
        later(30_000);
        waitFor(() -> call.isFinishing() && "1".equals(lastVideoCall().get("hangup").getAsString()));
        assertTrue(lastVideoCall().get("seconds").getAsInt() >= 900);
    }

    // ---- going live

    @Test
    public void doctorGoesLiveWithTheChatroomAndStops() {
        StandInServer.setProfile(PHONE, "answerauth", new JsonPrimitive("1,2,3,12")); // a doctor with a live room
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        UniversalActivity page = openFromUserCentre(R.id.live_click);
        // The live page's button asks the app to open the room (the page's bridge message).
        ((SimpleWebFragment) page.getRootFragment()).getBridge()
                .onMessage("{\"action\":\"videoLive\",\"data\":{\"chatroom_id\":\"880001\",\"room_name\":\"王明医生的健康直播间\"}}");

        ConsStreamingActivity live = await(ConsStreamingActivity.class);
        View screen = live.getWindow().getDecorView();
        waitFor(() -> live.findViewById(R.id.start_streaming).isShown() && texts(screen).contains("王明医生的健康直播间"));
        live.findViewById(R.id.start_streaming).performClick();
        waitFor(() -> live.findViewById(R.id.state_container).isShown() && texts(screen).contains("降压药要一直吃吗"));
        waitSeen(() -> ((TextView) live.findViewById(R.id.state_count)).getText().toString().contains("12"));
        assertEquals("1", ConsultEndpoints.room("880001").get("status").getAsString());

        live.findViewById(R.id.exit).performClick();
        ((AlertDialog) dialogWith("确定关闭直播？")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> live.isFinishing() && "0".equals(ConsultEndpoints.room("880001").get("status").getAsString()));
        UniversalActivity back = await(UniversalActivity.class);
        assertTrue(back.getIntent().getBundleExtra(BaseActivity.EXTRA_ARGS).getString("BaseWebFragment.LoadUrl").contains("doctor-home"));
    }

    // ---- a push

    @Test
    public void tappedPushOpensTheConsultationList() {
        mainScreen();
        Notification notification = arrivingPush();
        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        BrowserRouteActivity route = Robolectric.buildActivity(BrowserRouteActivity.class, tap.getSavedIntent()).setup().get();
        MainActivity main = await(MainActivity.class);
        assertEquals("YL20240601004", main.getIntent().getStringExtra("PushTargetId"));
        UniversalActivity host = await(UniversalActivity.class);
        assertTrue(host.getRootFragment() instanceof ConsListFragment);
        assertTrue(route.isFinishing());
    }

    @Test
    public void tappedPushWhileLoggedOutAsksToLogInFirst() {
        Notification notification = arrivingPush();
        Robolectric.buildActivity(BrowserRouteActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        LoginActivity login = await(LoginActivity.class);
        assertEquals("IM", login.getIntent().getStringExtra("PushType"));
    }

    // ---- the way there

    /**
     * From the chat's prescription button: the certificate first (the doctor has none), then the
     * patient, a diagnosis found by search, a medicine found by search with its usage, up to the
     * signing screen.
     */
    private UniversalActivity writePrescription(ConsDetailActivity chat) {
        View screen = chat.getWindow().getDecorView();
        waitFor(() -> textView(screen, "开处方") != null);
        textView(screen, "开处方").performClick();
        downloadCertificate();

        PresPatientActivity patient = await(PresPatientActivity.class);
        waitSeen(() -> texts(patient.getWindow().getDecorView()).contains("王芳"));
        patient.findViewById(R.id.action_next).performClick();

        ResizeActivity diagnosis = await(ResizeActivity.class);
        later(400); // the draft loads 300 ms on
        diagnosis.findViewById(R.id.di_add_action).performClick();
        waitFor(() -> diagnosis.findViewById(R.id.search_input) != null);
        ((EditText) diagnosis.findViewById(R.id.search_input)).setText("高血压");
        waitFor(() -> textView(diagnosis.getWindow().getDecorView(), "原发性高血压") != null);
        ((View) textView(diagnosis.getWindow().getDecorView(), "原发性高血压").getParent()).performClick();
        waitFor(() -> texts(diagnosis.findViewById(R.id.diagnosis)).contains("原发性高血压"));
        diagnosis.findViewById(R.id.action_next).performClick();

        UniversalActivity medicines = await(UniversalActivity.class);
        later(400); // the draft loads 300 ms on
        medicines.findViewById(R.id.m_add_action).performClick();
        PresMedicinesSearchInputActivity search = await(PresMedicinesSearchInputActivity.class);
        ((EditText) search.findViewById(R.id.search_input)).setText("氨氯地平");
        waitFor(() -> textView(search.getWindow().getDecorView(), "苯磺酸氨氯地平片") != null);
        search.findViewById(R.id.add_action).performClick();

        UniversalActivity usage = await(UniversalActivity.class);
        waitFor(() -> texts(usage.getWindow().getDecorView()).contains("苯磺酸氨氯地平片"));
        ((EditText) usage.findViewById(R.id.sum_a)).setText("1");
        for (int spinner : new int[]{R.id.unit_a, R.id.unit_b, R.id.unit_c}) {
            ((android.widget.Spinner) usage.findViewById(spinner)).setSelection(1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) usage.findViewById(R.id.sum_d)).setText("7");
        ((EditText) usage.findViewById(R.id.sum_e)).setText("2");
        usage.findViewById(R.id.ok).performClick();
        waitFor(() -> usage.isFinishing() && search.isFinishing());
        waitFor(() -> texts(medicines.findViewById(R.id.medicines)).contains("苯磺酸氨氯地平片"));
        medicines.findViewById(R.id.action_next).performClick();

        UniversalActivity sign = await(UniversalActivity.class);
        waitSeen(() -> texts(sign.getWindow().getDecorView()).contains("苯磺酸氨氯地平片"));
        return sign;
    }

    /** Logs in; returns the main screen once the app has connected to the IM (it asks for its token a second on). */
    private MainActivity mainScreen() {
        login();
        MainActivity main = await(MainActivity.class);
        waitSeen(() -> RongIMClient.getInstance().isConnected());
        return main;
    }

    /** Logs in, taps the user centre's entry and returns the screen it opens. */
    private UniversalActivity openFromUserCentre(int entryId) {
        MainActivity main = mainScreen();
        waitFor(() -> main.findViewById(R.id.tab_uc) != null && main.findViewById(R.id.tab_uc).isShown());
        main.findViewById(R.id.tab_uc).performClick();
        View[] entry = new View[1];
        waitFor(() -> (entry[0] = scrollTo(main.pagerAdapter.getItem(2).getView(), entryId)) != null && entry[0].isShown());
        entry[0].performClick();
        return await(UniversalActivity.class);
    }

    /** Waits for what the user sees while the app's clock runs on, as on a device (its delayed steps and timers run). */
    private static void waitSeen(java.util.function.BooleanSupplier shown) {
        waitFor(() -> {
            later(100);
            return shown.getAsBoolean();
        });
    }

    /** Logs in, opens the consultations from the workstation and returns the list. */
    private ConsListFragment openList() {
        MainActivity main = mainScreen();
        View[] entry = new View[1];
        waitFor(() -> main.pagerAdapter.getCount() == 3);
        waitFor(() -> (entry[0] = scrollTo(main.pagerAdapter.getItem(0).getView(), R.id.consultation)) != null && entry[0].isShown());
        entry[0].performClick();
        UniversalActivity host = await(UniversalActivity.class);
        return (ConsListFragment) host.getRootFragment();
    }

    /** Opens the chat's input board and taps its item. */
    private static void openBoardItem(ConsDetailActivity chat, String item) {
        RongExtension input = chat.mSimpleConversationDetailFragment.getRongExtension();
        waitFor(() -> input.isShown());
        textView(input, "+").performClick();
        ((View) textView(input, item).getParent()).performClick();
    }

    /** Scrolls the chat to its last message and taps the shown card that holds the view. */
    private static void tapCard(ConsDetailActivity chat, int viewId) {
        ListView list = (ListView) chat.mSimpleConversationDetailFragment.getView().findViewById(R.id.rc_list);
        list.setSelection(list.getCount() - 1);
        View[] card = new View[1];
        waitSeen(() -> (card[0] = list.findViewById(viewId)) != null && card[0].isShown());
        while (!card[0].hasOnClickListeners()) {
            card[0] = (View) card[0].getParent();
        }
        card[0].performClick();
    }

    /** The display gives the player's video view its surface; the media player knows the recording. */
    private static void surface(ConsVideoPlayerFragment player) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300_000, 0));
        TextureView view = player.getView().findViewById(R.id.video_view);
        SurfaceTexture texture = new SurfaceTexture(false);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
    }

    /** Calls the patient from the video chat's board; the patient answers. */
    private ConsVideoCallActivity placeVideoCall(ConsDetailActivity chat) {
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("接诊中"));
        openBoardItem(chat, "视频通话");
        ConsVideoCallActivity call = await(ConsVideoCallActivity.class);
        waitFor(() -> ConsultEndpoints.order("50008").has("video_calls"));
        waitSeen(() -> lastVideoCall().has("call_id") && "0".equals(lastVideoCall().get("hangup").getAsString()));
        return call;
    }

    private static JsonObject lastVideoCall() {
        JsonArray calls = ConsultEndpoints.order("50008").getAsJsonArray("video_calls");
        return calls.get(calls.size() - 1).getAsJsonObject();
    }

    /** A RongCloud push of a patient's message arrives; returns the notification the app shows. */
    private static Notification arrivingPush() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED).setPackage(app.getPackageName());
        push.putExtra(PushMessageReceiver.EXTRA_PUSH_TYPE, PushType.LOCAL.name());
        push.putExtra(PushMessageReceiver.EXTRA_MESSAGE, PushNotificationMessage.obtain(
                RongPushClient.ConversationType.PRIVATE, "YL20240601004", "王芳：另外晚上睡眠也不太好", ""));
        app.sendBroadcast(push);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * On the fast tab, which asks to open the service first (the doctor has not), opens it; returns
     * the grab pool once it shows.
     */
    private RecyclerView openFastPool(ConsListFragment list) {
        UIRecyclerView fast = showTab(list, 0, 0);
        View open = fast.findNoDataView(R.id.state_action);
        waitFor(open::isShown);
        assertEquals("开通极速问诊，即可抢单接诊", ((TextView) fast.findNoDataView(R.id.state_tip_title)).getText().toString());
        open.performClick();
        RecyclerView pool = (RecyclerView) fast.findNoDataView(R.id.recyclerView_jisu);
        waitFor(() -> texts(pool).contains("李华"));
        assertEquals("极速问诊服务已开通", ShadowToast.getTextOfLatestToast());
        return pool;
    }

    /** Opens the chat of the patient's order from the list's category and sub-tab, once its order has loaded. */
    private ConsDetailActivity openChat(int category, int state, String patient) {
        ConsListFragment list = openList();
        UIRecyclerView page = showTab(list, category, state);
        waitFor(() -> texts(page).contains(patient));
        rowWith(page.getRecyclerView(), patient).findViewById(R.id.item_action).performClick();
        ConsDetailActivity chat = await(ConsDetailActivity.class);
        waitFor(() -> chat.detail != null && chat.mSimpleConversationDetailFragment != null
                && chat.mSimpleConversationDetailFragment.getView() != null);
        return chat;
    }

    /**
     * The doctor has no certificate yet: on the CA's screen that opens, types a PIN twice and the
     * SMS code the CA sent, agrees and submits.
     */
    private void downloadCertificate() {
        CertDownActivity down = fillCertDown(PIN, PIN);
        down.findViewById(R.id.ywx_id_cert_down_tv_submit).performClick();
        waitFor(down::isFinishing);
        later(2500);
    }

    /** Opens the waiting video order from the list. */
    private OrderDetailsActivity openVideoOrder() {
        ConsListFragment list = openList();
        UIRecyclerView page = showTab(list, 3, 0);
        waitFor(() -> texts(page).contains("周强"));
        rowWith(page.getRecyclerView(), "周强").findViewById(R.id.item_action).performClick();
        OrderDetailsActivity order = await(OrderDetailsActivity.class);
        waitFor(() -> texts(order.getWindow().getDecorView()).contains("周强"));
        return order;
    }

    /** Turns the picker's wheels to tomorrow 10:15 and confirms. */
    private static void pickTime(String title) {
        android.app.Dialog picker = dialogWith(title);
        List<WheelView> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), WheelView.class, wheels);
        wheels.get(0).setCurrentItem(1);
        wheels.get(1).setCurrentItem(indexOf(wheels.get(1), "10"));
        wheels.get(2).setCurrentItem(indexOf(wheels.get(2), "15"));
        textView(picker.getWindow().getDecorView(), "确定").performClick();
    }

    private static int indexOf(WheelView wheel, String item) {
        for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
            if (item.equals(String.valueOf(wheel.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError("no " + item + " on the wheel");
    }

    /** Shows a category (0 fast, 1 pro, 2 phone, 3 video) and its sub-tab (0 waiting, 1 in progress, 2 ended). */
    private UIRecyclerView showTab(ConsListFragment list, int category, int state) {
        finishRequests(); // the list files an answer under the sub-tab that is current when it comes
        UICategoryRecyclerView categories = list.getView().findViewById(R.id.category);
        categories.setCurrentItem(category, false);
        waitFor(() -> list.categoryViews.get(list.categories.get(category)) != null);
        UIRecyclerView page = list.categoryViews.get(list.categories.get(category));
        View top = (View) page.getParent();
        int[] tabs = {R.id.tv_djz1, R.id.tv_jzz1, R.id.tv_yjs1};
        View tab = null;
        for (View v = page; v != null && tab == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            tab = v.findViewById(tabs[state]);
        }
        tab.performClick();
        finishRequests(); // and the sub-tab's own load
        return page;
    }

    /** The dialog showing the text, once it shows. */
    private static android.app.Dialog dialogWith(String text) {
        android.app.Dialog[] found = new android.app.Dialog[1];
        waitFor(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The shown text view of the screen part with exactly this text. */
    private static TextView textView(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The child of a list that shows the text. */
    private static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in" + texts(list));
    }

    /** Opens the screen once the app has started it, by its class or by a link its intent filter takes. */
    @Override
    public <T extends Activity> T await(Class<T> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                startedScreens.add(i);
            }
            for (Intent s : startedScreens) {
                String target = s.getComponent() != null ? s.getComponent().getClassName() : null;
                if (target == null) {
                    ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(s, 0);
                    target = r == null ? null : r.activityInfo.name;
                }
                if (screen.getName().equals(target)) {
                    found[0] = s;
                    startedScreens.remove(s);
                    return true;
                }
            }
            return false;
        });
        if (found[0].getComponent() == null) {
            found[0].setClassName(RuntimeEnvironment.getApplication(), screen.getName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, found[0]);
        screens.add(controller);
        return controller.setup().get();
    }

    private static <V> void collect(View view, Class<V> type, List<V> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
