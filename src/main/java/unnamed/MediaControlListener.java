package unnamed;

/**
 * Media buttons (for example a headset's) pressed while a video is recorded or reviewed, handed on
 * by LiveShortVideoManager.
 */
public interface MediaControlListener {
    void play();

    void pause();

    /**
     * Meant for a single toggle button rather than separate play and pause keys.
     */
    void playPause();
}
