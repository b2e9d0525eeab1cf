// Stand-in for the io.rong push SDK, which no registry serves: the channel a push came through. LOCAL is
// the stand-in's own channel on this machine (RongPushClient.deliverNotification).
package io.rong.push;

public enum PushType {
    LOCAL, HUAWEI, XIAOMI, OPPO
}
