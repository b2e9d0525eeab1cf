/*
 * Share sheet with four targets, whose actions are supplied by the caller as Runnables. The title
 * comes from the FrameTitle argument, or from AppConfig's share title when that argument is
 * missing or empty. Each share button finishes the fragment first and then runs its action if one
 * is set. Cancel only finishes the fragment.
 */
package cn.fenvatec.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritec.core.base.BaseFragment;

import unnamed.AppConfig;
import unnamed.ActivityViewModel;

public class ShareActionsFragment extends BaseFragment<ActivityViewModel> {
    /**
     * Each action may stay null; a tap on its button then only closes the sheet.
     */
    public Runnable wxAction, timelineAction, qqAction, copyAction;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_share_actions, container, false);
    }

    /**
     * Actions are read at click time, so a setter takes effect for any tap after it runs, even
     * after the view is built.
     */
    public void setWxAction(Runnable wxAction) { this.wxAction = wxAction; }
    public void setTimelineAction(Runnable timelineAction) { this.timelineAction = timelineAction; }
    public void setQqAction(Runnable qqAction) { this.qqAction = qqAction; }
    public void setCopyAction(Runnable copyAction) { this.copyAction = copyAction; }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        String frameTitle = "";
        Bundle arguments = getArguments();
        if (arguments != null) {
            frameTitle = arguments.getString("FrameTitle", "");
        }

        // The title view is null-checked in both branches, so a layout without share_title just
        // skips the title.
        if (TextUtils.isEmpty(frameTitle)) {
            TextView titleTV = (TextView) view.findViewById(R.id.share_title);
            if (titleTV != null) {
                titleTV.setText(AppConfig.getInstance().getShareTitle(view.getContext()));
            }
        } else {
            TextView titleTV = (TextView) view.findViewById(R.id.share_title);
            if (titleTV != null) {
                titleTV.setText(frameTitle);
            }
        }

        view.findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is called before the action, and the action then runs in the same click
                // handler.
                finish();
                if (wxAction != null) wxAction.run();
            }
        });

        view.findViewById(R.id.share_timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (timelineAction != null) timelineAction.run();
            }
        });

        view.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (qqAction != null) qqAction.run();
            }
        });

        view.findViewById(R.id.share_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (copyAction != null) copyAction.run();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
