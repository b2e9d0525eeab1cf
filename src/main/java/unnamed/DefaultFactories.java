package unnamed;

import android.content.Context;

/**
 * Builds a Factory: a SimpleFactory when there is no context, or a ContextFactory wrapping the
 * given context.
 */
public class DefaultFactories {

    public static Factory createDefault() {
        return new SimpleFactory();
    }

    public static Factory create(final Context context) {
        return new ContextFactory(context);
    }
}
