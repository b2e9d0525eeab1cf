package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.fenvatec.app.R;

/**
 * Binding of view_search_disease_list_item, one disease found by the search: its name.
 */
public abstract class DiseaseItemBinding extends ViewDataBinding {

    public final TextView diseaseName;

    protected DiseaseItemBinding(Object bindingComponent, View root, int localFieldCount,
            TextView diseaseName) {
        super(bindingComponent, root, localFieldCount);
        this.diseaseName = diseaseName;
    }

    public static DiseaseItemBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.view_search_disease_list_item, null, false);
    }
}
