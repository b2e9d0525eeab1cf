/*
 * Builds a second more-actions panel for a video record item, with cancel, appeal and recall
 * entries. Callers supply Runnables through the setters or public fields. Each tap except cancel
 * runs its listener, if one is set, and then closes the panel with finish(). The fragment
 * arguments decide whether the appeal container is visible and how the recall button looks.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

public class WSVideoRecordItemMore2Actions extends BaseFragment<ActivityViewModel> {
	/**
	 * Both listeners are read only when a tap happens, so they can be set any time before it; a
	 * null listener means the tap just closes the panel.
	 */
	public Runnable appealListener;
	public Runnable recallListener;

	private void onCancelClicked(View v) {
		finish();
	}

	/**
	 * The field is copied to a local before the null check and run; finish() is called whether or
	 * not a listener ran.
	 */
	private void onAppealClicked(View v) {
		Runnable listener = appealListener;
		if (listener != null) listener.run();
		finish();
	}

	private void onRecallClicked(View v) {
		Runnable listener = recallListener;
		if (listener != null) listener.run();
		finish();
	}

	@Override
	public View onCreateContentView(LayoutInflater inf, ViewGroup contains, Bundle savedInstanceState) {
		return inf.inflate(R.layout.fragment_vr_item_more2_actions, contains, false);
	}

	public void setAppealListener(Runnable listener) {
		this.appealListener = listener;
	}

	public void setRecallListener(Runnable listener) {
		this.recallListener = listener;
	}

	@Override
	public void onContentViewCreated(View view, Bundle savedInstanceState) {
		super.onContentViewCreated(view, savedInstanceState);

		// arguments
		final Bundle args = getArguments();
		// With no arguments or no key this is false, so the appeal container is hidden.
		final boolean hasAppealContent = args != null && args.getBoolean("HasAppealContent", false);
		// Null arguments give an empty string, which later takes the disabled recall branch.
		final String recallState = args == null ? "" : args.getString("RecallState", "");

		// more_cancel_action
		View more_cancel_action = view.findViewById(R.id.more_cancel_action);
		if (more_cancel_action != null) {
			more_cancel_action.setOnClickListener(v -> onCancelClicked(v));
		}

		// more_appeal_container
		View more_appeal_container = view.findViewById(R.id.more_appeal_container);
		if (more_appeal_container != null) {
			more_appeal_container.setVisibility(hasAppealContent ? View.VISIBLE : View.GONE);
		}

		// more_appeal_action
		TextView more_appeal_action = view.findViewById(R.id.more_appeal_action);
		if (more_appeal_action != null) {
			more_appeal_action.setOnClickListener(v -> onAppealClicked(v));
		}

		// more_recall_action
		TextView more_recall_action = view.findViewById(R.id.more_recall_action);
		if (more_recall_action != null) {
			// Empty or "3" gives disabled with str_31, "0" gives enabled with str_31, and "1", "2"
			// or "4" gives enabled and selected with str_31_; any other value leaves the view as
			// inflated.
			if (TextUtils.isEmpty(recallState) || "3".equals(recallState)) {
				more_recall_action.setEnabled(false);
				more_recall_action.setSelected(false);
				more_recall_action.setText(R.string.video_record_str_31);
			} else if ("0".equals(recallState)) {
				more_recall_action.setEnabled(true);
				more_recall_action.setSelected(false);
				more_recall_action.setText(R.string.video_record_str_31);
			} else if ("1".equals(recallState)
					|| "2".equals(recallState)
					|| "4".equals(recallState)) {
				more_recall_action.setEnabled(true);
				more_recall_action.setSelected(true);
				more_recall_action.setText(R.string.video_record_str_31_);
			}
			// The listener is attached in every branch, but a disabled view does not deliver
			// clicks.
			more_recall_action.setOnClickListener(v -> onRecallClicked(v));
		}
	}
}
