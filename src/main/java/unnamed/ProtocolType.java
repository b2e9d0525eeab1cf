package unnamed;

/**
 * 消息协议类型
 */
public class ProtocolType {

    public static final ProtocolType UNKNOWN = new ProtocolType("UNKNOWN", null);
    /** 协议的名字 */
    public final String name;

    public ProtocolType(String str, String description) {
        this.name = str;
    }


    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getName();
    }


    /**
     * 解析消息类型
     */
    public interface Parser {

        /**
         * 获取分析长度
         *
         * @return 分析长度
         */
        int parseLength();

        /**
         * 解析消息
         *
         * @param data 字节数据
         * @param offset 偏移量
         * @return 协议类型
         */
        ProtocolType parse(byte[] data, int offset);
    }
}
