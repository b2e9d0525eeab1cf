/*
 * Declares the contract for a contextual action mode. Subclasses supply the title, subtitle,
 * custom view, menu and lifecycle calls. A caller-supplied callback is told when the mode is
 * created, prepared, clicked and destroyed. The class itself holds only a free-form tag and a
 * title-optional flag.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionMode {
    /**
     * Opaque object the caller may attach to the mode. It is read back through getTag and never
     * interpreted here.
     */
    public Object tag;

    /**
     * Stored hint only: nothing in this class acts on it. Implementations decide whether to read
     * it.
     */
    public boolean titleOptional;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * The mode passes itself as the first argument to each callback method, so one callback can
     * serve several modes.
     */
    public interface ActionModeCallback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    public abstract void setTitle(CharSequence title);

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setTitleRes(int resId);

    public abstract void setSubtitleRes(int resId);

    public abstract CharSequence getTitle();

    public abstract CharSequence getSubtitle();

    public abstract void setCustomView(View view);

    public abstract void invalidate();

    public abstract void finish();


    public abstract Menu getMenu();

    public abstract MenuInflater getMenuInflater();

    public boolean isTitleOptional() {
        return titleOptional;
    }

    public void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }

    public abstract boolean isUiFocusable();


    public abstract View getCustomView();

}
