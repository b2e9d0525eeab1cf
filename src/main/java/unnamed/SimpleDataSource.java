package unnamed;

import com.facebook.datasource.AbstractDataSource;
import com.facebook.common.internal.Preconditions;

public class SimpleDataSource<T> extends AbstractDataSource<T> {

    public static <T> SimpleDataSource<T> create() {
        return new SimpleDataSource<T>();
    }

    @Override
    public boolean setFailure(Throwable throwable) {
        // A null failure is refused before the base class records it.
        throwable = Preconditions.checkNotNull(throwable);
        return super.setFailure(throwable);
    }
}
