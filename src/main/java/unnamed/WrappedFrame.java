/*
 * Abstract frame whose state lives in a FrameDelegate, either passed in or built from a
 * FrameHeader; every accessor here forwards to it, and subclasses supply only encode. Loading the
 * class registers it with TagRegistry.
 */
package unnamed;

public abstract class WrappedFrame {

    /**
     * Public and mutable; replacing it redirects every accessor.
     */
    public FrameDelegate delegate;

    static {
        // Runs once at class initialization, before any instance exists.
        TagRegistry.forClass(WrappedFrame.class);
    }

    public abstract byte[] encode();

    public WrappedFrame(FrameDelegate delegate) {
        this.delegate = delegate;
    }

    public WrappedFrame(FrameHeader meta) {
        this.delegate = new FrameDelegate(meta);
    }

    public byte[] getPayload() {
        return delegate.getPayload();
    }

    public final FrameType getHeaderType() {
        return delegate.getHeaderType();
    }

    public final int getCount() {
        return delegate.getCount();
    }

    public int getEncodedLength() {
        // Adds 8 to the delegate's length; e.g. length 20 gives 28.
        return 8 + delegate.getLength();
    }

    public final int getOffset() {
        return delegate.getOffset();
    }

    public int getSize() {
        return delegate.getSize();
    }

    public FrameHeader getMeta() {
        return delegate.getMeta();
    }

    public void setFlagEnabled(boolean enabled) {
        delegate.setFlagEnabled(enabled);
    }

    public final byte[] processBytes(byte[] payload) {
        return delegate.processBytes(payload);
    }

    public final void setIndex(int idx) {
        delegate.setIndex(idx);
    }

    public final void setOffsetValue(int offset) {
        delegate.setOffsetValue(offset);
    }
}
