/*
 * Shows the text from the "Text" argument in a content view sized to wrap its content, then closes
 * itself three seconds after the view is created. When shouldAutoDismiss returns true, which is
 * the default, the container background is made transparent.
 */
package cn.fenvatec.core.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.R;

public class SimpleToastDialog extends BaseDialog {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_toast, parent, false);
    }

    @Override
    public FrameLayout.LayoutParams getContentLayoutParams() {
        // -2 is WRAP_CONTENT in both directions, so the toast is only as large as its text instead
        // of filling the container.
        return new FrameLayout.LayoutParams(-2, -2);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (shouldAutoDismiss()) {
            setContainerBackgroundColor(Color.TRANSPARENT);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            TextView textView = (TextView) view.findViewById(R.id.text);
            if (textView != null) {
                textView.setText(arguments.getCharSequence("Text"));
            }
        }
        // Posted on the container, so it runs 3000 ms later on the main thread; any exception from
        // dismiss is ignored.
        postToContainer(new Runnable() {
            @Override
            public void run() {
                try {
                    dismiss();
                } catch (Exception e) {
                }
            }
        }, 3000);
    }

    protected boolean shouldAutoDismiss() {
        return true;
    }
}
