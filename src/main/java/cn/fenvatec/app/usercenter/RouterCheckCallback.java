/*
 * Passes router check progress to the config row's dialog dispatcher: state 2 when the check
 * starts, then 1 if a router exists or 0 if not.
 */
package cn.fenvatec.app.usercenter;

import com.dalritec.core.base.RouterUploader;

public class RouterCheckCallback implements RouterUploader.CheckCallback {

    private final UCHomeFragment.ConfigHolder holder;

    public RouterCheckCallback(UCHomeFragment.ConfigHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onStart() {
        UCHomeFragment.ConfigHolder.dispatchCheckRouter(holder, 2);
    }

    @Override
    public void onResult(boolean existRouter) {
        UCHomeFragment.ConfigHolder.dispatchCheckRouter(holder, existRouter ? 1 : 0);
    }
}
