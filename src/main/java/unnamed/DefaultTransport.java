/*
 * Passes its PacketSource to BaseMessage under the DEFAULT_TRANSPORT message type.
 */
package unnamed;

public class DefaultTransport extends BaseMessage {
    public DefaultTransport(PacketSource source) {
        super(MessageTypes.DEFAULT_TRANSPORT, source);
    }

}
