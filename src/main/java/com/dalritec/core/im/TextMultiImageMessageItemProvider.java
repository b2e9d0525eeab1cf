/*
 * Shows a text-and-images message as a bubble with its text above up to three rows of three
 * thumbnails. newView inflates the item, caps the text area at 214dp, hides all three rows and
 * nine image views and stores both lists as view tags; bindView takes those lists back, so it
 * needs a view made by newView. bindView then sets the bubble by direction, measures the text,
 * hides everything again, shows the rows and images the URL list calls for and widens the first
 * row to fit. Tapping a thumbnail opens an image preview through a shared listener.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvatec.common.AudioUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.ui.UIMaximumWidthView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger2;
import unnamed.TextLinkClickListener;

@ProviderTag(messageContent = TextMultiImageMessage.class, showReadState = true)
public class TextMultiImageMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMultiImageMessage> {

    /**
     * Shared by every thumbnail: reads the index and message tags set in bindView and starts the
     * app's own image preview action with the message, the full URL list and the tapped index; a
     * view without a message tag does nothing.
     */
    private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.id_position);
            UIMessage uiMsg = (UIMessage) v.getTag(R.id.id_message);
            if (uiMsg != null) {
                Intent intent = new Intent("com.dalritec.core.im.intent.action.imagepreview");
                intent.setPackage(v.getContext().getPackageName());
                intent.putExtra("message", uiMsg.getMessage());
                // The app's picture viewer (LookBigImageActivity) shows the "list" of addresses.
                intent.putStringArrayListExtra("list", ((TextMultiImageMessage) uiMsg.getContent()).getImageUrls());
                intent.putExtra("position", position);
                v.getContext().startActivity(intent);
            }
        }
    };

    /**
     * Width in dp used to cap the text container, to measure the text and to size rows of three or
     * more images.
     */
    private static final int MaxWidth = 214;

    /**
     * Rounds to the nearest pixel: 66dp at density 1.5 is 99 + 0.5, giving 99.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with the parent but not attached, so the layout root's parameters apply.
        View view = LayoutInflater.from(context).inflate(R.layout.view_text_multi_image_message_content, group, false);
        if (view == null) return null;

        UIMaximumWidthView ll = (UIMaximumWidthView) view.findViewById(R.id.message_text_container);
        if (ll != null) {
            ll.setMaxWidth(AudioUtils.dp2px(view.getContext(), MaxWidth));
        }

        // List order matters: bindView shows row i and image i by index into these lists.
        List<LinearLayout> mLayoutViewList = new ArrayList<>();
        mLayoutViewList.add((LinearLayout) view.findViewById(R.id.images0));
        mLayoutViewList.add((LinearLayout) view.findViewById(R.id.images1));
        mLayoutViewList.add((LinearLayout) view.findViewById(R.id.images2));
        for (LinearLayout l : mLayoutViewList) {
            if (l != null) l.setVisibility(View.GONE);
        }

        List<SimpleDraweeView> mImageViewList = new ArrayList<>();
        mImageViewList.add((SimpleDraweeView) view.findViewById(R.id.image0));
        mImageViewList.add((SimpleDraweeView) view.findViewById(R.id.image1));
        mImageViewList.add((SimpleDraweeView) view.findViewById(R.id.image2));
        mImageViewList.add((SimpleDraweeView) view.findViewById(R.id.image3));
        mImageViewList.add((SimpleDraweeView) view.findViewById(R.id.image4));
        mImageViewList.add((SimpleDraweeView) view.findViewById(R.id.image5));
        mImageViewList.add((SimpleDraweeView) view.findViewById(R.id.image6));
        mImageViewList.add((SimpleDraweeView) view.findViewById(R.id.image7));
        mImageViewList.add((SimpleDraweeView) view.findViewById(R.id.image8));
        for (SimpleDraweeView iv : mImageViewList) {
            if (iv != null) iv.setVisibility(View.GONE);
        }

        // The two lists travel with the view as tags so a recycled view needs no new lookups in
        // bindView.
        view.setTag(R.id.id_tmimg_views, mLayoutViewList);
        view.setTag(R.id.id_tmimg_imags, mImageViewList);
        return view;
    }

    @Override
    public void bindView(View v, int position, TextMultiImageMessage content, UIMessage message) {
        Logger2.debug("TextMultiImageMessageItemProvider", content.toString());
        if (v == null) return;

        if (message.getMessageDirection() == Message.MessageDirection.SEND) {//消息方向，自己发送的
            View view = v.findViewById(R.id.message_container);
            if (view != null) view.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            View view = v.findViewById(R.id.message_container);
            if (view != null) view.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        } else {
            View view = v.findViewById(R.id.message_container);
            // Any direction other than send or receive gets a transparent background and no
            // bubble.
            if (view != null) view.setBackgroundColor(0);
        }

        int mTextWidth = 0;
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        if (tv != null) {
            AudioUtils.setActionText(tv,
                    content.getContent(),
                    content.getExtra(),
                    false,
                    new TextLinkClickListener(tv.getContext(), content.getContent(), content.getExtra()));
            // Measured at most 214dp wide and 3000px tall so the text's real width is known before
            // the images are sized.
            tv.measure(View.MeasureSpec.makeMeasureSpec(dp2px(tv.getContext(), MaxWidth), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
            mTextWidth = tv.getMeasuredWidth();
        }

        List<LinearLayout> mLayoutViewList = (List<LinearLayout>) v.getTag(R.id.id_tmimg_views);
        List<SimpleDraweeView> mImageViewList = (List<SimpleDraweeView>) v.getTag(R.id.id_tmimg_imags);
        // A recycled view may still show an earlier message's images, so every row and image is
        // hidden before the new ones are shown.
        for (LinearLayout l : mLayoutViewList) {
            if (l != null) l.setVisibility(View.GONE);
        }
        for (SimpleDraweeView iv : mImageViewList) {
            if (iv != null) iv.setVisibility(View.GONE);
        }

        List<String> mUrls = content.getImageUrls();
        if (mUrls != null && mUrls.size() > 0) {
            // one row per three images; more than nine images shows no row
            int max = mUrls.size() > 9 ? 0 : (mUrls.size() > 3 ? (mUrls.size() > 6 ? 3 : 2) : 1);
            // For example, 5 URLs give max 2, showing rows 0 and 1.
            for (int rs = 0; rs < max; ++rs) {
                mLayoutViewList.get(rs).setVisibility(View.VISIBLE);
            }

            // One image gives 66dp, two give 140dp and three or more 214dp; the text width wins if
            // larger, so at density 2 a 300px text with one image yields 300 rather than 132.
            int imw = mUrls.size() == 1 ? dp2px(v.getContext(), 64 + 2) : (mUrls.size() == 2 ? dp2px(v.getContext(), 140) : (mUrls.size() >= 3 ? dp2px(v.getContext(), MaxWidth) : 0));
            imw = Math.max(mTextWidth, imw);
            // Only the first row gets this width; when it has no layout parameters, wrap-content
            // ones are made to carry it.
            LinearLayout.LayoutParams lp0 = (LinearLayout.LayoutParams) mLayoutViewList.get(0).getLayoutParams();
            if (lp0 == null)
                lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp0.width = imw;
            mLayoutViewList.get(0).setLayoutParams(lp0);

            for (int pos = 0; pos < mUrls.size(); ++pos) {
                String url = mUrls.get(pos);
                // URL i goes to image view i, loaded at 66dp square.
                SimpleDraweeView imv = mImageViewList.get(pos);
                ApiClient.getInstance().loadImage(imv,
                        url,
                        dp2px(v.getContext(), 64 + 2), dp2px(v.getContext(), 64 + 2));

                // These tags are what mOnItemClickListener reads to build the preview intent.
                imv.setTag(R.id.id_position, pos);
                imv.setTag(R.id.id_message, message);
                imv.setOnClickListener(mOnItemClickListener);
                imv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Spannable getContentSummary(TextMultiImageMessage data) {
        // No list summary is given for these messages.
        return null;
    }

    @Override
    public void onItemClick(final View view, int position, TextMultiImageMessage content, final UIMessage message) {

    }

}
