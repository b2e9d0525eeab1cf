// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: told when the app's main screen has
// loaded. The stand-in has no deferred modules to start, so it only records that.
package io.rong.imkit.manager;

public class InternalModuleManager {
    private static final InternalModuleManager INSTANCE = new InternalModuleManager();
    private boolean loaded;

    public static InternalModuleManager getInstance() {
        return INSTANCE;
    }

    public void onLoaded() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
