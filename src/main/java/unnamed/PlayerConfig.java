/*
 * Observable configuration base that accepts only BaseConfigObserver observers and tags each
 * notification with a bit. notify sets the bit in a 32-bit flag word and marks the object changed,
 * notifies observers synchronously, then clears the bit. So checkConfigChanged(bit) reports true
 * only while those observers run. obtainConfigChangedMask hands out bit numbers 0 to 31 in
 * sequence.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * 参数配置基类
 */

public abstract class PlayerConfig extends Observable {
    private int mConfigChangedFlag;
    private int mConfigChangedMask = -1;
    private static final int MAX_MASK = 32;

    @Override
    public synchronized void addObserver(Observer observer) {
        // Anything else, including null, is logged and ignored instead of being registered.
        if (observer == null || !(observer instanceof BaseConfigObserver)) {
            Logger2.log("ConfigObservable", "***************************************************");
            Logger2.log("ConfigObservable", "****** 只支持继承自BaseConfigObserver的Observer");
            Logger2.log("ConfigObservable", "***************************************************");
            return;
        }
        super.addObserver(observer);
    }

    /**
     * 获取一个唯一的值用于标识参数设置
     */
    public int obtainConfigChangedMask() {
        synchronized (this) {
            // The counter starts at -1, so the first call returns 0. After 31 has been issued,
            // every call returns -1 without advancing.
            int mask = mConfigChangedMask + 1;
            if (mask >= MAX_MASK) {
                mask = -1;
            } else {
                mConfigChangedMask = mask;
            }
            return mask;
        }
    }

    /**
     * 对应位设置改变
     */
    private void maskConfigChanged(int bit) {
        synchronized (this) {
            // Out-of-range bits, such as a -1 from an exhausted mask counter, set no flag and do
            // not call setChanged.
            if (bit >= 0 && bit < MAX_MASK) {
                mConfigChangedFlag |= (0x1 << bit);
                setChanged();
            }
        }
    }

    /**
     * 清除对应位设置
     */
    private void clearConfigChanged(int bit) {
        synchronized (this) {
            if (bit >= 0 && bit < MAX_MASK) {
                mConfigChangedFlag &= ~(0x1 << bit);
            }
        }
    }

    /**
     * 检查对应位是否被设置了
     */
    public boolean checkConfigChanged(int bit) {
        synchronized (this) {
            if (bit >= 0 && bit < MAX_MASK) {
                // The unsigned shift brings the tested bit down to position 0. For bit 31 this
                // gives 1 rather than -1.
                int value = (mConfigChangedFlag & (0x1 << bit)) >>> bit;
                return value == 1;
            }
        }
        return false;
    }

    /**
     * 通知所有的监听者
     */
    public void notify(int bit, Object arg) {
        maskConfigChanged(bit);
        super.notifyObservers(arg);
        clearConfigChanged(bit);
    }
}
