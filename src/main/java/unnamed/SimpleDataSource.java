package unnamed;

import com.facebook.datasource.AbstractDataSource;

public class SimpleDataSource<T> extends AbstractDataSource<T> {

    public static <T> SimpleDataSource<T> create() {
        return new SimpleDataSource<T>();
    }

    @Override
    public boolean setFailure(Throwable throwable) {
        // Every failure goes through ExceptionUtils.wrap before the base class records it.
        throwable = ExceptionUtils.wrap(throwable);
        return super.setFailure(throwable);
    }
}
