/*
 * Subclass of b2 whose b method returns the result of f1.v on the given data.
 */
package unnamed;

import com.amap.api.mapcore.util.b2;

@SuppressWarnings("unused")
public class ByteTransformer extends b2 {
    @Override
    public byte[] b(final byte[] data) {
        return com.amap.api.mapcore.util.f1.v(data);
    }
}
