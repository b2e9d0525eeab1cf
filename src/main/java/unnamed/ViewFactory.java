package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * A factory interface for creating {@link View}s.
 */
public interface ViewFactory<T> {

    /**
     * Creates a view for the given parent.
     *
     * @return The newly created view
     */
    View inflate(ViewGroup parent, int id, T attach);
}
