/*
 * Callback told when work starts and when it ends, with whether it ran in the background.
 */
package unnamed;

public interface Listener {

    void onStart();

    void onComplete(boolean isRunningInBackground);

}
