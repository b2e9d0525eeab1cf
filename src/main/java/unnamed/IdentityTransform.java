/*
 * A transform whose method a returns the given byte array itself, unchanged.
 */
package unnamed;

/**
 * 不做任何变换，原样返回数据
 */
public class IdentityTransform extends com.amap.api.mapcore.util.g1 {
    @Override
    public byte[] a(byte[] body) {
        return body;
    }
}
