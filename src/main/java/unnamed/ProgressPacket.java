/*
 * Decodes a progress message's first four data bytes into current and total counts, then reports
 * completion as a whole percentage.
 */
package unnamed;

public class ProgressPacket extends BasePacket {

    public int current;
    public int total;

    public ProgressPacket(PacketReader reader) {
        super(MessageTypes.PROGRESS);
        byte[] data = reader.getData();
        current = ByteUtil.getInt(data[0], data[1]);
        total = ByteUtil.getInt(data[2], data[3]);
    }


    public int getProgress() {
        if (total == 0) {
            return 0;
        }
        // Integer division truncates, so 3 of 8 gives 37.
        return (current * 100 / total);
    }
}
