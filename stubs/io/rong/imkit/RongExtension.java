// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: the conversation input bar, built in
// code. A row with an emoji button, the text field, a send button and a "+" that opens a board with the
// items (plugins) of the registered extension modules. Typed text is sent as the registered text body.
package io.rong.imkit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongExtension extends LinearLayout {
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;

    private EditText input;
    private LinearLayout board;
    private HorizontalScrollView boardScroll;
    private final Map<Integer, IPluginModule> pendingResults = new HashMap<>();

    public RongExtension(Context context) {
        super(context);
        build();
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    private void build() {
        Context c = getContext();
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F5F5F5"));
        int pad = RongUtils.dip2px(c, 6);

        // This row has no voice-input toggle, unlike the SDK's input bar, which offers one beside
        // the text field.
        LinearLayout row = new LinearLayout(c);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);

        TextView emoticon = new TextView(c);
        emoticon.setId(RongUtils.viewId(c, "rc_emoticon_toggle"));
        emoticon.setText("\u263A");
        emoticon.setTextSize(22);
        emoticon.setPadding(pad, 0, pad, 0);
        // The emoji button inserts one fixed emoji at the cursor, where the SDK opens an emoticon
        // board to pick from.
        emoticon.setOnClickListener(v -> input.getText().insert(Math.max(input.getSelectionStart(), 0), "\uD83D\uDE0A"));
        row.addView(emoticon);

        input = new EditText(c);
        input.setId(RongUtils.viewId(c, "rc_edit_text"));
        input.setMaxLines(4);
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        Button send = new Button(c);
        send.setId(RongUtils.viewId(c, "rc_send_toggle"));
        send.setText("发送");
        send.setOnClickListener(v -> sendTypedText());
        row.addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView plus = new TextView(c);
        plus.setId(RongUtils.viewId(c, "rc_plugin_toggle"));
        plus.setText("+");
        plus.setTextSize(24);
        plus.setPadding(pad, 0, pad, 0);
        plus.setOnClickListener(v -> togglePluginBoard());
        row.addView(plus);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        boardScroll = new HorizontalScrollView(c);
        boardScroll.setId(RongUtils.viewId(c, "rc_plugin_layout"));
        board = new LinearLayout(c);
        board.setOrientation(HORIZONTAL);
        board.setPadding(pad, pad, pad, pad);
        boardScroll.addView(board);
        boardScroll.setVisibility(GONE);
        addView(boardScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Ties the bar to its screen and conversation. */
    public void bind(Fragment fragment, Conversation.ConversationType type, String targetId) {
        this.fragment = fragment;
        this.conversationType = type;
        this.targetId = targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public EditText getInputEditText() {
        return input;
    }

    public Fragment getFragment() {
        return fragment;
    }

    private void sendTypedText() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || targetId == null) return;
        MessageContent content = RongIM.getInstance().createTextContent(text);
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, content), null, null, null);
        input.setText("");
    }

    private void togglePluginBoard() {
        if (boardScroll.getVisibility() == VISIBLE) {
            collapseExtension();
        } else {
            refreshPlugins();
            boardScroll.setVisibility(VISIBLE);
        }
    }

    public void collapseExtension() {
        boardScroll.setVisibility(GONE);
    }

    /** Rebuilds the board from the modules registered now. */
    public void refreshPlugins() {
        Context c = getContext();
        board.removeAllViews();
        int size = RongUtils.dip2px(c, 48);
        int pad = RongUtils.dip2px(c, 8);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> plugins = module.getPluginModules(conversationType);
            if (plugins == null) continue;
            for (Object o : plugins) {
                if (!(o instanceof IPluginModule)) continue;
                final IPluginModule plugin = (IPluginModule) o;
                LinearLayout item = new LinearLayout(c);
                item.setOrientation(VERTICAL);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                item.setPadding(pad, pad, pad, pad);
                ImageView icon = new ImageView(c);
                Drawable d = plugin.obtainDrawable(c);
                if (d != null) icon.setImageDrawable(d);
                item.addView(icon, new LayoutParams(size, size));
                TextView title = new TextView(c);
                title.setText(plugin.obtainTitle(c));
                title.setGravity(Gravity.CENTER);
                // The title takes its own width, not only the icon's, so that it shows whole.
                item.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                item.setOnClickListener(v -> {
                    collapseExtension();
                    plugin.onClick(fragment, RongExtension.this);
                });
                board.addView(item);
            }
        }
    }

    /** Starts an activity for a board item; its result goes to the item's onActivityResult. */
    @SuppressWarnings("deprecation")
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        if (fragment == null) return;
        pendingResults.put(requestCode, plugin);
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            pendingResults.remove(requestCode);
        }
    }

    /** Called by the conversation screen with an activity result. */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        IPluginModule plugin = pendingResults.remove(requestCode);
        if (plugin == null) return false;
        plugin.onActivityResult(requestCode, resultCode, data);
        return true;
    }
}
