/*
 * Tracks SDK initialization in vl2's static fields: vl2.a marks that initialize ran, and
 * isInitialized returns the stored vl2.b.
 */
package unnamed;

import android.content.Context;

public class SdkInitializer {

    /**
     * 初始化
     *
     * 使用SDK各项功能之前都需要调用该方法初始化
     *
     * @param context 当前的上下文环境
     *
     */
    public static void initialize(Context context) {
        vl2.b = ((pq2.b) null).a.b(context.getApplicationContext());
        vl2.a = true;
    }

    /**
     * 返回初始化状态
     *
     * @return 初始化状态
     */
    public static boolean isInitialized() {
        // Both getters throw a RuntimeException until initialize has set vl2.a.
        if (!vl2.a) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return vl2.b;
    }

    /**
     * 返回ouid
     */
    public static String getOuid(Context context) {
        if (!vl2.a) {
            throw new RuntimeException("SDK Need Init First!");
        } else {
            return ((pq2.b) null).a.a(context.getApplicationContext(), "OUID");
        }
    }
}
