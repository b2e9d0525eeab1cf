// Stand-in for the io.rong IM SDK (IMKit widgets), which no registry serves: the content slot of a message
// list item. inflate(provider) shows the provider's view, made once per provider class by newView and
// reused when the item shows a message of the same kind again.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.HashMap;
import java.util.Map;

public class ProviderContainerView extends FrameLayout {
    private final Map<Class<?>, View> views = new HashMap<>();
    private Class<?> current;

    public ProviderContainerView(Context context) {
        super(context);
    }

    public ProviderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View inflate(IContainerItemProvider provider) {
        if (provider == null) return null;
        Class<?> key = provider.getClass();
        if (key == current && getChildCount() > 0) {
            return getChildAt(0);
        }
        View view = views.get(key);
        if (view == null) {
            view = provider.newView(getContext(), this);
            if (view == null) return null;
            views.put(key, view);
        }
        removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        current = key;
        return view;
    }
}
