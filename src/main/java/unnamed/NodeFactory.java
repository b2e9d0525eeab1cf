/*
 * Supplies concrete yx0 nodes: o creates a j1, p a qv1.
 */
package unnamed;

public class NodeFactory extends bk1 {
    @Override
    public yx0 o() {
        return new j1();
    }

    @Override
    public yx0 p() {
        return new qv1();
    }
}
