/*
 * Lists the file names from the "files" string-list argument, one tappable row each. Tapping a row
 * opens DevRecognLowDetailFragment with that name under the "file" key.
 */
package cn.fenvatec.app.develop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;

import java.util.ArrayList;

import unnamed.ActivityViewModel;

public class DevRecognLowListFragment extends BaseFragment<ActivityViewModel> {
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dev_recogn_low_list, container, false);
    }

    /**
     * The row is inflated without attaching it and is then added to the container explicitly. The
     * file name is kept in the view's tag, and the click handler reads it back from there.
     */
    public final void addLogItem(LayoutInflater inflater, LinearLayout container, String file) {
        View view = inflater.inflate(R.layout.view_dev_recogn_low_list_item, container, false);
        if (view != null) {
            TextView listTitle = view.findViewById(R.id.item_title);
            if (listTitle != null) listTitle.setText(file);
            view.setTag(file);
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("file", (String) v.getTag());
                    startFragment(DevRecognLowDetailFragment.class, args);
                }
            });
            container.addView(view);
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // ToolBar
        showToolbar();
        setToolbarTitle("Log List");
        setToolbarBackEnabled(true);

        // LayoutInflater
        LayoutInflater inflater = LayoutInflater.from(view.getContext());

        // Container
        LinearLayout container = findView(R.id.list_container);
        if (container != null) {
            // Clears existing rows so that recreating the view does not duplicate the list.
            container.removeAllViews();
            Bundle args = getArguments();
            if (args != null) {
                ArrayList<String> files = args.getStringArrayList("files");
                if (files != null && files.size() > 0) {
                    // Walks the list backwards so the last entry appears at the top: ["a","b","c"]
                    // shows c, b, a. A missing or empty list leaves the screen blank.
                    for (int index = files.size() - 1; index >= 0; index --) {
                        String file = files.get(index);
                        addLogItem(inflater, container, file);
                    }
                }
            }
        }
    }
}
