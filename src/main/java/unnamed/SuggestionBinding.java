package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * Binding of activity_cons_suggestions: the suggestion and summary fields with their length
 * counters, and the submit button.
 */
public abstract class SuggestionBinding extends ViewDataBinding {

    public final EditText suggestionEdit;

    public final TextView suggestionCount;

    public final EditText summaryEdit;

    public final TextView summaryCount;

    public final TextView submit;

    /**
     * The views arrive by the layout's ids. localFieldCount is passed to ViewDataBinding
     * unchanged.
     */
    protected SuggestionBinding(Object bindingComponent, View root, int localFieldCount,
            EditText suggestionEdit,
            TextView suggestionCount,
            EditText summaryEdit,
            TextView summaryCount,
            TextView submit) {
        super(bindingComponent, root, localFieldCount);
        this.suggestionEdit = suggestionEdit;
        this.suggestionCount = suggestionCount;
        this.summaryEdit = summaryEdit;
        this.summaryCount = summaryCount;
        this.submit = submit;
    }

    public static SuggestionBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent and without attaching, so the caller places getRoot() itself.
        // The layout must bind to this class, or assigning the result fails.
        return DataBindingUtil.inflate(inflater, R.layout.activity_cons_suggestions, null, false);
    }
}
