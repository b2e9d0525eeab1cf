/*
 * Output target for encoded media: takes a format config, timestamped samples from a ByteBuffer or
 * byte array with key-frame flags, and a finish call.
 */
package unnamed;

import java.nio.ByteBuffer;

public abstract class MediaSink {
    public abstract void setConfig(sdk.media.core.stream.output.muxer.config.MediaFormatConfig config);

    public abstract void writeSample(ByteBuffer buffer, int size, long timestamp, boolean keyFrame);

    public abstract void writeData(byte[] data, long timestamp, boolean keyFrame);

    public abstract void finish();
}
