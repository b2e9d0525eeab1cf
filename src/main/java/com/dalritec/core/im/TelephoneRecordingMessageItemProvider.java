/*
 * Draws a phone-call recording message in the library's image-message layout and opens it in the
 * video player when tapped. newView finds the views once and keeps them in a ViewHolder in the
 * view's tag. bindView either shows a fixed phone icon with an upload percentage or, for
 * burn-after-reading messages, hands off to bindFireView. For received burn messages, bindFireView
 * registers a DestructListener with DestructManager, keyed by the message UId. That listener
 * updates the countdown through a weak reference to the holder until the manager reports a stop.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.imkit.destruct.DestructManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.lang.ref.WeakReference;

@ProviderTag(messageContent = TelephoneRecordingThumbMessage.class, showReadState = true, showProgress = false)
public class TelephoneRecordingMessageItemProvider extends IContainerItemProvider.MessageProvider<TelephoneRecordingThumbMessage> {
    private static final String TAG = "TelephoneRecordingMessageItemProvider";

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_image_message, null);

        ViewHolder holder = new ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.rc_msg);
        holder.img = (AsyncImageView) view.findViewById(R.id.rc_img);
        holder.fireView = (FrameLayout) view.findViewById(R.id.rc_destruct_click);
        holder.sendFire = (FrameLayout) view.findViewById(R.id.fl_send_fire);
        holder.receiverFire = (FrameLayout) view.findViewById(R.id.fl_receiver_fire);
        holder.receiverFireImg = (ImageView) view.findViewById(R.id.iv_receiver_fire);
        holder.receiverFireText = (TextView) view.findViewById(R.id.tv_receiver_fire);
        holder.clickHint = (TextView) view.findViewById(R.id.rc_destruct_click_hint);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, TelephoneRecordingThumbMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder)v.getTag();
        // Burn messages take a separate path. Every other message first hides all burn views,
        // because a reused row view may still be showing them.
        if (content.isDestruct()) {
            bindFireView(v, position, content, message);
        } else {
            holder.sendFire.setVisibility(View.GONE);
            holder.receiverFire.setVisibility(View.GONE);
            holder.fireView.setVisibility(View.GONE);

            holder.img.setVisibility(View.VISIBLE);

            Resources resources = v.getResources();
            // The image is always the bundled telephone_voice drawable, decoded on each bind; the
            // message content is not used for the thumbnail.
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.telephone_voice);
            holder.img.setBitmap(bitmap);

            // A label such as 42% is shown only while the status is SENDING and progress is below
            // 100. At 100, or with any other status, the label is hidden.
            int progress = message.getProgress();
            if (message.getSentStatus().equals(Message.SentStatus.SENDING)
                    && progress < 100) {
                holder.message.setText(progress + "%");
                holder.message.setVisibility(View.VISIBLE);
            } else {
                holder.message.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Spannable getContentSummary(TelephoneRecordingThumbMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, TelephoneRecordingThumbMessage data) {
        // Burn messages get the burn summary string and all others get the image summary string.
        // The overload without a context returns null.
        if (data.isDestruct()) {
            return new SpannableString(context.getString(R.string.rc_message_content_burn));
        }

        return new SpannableString(context.getString(R.string.rc_message_content_image));
    }

    @Override
    public void onItemClick(View view, int position, TelephoneRecordingThumbMessage content, UIMessage message) {
        // Nothing happens when there is no content. Otherwise the content is sent as the url extra
        // to the video player action, and setPackage limits the intent to this app's own package.
        if (content == null || TextUtils.isEmpty(content.getContent())) {
            return;
        }
        Intent intent = new Intent("io.rong.imkit.intent.action.videoplayer");
        intent.setPackage(view.getContext().getPackageName());
        intent.putExtra("url", content.getContent());
        view.getContext().startActivity(intent);
    }

    private void bindFireView(View v, int position, TelephoneRecordingThumbMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder)v.getTag();
        holder.img.setVisibility(View.GONE);
        holder.fireView.setVisibility(View.VISIBLE);
        // Sent burn messages get the right-hand bubble and a white hint. Received ones get the
        // left-hand bubble, an amber hint and a countdown.
        if(message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.sendFire.setVisibility(View.VISIBLE);
            holder.receiverFire.setVisibility(View.GONE);
            holder.fireView.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);

            Drawable imgBk = v.getContext().getResources().getDrawable(R.drawable.rc_fire_sender_album);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set here to
            // 31 by 26 dp converted to pixels.
            imgBk.setBounds(0, 0, RongUtils.dip2px(31), RongUtils.dip2px(26));
            holder.clickHint.setCompoundDrawables(null, imgBk, null, null);
            holder.clickHint.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.sendFire.setVisibility(View.GONE);
            holder.receiverFire.setVisibility(View.VISIBLE);
            holder.fireView.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);

            Drawable imgBk = v.getContext().getResources().getDrawable(R.drawable.rc_fire_receiver_album);
            imgBk.setBounds(0, 0, RongUtils.dip2px(31), RongUtils.dip2px(26));
            holder.clickHint.setCompoundDrawables(null, imgBk, null, null);
            holder.clickHint.setTextColor(Color.parseColor("#F4B50B"));

            // A listener is registered on every bind of a received burn message, keyed by its UId.
            DestructManager.getInstance().addListener(message.getUId(), new DestructListener(holder, message.getUId()), "TelephoneRecordingThumbMessage");
            // Once a read time above zero is recorded, the remaining time is shown and the
            // destruct is started. That time comes from the message when it is set, and from
            // DestructManager otherwise. Unread messages show the fire icon instead.
            if (message.getMessage().getReadTime() > 0L) {
                holder.receiverFireText.setVisibility(View.VISIBLE);
                holder.receiverFireImg.setVisibility(View.GONE);

                String text = TextUtils.isEmpty(message.getUnDestructTime())?DestructManager.getInstance().getUnFinishTime(message.getUId()):message.getUnDestructTime();
                holder.receiverFireText.setText(text);

                DestructManager.getInstance().startDestruct(message.getMessage());
            } else {
                holder.receiverFireText.setVisibility(View.GONE);
                holder.receiverFireImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the views found in newView. The burn views are shown or hidden on each bind.
     */
    public static class ViewHolder {
        public TextView message;
        public AsyncImageView img;
        public FrameLayout fireView;
        public FrameLayout sendFire;
        public FrameLayout receiverFire;
        public ImageView receiverFireImg;
        public TextView receiverFireText;
        public TextView clickHint;

        private ViewHolder() {}
    }

    /**
     * Receives countdown events and applies only those whose id matches the one given at
     * construction.
     */
    public static class DestructListener implements RongIMClient.DestructCountDownTimerListener {
        /**
         * A weak reference, so a holder that nothing else references can still be collected while
         * the manager keeps this listener; each callback checks for null.
         */
        private WeakReference<TelephoneRecordingMessageItemProvider.ViewHolder> mHolder;
        private String mMessageId;

        public DestructListener(TelephoneRecordingMessageItemProvider.ViewHolder holder, String messageId) {
            this.mHolder = new WeakReference<>(holder);
            this.mMessageId = messageId;
        }

        @Override
        public void onTick(long millisUntilFinished, String messageId) {
            if (this.mMessageId.equals(messageId)) {
                TelephoneRecordingMessageItemProvider.ViewHolder holder = this.mHolder.get();
                if (holder != null) {
                    holder.receiverFireText.setVisibility(View.VISIBLE);
                    holder.receiverFireImg.setVisibility(View.GONE);
                    // The value shown is clamped to at least 1, so a final tick of 0 displays as
                    // 1.
                    holder.receiverFireText.setText(String.valueOf(Math.max(millisUntilFinished, 1L)));
                }
            }
        }

        @Override
        public void onStop(String messageId) {
            if (this.mMessageId.equals(messageId)) {
                TelephoneRecordingMessageItemProvider.ViewHolder holder = this.mHolder.get();
                if (holder != null) {
                    holder.receiverFireText.setVisibility(View.GONE);
                    holder.receiverFireImg.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
