/*
 * Pairs an integer code with a Bundle of extras, both public and mutable.
 */
package unnamed;

import android.os.Bundle;

public class CodedBundle {

    public int code; // 消息打包编码
    public Bundle extras;

    public CodedBundle(int code, Bundle extras) {
        this.code = code;
        this.extras = extras;
    }
}
