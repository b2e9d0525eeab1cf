/*
 * Subclass of o whose a(byte[]) returns n.w applied to the input; the second constructor forwards
 * another o.
 */
package unnamed;

public class BytesTransformer extends com.amap.api.services.a.o {
    public BytesTransformer() {
    }

    public BytesTransformer(com.amap.api.services.a.o other) {
        super(other);
    }

    @Override
    public byte[] a(byte[] b) {
        return com.amap.api.services.a.n.w(b);
    }
}
