/*
 * Shows the view_dialog_simple_load layout inside BaseDialog's frame, filling the container and
 * adding no behaviour of its own.
 */
package cn.fenvatec.core.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.R;

public class SimpleLoadDialog extends BaseDialog {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_dialog_simple_load, parent, false);
    }
}
