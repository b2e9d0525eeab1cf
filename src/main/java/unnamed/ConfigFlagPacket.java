/*
 * Packet whose first two data bytes form an integer; only the value 1 sets enabled.
 */
package unnamed;

public class ConfigFlagPacket extends BasePacket {
  public boolean enabled;

  static {
    Logger.getLogger(ConfigFlagPacket.class);
  }

  public ConfigFlagPacket(PacketSource src) {
    super(src);
    byte[] data = src.getData();
    enabled = (ByteUtil.toInt(data[0], data[1]) == 1);
  }

  public boolean isEnabled() {
    return enabled;
  }
}
