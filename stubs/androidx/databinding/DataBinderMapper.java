/*
 * Stand-in for the data-binding runtime (androidx.databinding), whose one build on Maven Central
 * (9.0.0) needs setVariable and onFieldChange in every binding class, which the app's binding
 * classes do not have: maps an inflated layout to its binding class. Each module's generated
 * DataBinderMapperImpl extends it; DataBindingUtil asks the app's mapper and its dependencies.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    /** The binding for a layout inflated with one root, or null when the layout is not this mapper's. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** The binding for a layout merged into a parent as several roots, or null. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /** The layout id for a root tag such as "layout/name_0", or 0 when it is not this mapper's. */
    public abstract int getLayoutId(String tag);

    /** Mappers of the libraries this module uses, asked after this one. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
