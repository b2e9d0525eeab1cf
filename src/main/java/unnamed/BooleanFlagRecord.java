package unnamed;

/**
 * A boolean flag record
 * 定义一个 boolean类型的xls record
 *
 */
public class BooleanFlagRecord extends jxl.biff.t {
  /**
   * The data
   * 对应的二进制数据
   */
  public byte[] data;

  /**
   * The flag
   * 对应的标记位
   */
  public boolean flag;

  /**
   * Constructor
   *
   * @param b    the value of the flag type
   */
  public BooleanFlagRecord(boolean b) {
    super(MessageTypes.BOOLEAN_FLAG);

    flag = b;

    // Two bytes, left zero for false; true writes the value 1.
    data = new byte[2];

    if (flag) {
      ByteUtil.writeTwoBytes(1, data, 0);
    }
  }

  /**
   * Gets the raw bytes
   *
   * @return the raw data
   */
  @Override
  public byte[] B() {
    // Returns the data field itself, so later changes to data show up here.
    return data;
  }
}
