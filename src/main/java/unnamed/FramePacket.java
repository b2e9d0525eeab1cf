/*
 * Reads and writes a cell reference token: the token code, a two-byte highWord, and a two-byte
 * field holding lowByte plus two flag bits. When its flag is set, parse offsets lowByte by
 * gridCell's column and highWord by its row.
 */
package unnamed;

@SuppressWarnings({"WeakerAccess", "unused", "PointlessBooleanExpression", "ConstantConditions"})
public class FramePacket extends Element {

    public int lowByte;
    public int highWord;
    public boolean hasHighFlag;
    public boolean hasLowFlag;

    public GridCell gridCell;

    static {
        Loggers.forClass(FramePacket.class);
    }

    public FramePacket(GridCell gridCell) {
        this.gridCell = gridCell;
    }

    @Override
    public byte[] toBytes() {
        byte[] out = new byte[5];
        out[0] = FormulaToken.CELL_REF.getCode();
        int offset = 1;
        ByteUtil.writeTwoBytes(highWord, out, offset);
        offset += 2;
        int byteLow = lowByte;
        if (hasHighFlag) {
            byteLow |= 0x4000;
        }
        if (hasLowFlag) {
            byteLow |= 0x8000;
        }
        ByteUtil.writeTwoBytes(byteLow, out, offset);

        return out;
    }

    public int parse(byte[] data, int offset) {
        highWord = ByteUtil.getInt(data[offset], data[offset + 1]);
        offset += 2;
        int byteLow = ByteUtil.getTwoByteInt(data[offset], data[offset + 1]);
        lowByte = byteLow & 0xFF;

        hasHighFlag = (byteLow & 0x4000) != 0;
        hasLowFlag = (byteLow & 0x8000) != 0;

        // flagged values are offsets relative to the given cell (the column offset is a signed byte)
        if (hasHighFlag && gridCell != null) {
            // The (byte) cast makes the stored offset signed, so 0xFE with column 5 gives 5 - 2 =
            // 3.
            lowByte = (byte) lowByte + gridCell.getColumn();
        }
        if (hasLowFlag && gridCell != null) {
            highWord += gridCell.getRow();
        }
        // Four bytes were read; the token byte that toBytes writes first is not counted.
        return 4;
    }

    @Override
    public void describe(StringBuffer buf) {
        CellReferenceUtils.appendCellReference(lowByte, highWord, buf);
    }

}
