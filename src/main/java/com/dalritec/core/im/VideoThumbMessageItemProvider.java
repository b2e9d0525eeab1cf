package com.dalritec.core.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Shows a VideoThumbMessage on the image message layout: its picture (the extra's thumb, else a
 * play icon); a tap plays the video through the video player action.
 */
@ProviderTag(messageContent = VideoThumbMessage.class, showReadState = true, showProgress = false)
public class VideoThumbMessageItemProvider extends IContainerItemProvider.MessageProvider<VideoThumbMessage> {

    public static class ViewHolder {
        public TextView message;
        public AsyncImageView img;

        private ViewHolder() {
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_image_message, null);
        ViewHolder holder = new ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.rc_msg);
        holder.img = (AsyncImageView) view.findViewById(R.id.rc_img);
        // The burn-after-reading parts of the layout are not used by videos.
        hide(view, R.id.rc_destruct_click);
        hide(view, R.id.fl_send_fire);
        hide(view, R.id.fl_receiver_fire);
        hide(view, R.id.iv_receiver_fire);
        hide(view, R.id.tv_receiver_fire);
        hide(view, R.id.rc_destruct_click_hint);
        view.setTag(holder);
        return view;
    }

    private static void hide(View root, int id) {
        View v = root.findViewById(id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindView(View v, int position, VideoThumbMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        VideoThumbMessage video = (VideoThumbMessage) message.getContent();
        String thumb = video.getThumb();
        if (TextUtils.isEmpty(thumb)) {
            holder.img.setBitmap(BitmapFactory.decodeResource(v.getResources(), R.drawable.btn_play));
        } else {
            holder.img.setAvatar(thumb, R.drawable.btn_play);
        }
        holder.message.setVisibility(View.GONE);
    }

    @Override
    public Spannable getContentSummary(VideoThumbMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context, VideoThumbMessage data) {
        return new SpannableString(context.getString(R.string.im_video_message_summary));
    }

    @Override
    public void onItemClick(View view, int position, VideoThumbMessage content, UIMessage message) {
        if (content == null || TextUtils.isEmpty(content.getContent())) {
            return;
        }
        Intent intent = new Intent("io.rong.imkit.intent.action.videoplayer");
        intent.setPackage(view.getContext().getPackageName());
        intent.putExtra("url", content.getContent());
        view.getContext().startActivity(intent);
    }
}
