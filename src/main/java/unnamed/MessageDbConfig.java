/*
 * Static name and 50 MiB size limit for the message database.
 */
package unnamed;

public class MessageDbConfig {
    /**
     * 消息数据库名称
     */
    public static String fileName = "MessageInfo.db";
    /**
     * 消息数据库大小
     */
    public static long maxSize = 50 * 1024 * 1024L;

}
