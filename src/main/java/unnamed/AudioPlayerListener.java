/*
 * Callbacks a player uses to report start, stop, index changes and frame size changes.
 */
package unnamed;

public interface AudioPlayerListener {
    void onStarted();

    void onStopped();

    void onIndexChanged(int index);

    void onSizeChanged(int width, int height, boolean flipped);
}
