/*
 * Runs a doctor's live broadcast screen. Once permissions are granted it asks the server for the
 * chatroom's state and publish URL, then either previews the camera or resumes a broadcast already
 * marked live, and lets the doctor start, reconnect or stop it. Chatroom text messages, both
 * history and live, fill a chat list, while command messages update the viewer count or end the
 * broadcast. The flags live, resumed, streamingStarted and finishing are shared by the server
 * callbacks, onStreamingReady and the exit paths. A main-looper handler redraws the elapsed-time
 * label every 500 ms.
 */
package cn.fenvatec.app.consultation;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.LiveRoomResult;
import cn.fenvatec.app.result.LiveStartResult;
import cn.fenvatec.app.result.LiveStopResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.im.IM;
import com.dalritec.core.im.IMReceiveMessageListener;
import com.dalritec.core.im.TextMessage;
import com.dalritec.core.live.BaseStreamingActivity;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import unnamed.ApiCallback;
import unnamed.Logger2;
import unnamed.WebUrls;

public class ConsStreamingActivity extends BaseStreamingActivity {

    /**
     * Holds one chat row's TextView. bindMessage picks a format from which of name and content are
     * empty, and clears the row when both are empty so a recycled view does not keep old text.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            // textView is null when the inflated row has no R.id.text, and bindMessage then
            // returns without doing anything.
            textView = itemView.findViewById(R.id.text);
        }

        public void bindMessage(String name, String content) {
            if (textView == null) {
                return;
            }
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(content)) {
                // For name "Li" and content "hi" the row shows "Li：" in the light-blue font color,
                // followed by "hi", rendered through Html.fromHtml.
                textView.setText(Html.fromHtml(String.format(Locale.CHINESE, "<font color='#AFDDFB'>%s：</font>%s", name, content)));
            } else if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(content)) {
                textView.setText(content);
            } else if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(content)) {
                textView.setText(Html.fromHtml(String.format(Locale.CHINESE, "<font color='#AFDDFB'>%s：</font>", name)));
            } else {
                textView.setText("");
            }
        }
    }

    /**
     * Backs the chat RecyclerView with an in-memory list that only grows. All callers post onto
     * imList before calling addMessage, so the list changes on the UI thread.
     */
    public static class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        public final List<ImMessage> messages = new ArrayList<>();

        public MessageAdapter() {
        }

        public void addMessage(String name, String content) {
            ImMessage message = new ImMessage();
            message.userName = name;
            message.content = content;
            // New messages go to index 0. The layout manager built in onCreate reverses the
            // layout, so index 0 is drawn at the bottom and the newest line sits at the bottom
            // edge.
            messages.add(0, message);
            // Rebinds every row on each insert rather than notifying one position.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            ImMessage message = messages.get(position);
            holder.bindMessage(message.userName, message.content);
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cons_streaming_im_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    /**
     * Plain pair of sender name and text for one chat row, filled only by addMessage.
     */
    public static class ImMessage {
        public String userName;
        public String content;
    }

    /**
     * Kept in a field so the same listener instance is passed to both addReceiveMessageListener in
     * onCreate and removeReceiveMessageListener in onDestroy.
     */
    public final IMReceiveMessageListener messageListener = this::onChatMessage;

    /**
     * Used only for the updateTimer loop, so clearing all of its callbacks in startTiming and
     * onDestroy stops the timer and nothing else.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public RecyclerView imList;
    public MessageAdapter imAdapter;
    /**
     * Broadcast start time in epoch seconds, because updateTimer subtracts it from
     * currentTimeMillis / 1000. A value of 0 or less makes the label read 00:00:00.
     */
    public long startTimeSec = 0;

    /**
     * Set by exitLive so that a live_status "0" command arriving during teardown does not show the
     * toast and navigate a second time.
     */
    public boolean finishing = false;
    /**
     * Becomes true in onStreamingReady. startDoctorLive pushes immediately only when this is
     * already set.
     */
    public boolean resumed = false;
    /**
     * Whether the server reports the room as broadcasting. It is set from loadLiveRoom's state or
     * from a successful startDoctorLive, and onStreamingReady reads it to choose between showing
     * the start button and pushing.
     */
    public boolean live = false;
    /**
     * Set just before each startStreamingAsync call from the two start paths. confirmExit uses it
     * to decide whether to ask before closing.
     */
    public boolean streamingStarted = false;
    /**
     * Stops repeated network errors from stacking reconnect dialogs. The dialog's dismiss listener
     * clears it.
     */
    public boolean reconnectDialogShown = false;

    /**
     * Only a call with allPermissionOK true loads the room, and each such call sends a new
     * getDoctorRoom request.
     */
    @Override
    public void updatePermissionState(boolean allPermissionOK) {
        super.updatePermissionState(allPermissionOK);
        if (allPermissionOK) {
            loadLiveRoom();
        }
    }

    /**
     * 退出
     */
    public final void exitLive() {
        // Set before anything else so onChatMessage ignores a status-0 command that arrives while
        // the screen is closing.
        finishing = true;
        stopStreaming();

        // Sends the stop request without waiting for its result, then finishes and opens the
        // doctor home page with no transition animation.
        stopDoctorLive();

        finish();
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        // An empty doctor id is sent when no user status info is stored.
        String doctorId = userStatusInfo == null ? "" : userStatusInfo.getDoctorId();
        SimpleWebFragment.launchWebPage(this, WebUrls.DOCTOR_HOME_URL + "?doctor_id=" + doctorId);
        overridePendingTransition(0, 0);
    }

    /**
     * Puts the window into edge-to-edge, immersive layout. Older OPPO devices (below M) are
     * skipped entirely. On P and above the content may extend into the display cutout.
     */
    public final void applyWindowFlags() {
        String manufacturer = Build.MANUFACTURER;
        int sdkVersion = Build.VERSION.SDK_INT;
        if ("oppo".equalsIgnoreCase(manufacturer) && sdkVersion < Build.VERSION_CODES.M) return;
        Window window = getWindow();

        if (sdkVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }

        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // ARGB color with a small alpha over black, which gives a nearly transparent
            // navigation bar.
            window.setNavigationBarColor(0x11000000);
        }

        // Translucent flags are cleared so that the system UI visibility flags set below control
        // the layout.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        if (sdkVersion >= Build.VERSION_CODES.M) {
            if ("EML-AL00".equalsIgnoreCase(Build.MODEL)) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    /**
     * Re-applies the window flags when the decor view is missing the fullscreen or hide-navigation
     * bit, then schedules itself again. The EML-AL00 model is skipped before any check or
     * rescheduling.
     */
    public final void ensureImmersiveMode() {
        if ("EML-AL00".equalsIgnoreCase(Build.MODEL)) return;

        Window window = getWindow();
        if (((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != View.SYSTEM_UI_FLAG_FULLSCREEN)
                || ((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) {
            applyWindowFlags();
        }
        // 每 3 秒重新检查一次
        View rootContainer = getRootContainer();
        if (rootContainer != null) {
            // Posted on the root view rather than on handler, so the handler clearing in
            // startTiming and onDestroy does not cancel this 3-second loop.
            rootContainer.postDelayed(this::ensureImmersiveMode, 3000L);
        }
    }

    /**
     * Returns 0 (transparent status bar) on most devices. On the listed manufacturers below the
     * given SDK levels it falls back to the base class color.
     */
    @Override
    public int giveStatusBarColor() {
        String manufacturer = Build.MANUFACTURER;
        int sdkVersion = Build.VERSION.SDK_INT;
        if ("xiaomi".equalsIgnoreCase(manufacturer) && sdkVersion < Build.VERSION_CODES.N) return super.giveStatusBarColor();
        if ("meizu".equalsIgnoreCase(manufacturer) && sdkVersion < Build.VERSION_CODES.M) return super.giveStatusBarColor();
        if ("oppo".equalsIgnoreCase(manufacturer) && sdkVersion < Build.VERSION_CODES.M) return super.giveStatusBarColor();
        if ("vivo".equalsIgnoreCase(manufacturer) && sdkVersion < Build.VERSION_CODES.M) return super.giveStatusBarColor();

        return 0;
    }

    /**
     * Picks one of three indicators from the pushed frame rate: 0 or less shows state_c, above 20
     * shows state_a, and anything from 1 to 20 shows state_b. For example, 15 fps shows only
     * state_b. Each change is posted to its view so it runs on the UI thread.
     */
    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
        super.notifyStreamStatusChanged(streamStatus);

        View state_a = findViewById(R.id.state_a);
        View state_b = findViewById(R.id.state_b);
        View state_c = findViewById(R.id.state_c);

        Logger2.debug("ConsStreamingActivity", "live fps: " + streamStatus.videoFps);
        Logger2.debug("ConsStreamingActivity", "live videoBitrate: " + streamStatus.videoBitrate);
        // 按推流帧率切换状态指示
        if (streamStatus.videoFps <= 0) {
            if (state_a != null) {
                state_a.post(() -> state_a.setVisibility(View.GONE));
            }
            if (state_b != null) {
                state_b.post(() -> state_b.setVisibility(View.GONE));
            }
            if (state_c != null) {
                state_c.post(() -> state_c.setVisibility(View.VISIBLE));
            }
        } else if (streamStatus.videoFps > 20) {
            if (state_a != null) {
                state_a.post(() -> state_a.setVisibility(View.VISIBLE));
            }
            if (state_b != null) {
                state_b.post(() -> state_b.setVisibility(View.GONE));
            }
            if (state_c != null) {
                state_c.post(() -> state_c.setVisibility(View.GONE));
            }
        } else {
            if (state_a != null) {
                state_a.post(() -> state_a.setVisibility(View.GONE));
            }
            if (state_b != null) {
                state_b.post(() -> state_b.setVisibility(View.VISIBLE));
            }
            if (state_c != null) {
                state_c.post(() -> state_c.setVisibility(View.GONE));
            }
        }
    }

    /**
     * Used as the cancel action of the exit confirmation dialog, where cancelling simply closes
     * the dialog.
     */
    public static void doNothing() {
        // nothing
    }

    /**
     * Asks for confirmation only after streaming has been started. Before that, back or the exit
     * button closes the screen immediately.
     */
    public final void confirmExit() {
        if (streamingStarted) {
            showConfirmDialog("确定关闭直播？", "取消", "确定", ConsStreamingActivity::doNothing, this::exitLive, null);
        } else {
            exitLive();
        }
    }

    /**
     * Shows hours:minutes:seconds since startTimeSec. For a difference of 3725 s: second = 5,
     * totalMinute = 62, minute = 2, hour = 1, giving the pattern "0%d:0%d:0%d" and the text
     * "01:02:05". Hours do not wrap at 24, so 100 hours prints as "100:…".
     */
    public final void updateTimer() {
        TextView timer = findViewById(R.id.state_time);
        if (timer == null) return;
        if (startTimeSec <= 0) {
            timer.setText("00:00:00");
        } else {
            long now = System.currentTimeMillis() / 1000L;
            long diff = now - startTimeSec;

            long second = diff % 60L;
            long totalMinute = diff / 60L;
            long minute = totalMinute % 60L;
            long hour = totalMinute / 60L;

            // Builds the format pattern first, adding a literal leading 0 to each field below 10,
            // and then fills in the numbers in the next call.
            String string = String.format(Locale.CHINESE, "%s:%s:%s",
                    hour < 10L ? "0%d" : "%d",
                    minute < 10L ? "0%d" : "%d",
                    second < 10L ? "0%d" : "%d");
            timer.setText(String.format(Locale.CHINESE, string, hour, minute, second));
        }

        // Reschedules itself every 500 ms on the main handler. startTiming clears pending posts
        // before starting, and onDestroy clears them, so only one chain of updates runs.
        handler.postDelayed(this::updateTimer, 500L);
    }

    /**
     * Fills the viewer-count resource string with the count text taken as is from the server or
     * from startTiming's "0".
     */
    private void showViewerCount(TextView viewerCount, String count) {
        viewerCount.setText(getString(R.string.video_live_str_2, count));
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void onExitClick(View v) {
        confirmExit();
    }

    private void onSwitchCamera(View v) {
        switchCamera();
    }

    /**
     * Clearing the flag lets the next network error show the dialog again.
     */
    private void onReconnectDialogDismissed(DialogInterface dialogInterface) {
        reconnectDialogShown = false;
    }

    /**
     * Offers to retry by calling startStreamingAsync again, or to end the broadcast through
     * exitLive. Only one such dialog is shown at a time.
     */
    @Override
    public void onNetworkError() {
        super.onNetworkError();

        if (!reconnectDialogShown) {
            reconnectDialogShown = true;
            showConfirmDialog("网络连接已断开，是否重新连接？",
                    "重新连接", "结束直播", () -> startStreamingAsync(),
                    this::exitLive, this::onReconnectDialogDismissed);
        }
    }

    /**
     * Registers the chat listener first, sets up the window and mask, and wires the controls. It
     * then hides the chat list, status bar and start button until server state decides which to
     * show, and finally loads chatroom history.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IM.getInstance().addReceiveMessageListener(messageListener);

        applyWindowFlags();
        ensureImmersiveMode();

        inflateMask(R.layout.view_cons_streaming_mask);

        finishing = false;

        TextView title = findViewById(R.id.title);
        // The intent's RoomName and RoomId fill the title and description until loadLiveRoom
        // replaces them. The server value for the description gets an "ID: " prefix.
        if (title != null) title.setText(getIntent().getStringExtra("RoomName"));

        TextView desc = findViewById(R.id.desc);
        if (desc != null) desc.setText(getIntent().getStringExtra("RoomId"));

        View exit = findViewById(R.id.exit);
        if (exit != null) exit.setOnClickListener(this::onExitClick);

        View switchCam = findViewById(R.id.switch_cam);
        if (switchCam != null) switchCam.setOnClickListener(this::onSwitchCamera);

        imList = findViewById(R.id.im_list);
        if (imList != null) {
            // Hidden until startTiming shows it once a broadcast is running.
            imList.setVisibility(View.GONE);
            imList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            imList.setVerticalScrollBarEnabled(false);
            imList.setHorizontalScrollBarEnabled(false);
            imAdapter = new MessageAdapter();
            // Reverse layout draws position 0 at the bottom, which matches addMessage's
            // insert-at-front order.
            LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
            llm.setStackFromEnd(true);
            imList.setLayoutManager(llm);
            imList.setAdapter(imAdapter);
        }

        // The status bar becomes visible in startTiming, and the start button becomes visible in
        // onStreamingReady when the room is not live.
        View state_container = findViewById(R.id.state_container);
        if (state_container != null) state_container.setVisibility(View.GONE);

        View start_streaming = findViewById(R.id.start_streaming);
        if (start_streaming != null) start_streaming.setVisibility(View.GONE);
        if (start_streaming != null) start_streaming.setOnClickListener(this::onStartClick);

        // Fetches up to 20 chatroom history messages in ascending time order. Each message is
        // inserted at the front, so the last one fetched ends up nearest the bottom, in the same
        // order as live messages.
        RongIMClient.getInstance().getChatroomHistoryMessages(
                getIntent().getStringExtra("RoomId"), 0L, 20,
                RongIMClient.TimestampOrder.RC_TIMESTAMP_ASC,
                new IRongCallback.IChatRoomHistoryMessageCallback() {
                    @Override
                    public void onSuccess(List<Message> messages, long syncTime) {
                        for (Message message : messages) {
                            if (message.getContent() instanceof TextMessage) {
                                TextMessage content2 = (TextMessage) message.getContent();
                                String name = content2.getName();
                                String content = content2.getContent();
                                // Only TextMessage items with both a name and content are shown.
                                // Other message types and incomplete entries are skipped.
                                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(content)) {
                                    if (imList != null) {
                                        // The adapter change is posted to imList so it runs on the
                                        // UI thread.
                                        imList.post(() -> {
                                            if (imAdapter != null) {
                                                imAdapter.addMessage(name, content);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // History errors are only logged, and the chat list simply starts empty.
                        Logger2.debug("ConsStreamingActivity", errorCode.getMessage());
                    }
                });
    }

    /**
     * Unregisters the chat listener and drops every pending timer tick before the base teardown.
     */
    @Override
    public void onDestroy() {
        IM.getInstance().removeReceiveMessageListener(messageListener);
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Handles only chatroom messages. Command messages carry JSON data: live_status "0" ends the
     * broadcast unless the screen is already closing, and a non-empty live_view updates the viewer
     * count. For example, {"live_status":"1","live_view":"12"} only sets the count to 12.
     */
    private void onChatMessage(final Message message) {
        if (message.getConversationType() != Conversation.ConversationType.CHATROOM) return;

        if (message.getContent() instanceof CommandMessage) {
            CommandMessage content = (CommandMessage) message.getContent();
            String live_status = "";
            String live_view = "";
            try {
                // Invalid or missing JSON leaves both fields empty, so the command is then
                // ignored.
                JSONObject jsonObject = new JSONObject(content.getData());
                live_status = jsonObject.optString("live_status", "");
                live_view = jsonObject.optString("live_view", "");
            } catch (Exception ignore) {
            }
            if ("0".equals(live_status) && !finishing) {
                // Shows the command's name as a toast and passes navigateToDoctorPage as the
                // toast's follow-up action.
                toast(content.getName(), this::navigateToDoctorPage);
            }

            if (!TextUtils.isEmpty(live_view)) {
                updateViewerCount(live_view);
            }
        }

        // Live text messages pass the same name-and-content filter as history messages and are
        // appended on the UI thread.
        if (message.getContent() instanceof TextMessage) {
            TextMessage content2 = (TextMessage) message.getContent();
            String name = content2.getName();
            String content = content2.getContent();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(content)) {
                if (imList != null) {
                    imList.post(() -> dispatchImMessage(name, content));
                }
            }
        }
    }

    /**
     * Does the same teardown and navigation as exitLive, but does not set finishing.
     */
    private void navigateToDoctorPage() {
        stopStreaming();
        stopDoctorLive();
        finish();
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        String doctorId = userStatusInfo == null ? "" : userStatusInfo.getDoctorId();
        SimpleWebFragment.launchWebPage(this, WebUrls.DOCTOR_HOME_URL + "?doctor_id=" + doctorId);
        overridePendingTransition(0, 0);
    }

    /**
     * Null check covers the case where onCreate found no im_list and so built no adapter.
     */
    private void dispatchImMessage(String name, String content) {
        if (imAdapter != null) {
            imAdapter.addMessage(name, content);
        }
    }

    /**
     * Shows the start button only while the room is not live, so an already-live room never offers
     * a second start.
     */
    private void refreshStartVisibility(View start_streaming) {
        start_streaming.setVisibility(live ? View.GONE : View.VISIBLE);
    }

    /**
     * Requests the room for this chatroom and doctor. State "0" with a publish URL previews
     * without broadcasting. State "1" with a URL restores the live view and timer. Any other
     * state, or an empty URL, only updates the title and description. The loading dialog opens in
     * onRequest or onWaiting and closes on every outcome.
     */
    public final void loadLiveRoom() {
        Map<String, String> params = new HashMap<>();
        params.put("chatroom_id", getIntent().getStringExtra("RoomId"));
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        params.put("doctor_id", userStatusInfo == null ? "" : userStatusInfo.getDoctorId());
        request(AppCBSApi.class, "getDoctorRoom", params, new ApiCallback<LiveRoomResult>() {
            @Override
            public void onResponse(@NonNull Call<LiveRoomResult> call, LiveRoomResult result) {
                closeSimpleLoadDialog();
                if (result != null) {
                    if (result.isSuccess()) {
                        TextView title = findViewById(R.id.title);
                        if (title != null) title.setText(result.getRoomName());

                        TextView desc = findViewById(R.id.desc);
                        if (desc != null) desc.setText("ID: "+result.getRoomId());

                        String publish_url = result.getPublishUrl();
                        // live is set before the posted preview runs, so a later onStreamingReady
                        // reads the server's state.
                        if ("0".equals(result.getState()) && !TextUtils.isEmpty(publish_url)) {
                            live = false;
                            if (previewView != null) {
                                previewView.post(() -> {
                                    startPlaybackView(publish_url);
                                });
                            }
                        } else if ("1".equals(result.getState()) && !TextUtils.isEmpty(publish_url)) {
                            live = true;
                            if (previewView != null) {
                                previewView.post(() -> {
                                    showLiveView(publish_url, result);
                                });
                            }
                        }
                    } else {
                        toast(result.getMsg());
                    }
                } else {
                    closeSimpleLoadDialog();
                    toast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onNoNetwork(@NonNull Call<LiveRoomResult> call) {
                closeSimpleLoadDialog();
                toast(getString(R.string.dialog_text_m2));
            }

            @Override
            public void onFailure(@NonNull Call<LiveRoomResult> call, @NonNull Throwable t) {
                closeSimpleLoadDialog();
                toast(getString(R.string.error_network_error_tip));
            }

            @Override
            public void onRequest(@NonNull Call<LiveRoomResult> call) {
                showSimpleLoadDialog();
            }

            @Override
            public void onWaiting(@NonNull Call<LiveRoomResult> call) {
                // Shows the same loading dialog while the request waits as when it starts.
                onRequest(call);
            }
        });
    }

    /**
     * Handles a room the server already reports as live. It shows the preview, starts playback on
     * the publish URL, and restores the timer from the server's start time.
     */
    private void showLiveView(String publish_url, LiveRoomResult result) {
        previewView.setVisibility(View.VISIBLE);
        startPlayback(publish_url);
        startTiming(result.getStartTime());
        if (streamingManager != null) {
            streamingManager.resume();
        }
    }

    /**
     * Same as showLiveView but without starting the timer, because the room is not broadcasting
     * yet.
     */
    private void startPlaybackView(String publish_url) {
        previewView.setVisibility(View.VISIBLE);
        startPlayback(publish_url);
        if (streamingManager != null) {
            streamingManager.resume();
        }
    }

    /**
     * Marks the streamer as ready. If the room is already live, pushing starts right away.
     * Otherwise the start button is shown so the doctor can begin.
     */
    @Override
    public void onStreamingReady() {
        super.onStreamingReady();
        resumed = true;

        View start_streaming = findViewById(R.id.start_streaming);
        if (start_streaming != null) {
            start_streaming.post(() -> refreshStartVisibility(start_streaming));
        }

        if (live) {
            streamingStarted = true;
            startStreamingAsync();
        }
    }

    /**
     * Asks the server to mark the room live. On success it starts the timer, and it pushes
     * immediately only if onStreamingReady has already run. Otherwise the later onStreamingReady
     * starts pushing because live is now true.
     */
    public final void startDoctorLive() {
        Map<String, String> params = new HashMap<>();
        params.put("chatroom_id", getIntent().getStringExtra("RoomId"));
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        params.put("doctor_id", userStatusInfo == null ? "" : userStatusInfo.getDoctorId());
        request(AppCBSApi.class, "startDoctorLive", params, new ApiCallback<LiveStartResult>() {
            @Override
            public void onResponse(@NonNull Call<LiveStartResult> call, LiveStartResult result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        live = true;
                        if (previewView != null) {
                            previewView.post(() -> {
                                previewView.setVisibility(View.VISIBLE);
                                startTiming(result.getStartTime());
                                // Both flags are read again inside the posted block, so the values
                                // used are those current when it runs on the UI thread.
                                if (resumed && live) {
                                    streamingStarted = true;
                                    startStreamingAsync();
                                }
                            });
                        }
                    } else {
                        toast(result.getMsg());
                    }
                } else {
                    closeSimpleLoadDialog();
                    toast(getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onNoNetwork(@NonNull Call<LiveStartResult> call) {
                closeSimpleLoadDialog();
                toast(getString(R.string.dialog_text_m2));
            }

            @Override
            public void onFailure(@NonNull Call<LiveStartResult> call, @NonNull Throwable t) {
                closeSimpleLoadDialog();
                toast(getString(R.string.error_network_error_tip));
            }

            @Override
            public void onRequest(@NonNull Call<LiveStartResult> call) {
                // nothing
            }

            @Override
            public void onWaiting(@NonNull Call<LiveStartResult> call) {
                // nothing
            }
        });
    }

    /**
     * Sends the stop request with the application-level callback through ApiClient. Every callback
     * is empty, so the response and any error are ignored.
     */
    public final void stopDoctorLive() {
        Map<String, String> params = new HashMap<>();
        params.put("chatroom_id", getIntent().getStringExtra("RoomId"));
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        params.put("doctor_id", userStatusInfo == null ? "" : userStatusInfo.getDoctorId());
        ApiClient.getInstance().request(YLApplication.currentQuestionerCallback(), AppCBSApi.class, "stopDoctorLive", params, new ApiCallback<LiveStopResult>() {
            @Override
            public void onResponse(@NonNull Call<LiveStopResult> call, LiveStopResult result) {
                // nothing
            }

            @Override
            public void onNoNetwork(@NonNull Call<LiveStopResult> call) {
                // nothing
            }

            @Override
            public void onFailure(@NonNull Call<LiveStopResult> call, @NonNull Throwable t) {
                // nothing
            }

            @Override
            public void onRequest(@NonNull Call<LiveStopResult> call) {
                // nothing
            }

            @Override
            public void onWaiting(@NonNull Call<LiveStopResult> call) {
                // nothing
            }
        });
    }

    /**
     * Switches the screen into broadcast mode: it hides the start button, shows the status bar and
     * chat list, joins the chatroom when a room id exists, and resets the viewer count to "0". It
     * then clears the handler before starting updateTimer so only one timer chain runs.
     */
    public final void startTiming(long start_time) {
        startTimeSec = start_time;

        View state_container = findViewById(R.id.state_container);
        View start_streaming = findViewById(R.id.start_streaming);
        if (start_streaming != null) {
            start_streaming.setVisibility(View.GONE);
        }
        if (state_container != null) {
            state_container.setVisibility(View.VISIBLE);
        }

        if (imList != null) {
            imList.setVisibility(View.VISIBLE);
        }
        String roomId = getIntent().getStringExtra("RoomId");
        if (!TextUtils.isEmpty(roomId)) {
            IM.getInstance().joinChatRoom(roomId);
        }

        updateViewerCount("0");
        handler.removeCallbacksAndMessages(null);
        updateTimer();
    }

    /**
     * The start button only sends the server request. Pushing begins in startDoctorLive's success
     * path or in onStreamingReady.
     */
    private void onStartClick(View view) {
        startDoctorLive();
    }

    /**
     * Empty counts are ignored, and the text update is posted to the label so it runs on the UI
     * thread.
     */
    public final void updateViewerCount(String viewerCount) {
        TextView state_count = findViewById(R.id.state_count);
        if (state_count != null && !TextUtils.isEmpty(viewerCount)) {
            state_count.post(() -> showViewerCount(state_count, viewerCount));
        }
    }
}
