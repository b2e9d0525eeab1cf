/*
 * Draws a MedRecoMessage in the chat list. newView inflates the layout, caps its width, caches the
 * text views in a ViewHolder stored as the view's tag, and wires the detail link. bindView reuses
 * that holder to pick the bubble side and fill each text view from the message's parsed fields.
 * The detail value passes from bindView to the click listener through the detail view's tag, so
 * the listener acts on whichever message was last bound to that row.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.common.AudioUtils;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.UIMaximumWidthView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.util.List;

/**
 * Registers this provider for MedRecoMessage and asks the list to show read state.
 */
@ProviderTag(messageContent = MedRecoMessage.class, showReadState = true)
public class MedRecoMessageItemProvider extends IContainerItemProvider.MessageProvider<MedRecoMessage> {
	@Override
	public View newView(Context context, ViewGroup group) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_medreco_message_content, null);

		ViewHolder holder = new ViewHolder();

		UIMaximumWidthView mw = (UIMaximumWidthView) view.findViewById(R.id.msg_container);
		// Caps the bubble at 230 dp, converted to pixels for the current screen density.
		if (mw != null) mw.setMaxWidth(AudioUtils.dp2px(view.getContext(), 230f));

		holder.title = (TextView) view.findViewById(R.id.title);
		holder.diag_label = (TextView) view.findViewById(R.id.diag_label);
		holder.diagnosis = (TextView) view.findViewById(R.id.diagnosis);
		holder.medi_label = (TextView) view.findViewById(R.id.medi_label);
		holder.medicines = (TextView) view.findViewById(R.id.medicines);
		holder.detail_action = (TextView) view.findViewById(R.id.detail_action);
		// Opens a web page only when the tag is a string starting with "http" and the view sits in
		// a BaseActivity. Any other tag or context makes the tap do nothing.
		holder.detail_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Object tag = view.getTag();
				if (tag instanceof String) {
					String object = (String) tag;
					if (object.startsWith("http")) {
						Context context = view.getContext();
						if (context instanceof BaseActivity) {
							BaseActivity act = (BaseActivity) context;
							SimpleWebFragment.launchWebPage(act, object);
						}
					}
				}
			}
		});

		// bindView casts this tag back to ViewHolder, so it expects views made by this method.
		view.setTag(holder);

		return view;
	}

	/**
	 * No summary text is supplied, and both overloads return null.
	 */
	@Override
	public Spannable getContentSummary(MedRecoMessage data) {
		return null;
	}

	@Override
	public Spannable getContentSummary(Context context, MedRecoMessage data) {
		return null;
	}

	@Override
	public void onItemClick(View view, int position, MedRecoMessage content, UIMessage message) {
	}

	@Override
	public void bindView(View v, int position, MedRecoMessage content, UIMessage message) {
		// Sent messages use the right bubble and received ones the left. Any other direction
		// clears the background to transparent.
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {
			View messageContainer = v.findViewById(R.id.message_container);
			if (messageContainer != null) {
				messageContainer.setBackgroundResource(R.drawable.rc_ic_bubble_right);
			}
		} else if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
			View messageContainer = v.findViewById(R.id.message_container);
			if (messageContainer != null) {
				messageContainer.setBackgroundResource(R.drawable.rc_ic_bubble_left);
			}
		} else {
			View messageContainer = v.findViewById(R.id.message_container);
			if (messageContainer != null) {
				messageContainer.setBackgroundColor(0);
			}
		}

		// Reads the content from the UIMessage rather than from the content argument.
		MedRecoMessage medRecoMessage = (MedRecoMessage) message.getContent();
		ViewHolder holder = (ViewHolder) v.getTag();

		// Labels may hold HTML markup, so non-empty ones go through Html.fromHtml. An empty or
		// null label clears the text.
		holder.title.setText(TextUtils.isEmpty(medRecoMessage.getTitle())
				? ""
				: Html.fromHtml(medRecoMessage.getTitle()));
		holder.diag_label.setText(TextUtils.isEmpty(medRecoMessage.getDiagLabel())
				? ""
				: Html.fromHtml(medRecoMessage.getDiagLabel()));
		// Items are joined with <br/> so each shows on its own line, and substring(5) drops the
		// leading five-character <br/>. For example, [A, B] builds "<br/>A<br/>B" and shows
		// "A<br/>B" as two lines. A null or empty list clears the view.
		List<String> diagnosis = medRecoMessage.getDiagnosis();
		if (diagnosis != null && diagnosis.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String d : diagnosis) {
				sb.append("<br/>").append(d);
			}
			if (sb.length() <= 0) {
				holder.diagnosis.setText("");
			} else {
				holder.diagnosis.setText(Html.fromHtml(sb.substring(5)));
			}
		} else {
			holder.diagnosis.setText("");
		}
		holder.medi_label.setText(TextUtils.isEmpty(medRecoMessage.getMediLabel())
				? ""
				: Html.fromHtml(medRecoMessage.getMediLabel()));
		List<String> medicines = medRecoMessage.getMedicines();
		if (medicines != null && medicines.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String m : medicines) {
				sb.append("<br/>").append(m);
			}
			if (sb.length() <= 0) {
				holder.medicines.setText("");
			} else {
				holder.medicines.setText(Html.fromHtml(sb.substring(5)));
			}
		} else {
			holder.medicines.setText("");
		}
		holder.detail_action.setText(TextUtils.isEmpty(medRecoMessage.getDetailLabel())
				? ""
				: Html.fromHtml(medRecoMessage.getDetailLabel()));
		// The raw detail string becomes the tag that the click listener checks.
		holder.detail_action.setTag(medRecoMessage.getDetail());
	}

	public static class ViewHolder {
		public TextView title;
		public TextView diag_label;
		public TextView diagnosis;
		public TextView medi_label;
		public TextView medicines;
		public TextView detail_action;

		/**
		 * Private, so only the enclosing provider creates holders.
		 */
		private ViewHolder() {
		}
	}
}
