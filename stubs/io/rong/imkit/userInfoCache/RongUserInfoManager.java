// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: the cache of user names/portraits the
// screens show, filled by setUserInfo and by the app's UserInfoProvider.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final Map<String, UserInfo> cache = new HashMap<>();
    private RongIM.UserInfoProvider provider;
    private boolean cacheProvided;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cacheProvided) {
        this.provider = provider;
        this.cacheProvided = cacheProvided;
    }

    public synchronized void setUserInfo(UserInfo info) {
        if (info != null && info.getUserId() != null) cache.put(info.getUserId(), info);
    }

    /** The cached user, else what the app's provider answers (cached when asked to), else null. */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) return null;
        synchronized (this) {
            UserInfo info = cache.get(userId);
            if (info != null) return info;
        }
        RongIM.UserInfoProvider p = provider;
        UserInfo info = p == null ? null : p.getUserInfo(userId);
        if (info != null && cacheProvided) setUserInfo(info);
        return info;
    }
}
