// Stand-in for the live-streaming SDK, which no registry serves: the states reported to
// StreamingStateChangedListener.
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    /** The camera is being opened. */
    PREPARING,
    /** The camera is open; streaming can start. */
    READY,
    /** Connecting to the publish address. */
    CONNECTING,
    /** Frames are being published. */
    STREAMING,
    /** Publishing stopped. */
    SHUTDOWN,
    /** The publish address could not be used. */
    IOERROR,
    /** The camera could not be opened. */
    OPEN_CAMERA_FAIL,
    /** The connection was lost. */
    DISCONNECTED,
    /** Torch information of the current camera (the extra is a Boolean: torch supported). */
    TORCH_INFO
}
