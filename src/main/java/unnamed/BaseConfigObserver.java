package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * The only kind of observer a PlayerConfig accepts. A notify(bit, arg) on the config arrives in
 * onConfigChanged with the config, so the observer can ask checkConfigChanged(bit) which setting
 * changed.
 */
public abstract class BaseConfigObserver implements Observer {
    @Override
    public final void update(Observable observable, Object arg) {
        // Notifications from any other Observable are dropped; update is final so subclasses
        // cannot skip this check.
        if (observable instanceof PlayerConfig) {
            onConfigChanged((PlayerConfig) observable, arg);
        }
    }

    public abstract void onConfigChanged(PlayerConfig config, Object arg);
}
