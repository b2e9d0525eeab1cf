/*
 * Renders PatientInfoMessage as a card. newView inflates the layout, caps the message container's
 * width and caches the title, info and footer views in a ViewHolder tag. bindView then styles the
 * bubble by message direction, fills the title, decides whether the footer shows and joins the
 * info rows into one HTML string. Title and footer text come from the message's extra, the rows
 * from its parsed content.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.common.AudioUtils;

import com.dalritec.core.ui.UIMaximumWidthView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.util.List;

@ProviderTag(messageContent = PatientInfoMessage.class, showReadState = true)
public class PatientInfoMessageItemProvider extends IContainerItemProvider.MessageProvider<PatientInfoMessage> {
    public static class ViewHolder {
        public TextView title;
        public TextView infos;
        public View bottom_container;
        public TextView bottom_label;

        private ViewHolder() {
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_patient_info_message_content, null);
        ViewHolder holder = new ViewHolder();
        UIMaximumWidthView msg_container = view.findViewById(R.id.msg_container);
        if (msg_container != null) {
            // 245 dp is converted to pixels for the display density, so the card keeps the same
            // physical maximum width on every screen; a layout without msg_container gets no cap.
            msg_container.setMaxWidth(AudioUtils.dp2px(view.getContext(), 245.0F));
        }
        holder.title = view.findViewById(R.id.title);
        holder.infos = view.findViewById(R.id.infos);
        holder.bottom_container = view.findViewById(R.id.bottom_container);
        holder.bottom_label = view.findViewById(R.id.bottom_label);
        view.setTag(holder);
        return view;
    }

    @Override
    public Spannable getContentSummary(Context context, PatientInfoMessage data) {
        return null;
    }

    @Override
    public Spannable getContentSummary(PatientInfoMessage data) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, PatientInfoMessage data, UIMessage uiMessage) {

    }

    @Override
    public void bindView(View view, int position, PatientInfoMessage data, UIMessage uiMessage) {
        // Sent messages get the right-hand bubble, received ones the left-hand bubble with a white
        // inner area, and any other direction clears bubble and colours to transparent. Every view
        // is looked up and null-checked, so the layout may omit any of them. The footer visibility
        // set in these branches is overwritten further down by the bottom-label check whenever the
        // footer exists.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            View message_container = view.findViewById(R.id.message_container);
            if (message_container != null)
                message_container.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            View msg_container = view.findViewById(R.id.msg_container);
            if (msg_container != null)
                msg_container.setBackgroundColor(Color.TRANSPARENT);
            View line = view.findViewById(R.id.line);
            if (line != null)
                line.setBackgroundColor(0xffa7d1f8);
            View bottom_container = view.findViewById(R.id.bottom_container);
            if (bottom_container != null)
                bottom_container.setVisibility(View.VISIBLE);
        } else if (uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            View message_container = view.findViewById(R.id.message_container);
            if (message_container != null)
                message_container.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            View msg_container = view.findViewById(R.id.msg_container);
            if (msg_container != null)
                msg_container.setBackgroundColor(Color.WHITE);
            View line = view.findViewById(R.id.line);
            if (line != null)
                line.setBackgroundColor(0xffe5e5e5);
            View bottom_container = view.findViewById(R.id.bottom_container);
            if (bottom_container != null)
                bottom_container.setVisibility(View.VISIBLE);
        } else {
            View message_container = view.findViewById(R.id.message_container);
            if (message_container != null)
                message_container.setBackgroundColor(Color.TRANSPARENT);
            View msg_container = view.findViewById(R.id.msg_container);
            if (msg_container != null)
                msg_container.setBackgroundColor(Color.TRANSPARENT);
            View line = view.findViewById(R.id.line);
            if (line != null)
                line.setBackgroundColor(Color.TRANSPARENT);
            View bottom_container = view.findViewById(R.id.bottom_container);
            if (bottom_container != null)
                bottom_container.setVisibility(View.GONE);
        }

        PatientInfoMessage content = (PatientInfoMessage) uiMessage.getContent();
        ViewHolder holder = (ViewHolder) view.getTag();

        // An empty title falls back to a direction-dependent string resource; a non-empty one is
        // parsed as HTML, so tags in the extra's title render as markup.
        holder.title.setText(TextUtils.isEmpty(content.getTitle()) ?
                (uiMessage.getMessageDirection() == Message.MessageDirection.SEND ?
                        view.getContext().getString(R.string.im_prescription_text1) :
                        view.getContext().getString(R.string.im_prescription_text2)) :
                Html.fromHtml(content.getTitle()));

        // The footer shows only when the extra carried a non-empty "desc", whose HTML then becomes
        // the label.
        if (TextUtils.isEmpty(content.getBottomLabel())) {
            View bottom_container = view.findViewById(R.id.bottom_container);
            if (bottom_container != null)
                bottom_container.setVisibility(View.GONE);
        } else {
            View bottom_container = view.findViewById(R.id.bottom_container);
            if (bottom_container != null)
                bottom_container.setVisibility(View.VISIBLE);
            holder.bottom_label.setText((TextUtils.isEmpty(content.getBottomLabel())) ?
                    (uiMessage.getMessageDirection() == Message.MessageDirection.SEND ?
                            view.getContext().getString(R.string.im_prescription_text4) :
                            view.getContext().getString(R.string.im_prescription_text3)) :
                    Html.fromHtml(content.getBottomLabel()));
        }

        // Rows with an empty value are dropped. Each remaining row is prefixed with a line break,
        // and its value is wrapped in a font colour tag when its color flag is "1".
        List<PatientInfoMessage.Info> infos = content.getInfos();
        if (infos != null && infos.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (PatientInfoMessage.Info info : infos) {
                if (!TextUtils.isEmpty(info.getValue())) {
                    sb.append("<br/>").append(info.getLabel()).append("：");
                    if (info.isColor()) {
                        sb.append("<font color='#ff4400'>");
                    }
                    sb.append(info.getValue());
                    if (info.isColor()) {
                        sb.append("</font>");
                    }
                }
            }
            // The builder is empty when every row had an empty value. Otherwise, for rows (Name,
            // X, flag "0") and (Age, "", any flag), it holds "<br/>Name：X", and substring(5)
            // removes exactly the five characters of "<br/>", leaving "Name：X".
            if (sb.length() <= 0) {
                holder.infos.setText("");
            } else {
                // Skip the leading "<br/>"
                holder.infos.setText(Html.fromHtml(sb.substring(5)));
            }
        } else {
            holder.infos.setText("");
        }
    }
}
