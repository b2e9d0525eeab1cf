/*
 * A base fragment that shows a height-limited list inside a UIMaximumHeightView supplied by the
 * subclass, reports the chosen item and then closes. onCreateContentView is final and keeps the
 * subclass's view so that onContentViewCreated can apply the "ViewMaxHeight" argument as both its
 * maximum and current height. The ListView and close button are optional, and the adapter field
 * has to be assigned before onContentViewCreated to be attached. Any item click or tap on close
 * finishes the fragment.
 */
package cn.fenvatec.app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.fenvatec.app.R;

import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.UIMaximumHeightView;

import unnamed.ActivityViewModel;
import unnamed.TitleOwner;

public abstract class SimplePushListFragment extends BaseFragment<ActivityViewModel> implements AdapterView.OnItemClickListener {

	public interface PushItemListener {
		void onItemChosen(TitleOwner item);
	}

	public ListView listView;
	public BaseAdapter adapter;
	public PushItemListener itemClickListener;
	public UIMaximumHeightView heightView;

	public SimplePushListFragment() {
	}

	public abstract UIMaximumHeightView createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		heightView = createContentView(inflater, container, savedInstanceState);
		return heightView;
	}

	@Override
	public void onContentViewCreated(View view, Bundle savedInstanceState) {
		super.onContentViewCreated(view, savedInstanceState);
		Bundle extras = getArguments();
		if (extras != null && heightView != null) {
			// A missing key gives 0 for both the maximum and current height.
			int maxHeight = extras.getInt("ViewMaxHeight", 0);
			heightView.setMaxHeight(maxHeight);
			heightView.setCurrentHeight(maxHeight);
		}

		listView = (ListView) findView(R.id.list);
		if (listView != null) {
			listView.setOnItemClickListener(this);
			// The adapter is read only here, so an adapter assigned later is not shown.
			listView.setAdapter(adapter);
		}

		View close = findView(R.id.close);
		if (close != null) {
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
			Object object = adapter.getItem(position);
			// Items that are not TitleOwner are not reported, but the fragment still closes below.
			TitleOwner titleOwner = (object instanceof TitleOwner ? (TitleOwner) object : null);
			if (itemClickListener != null && titleOwner != null) {
				itemClickListener.onItemChosen(titleOwner);
			}
		}
		finish();
	}

	public void setOnItemClickListener(PushItemListener listener) {
		itemClickListener = listener;
	}
}
