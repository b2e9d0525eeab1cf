/*
 * Builds a more-actions panel for a video record item, with cancel, origin, appeal and delete
 * entries. Each tap except cancel runs the matching Runnable, if set, and then calls finish(). The
 * appeal entry's enabled state and text come from the fragment arguments.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityViewModel;

public class WSVideoRecordItemMoreActions extends BaseFragment<ActivityViewModel> {
	/**
	 * Each listener is read only at tap time, so it can be assigned any time before then; a null
	 * listener makes the tap just close the panel.
	 */
	public Runnable originListener;
	public Runnable appealListener;
	public Runnable deleteListener;

	private void onCancelClicked(View v) {
		finish();
	}

	/**
	 * The field is copied to a local before it is checked and run, and finish() follows either
	 * way.
	 */
	private void onOriginClicked(View v) {
		Runnable listener = originListener;
		if (listener != null) listener.run();
		finish();
	}

	private void onAppealClicked(View v) {
		Runnable listener = appealListener;
		if (listener != null) listener.run();
		finish();
	}

	private void onDeleteClicked(View v) {
		Runnable listener = deleteListener;
		if (listener != null) listener.run();
		finish();
	}

	@Override
	public View onCreateContentView(LayoutInflater inf, ViewGroup contains, Bundle savedInstanceState) {
		return inf.inflate(R.layout.fragment_vr_item_more_actions, contains, false);
	}

	public void setAppealListener(Runnable listener) {
		this.appealListener = listener;
	}

	public void setDeleteListener(Runnable listener) {
		this.deleteListener = listener;
	}

	public void setOriginListener(Runnable listener) {
		this.originListener = listener;
	}

	@Override
	public void onContentViewCreated(View view, Bundle savedInstanceState) {
		super.onContentViewCreated(view, savedInstanceState);

		// arguments
		final Bundle args = getArguments();
		// Both flags default to false when the arguments or the keys are absent.
		final boolean appealable = args != null && args.getBoolean("Appealable", false);
		final boolean hasAppealContent = args != null && args.getBoolean("HasAppealContent", false);

		// more_cancel_action
		View more_cancel_action = view.findViewById(R.id.more_cancel_action);
		if (more_cancel_action != null) {
			more_cancel_action.setOnClickListener(v -> onCancelClicked(v));
		}

		// more_origin_action
		View more_origin_action = view.findViewById(R.id.more_origin_action);
		if (more_origin_action != null) {
			more_origin_action.setOnClickListener(v -> onOriginClicked(v));
		}

		// more_appeal_action
		TextView more_appeal_action = view.findViewById(R.id.more_appeal_action);
		if (more_appeal_action != null) {
			// For example, Appealable false with HasAppealContent true gives an enabled button
			// showing str_26_, and both false gives a disabled button showing str_26.
			more_appeal_action.setEnabled(appealable || hasAppealContent);
			more_appeal_action.setText(
					hasAppealContent ? R.string.video_record_str_26_ :
							R.string.video_record_str_26);
			more_appeal_action.setOnClickListener(v -> onAppealClicked(v));
		}

		// more_delete_action
		View more_delete_action = view.findViewById(R.id.more_delete_action);
		if (more_delete_action != null) {
			more_delete_action.setOnClickListener(v -> onDeleteClicked(v));
		}
	}
}
