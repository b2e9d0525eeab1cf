/*
 * Forwards rw2 hooks to b: b(int) and k apply s_2 and q respectively through e, S and X().i(),
 * while f calls Y and i calls E(0) then Y.
 */
package unnamed;

import com.amap.api.mapcore.util.bo;

public class MapScaleState extends rw2 {
    public MapScaleState(int i, bo babstractCameraChangeListener) {
        super(i, babstractCameraChangeListener);
    }

    @Override
    public void b(int i) {
        e(this.b.s_2);
        this.b.S(this.b.s_2);
        this.b.X().i();
    }

    @Override
    public void f() {
        this.b.Y();
    }

    @Override
    public void i() {
        this.b.E(0);
        this.b.Y();
    }

    @Override
    public void k() {
        e(this.b.q);
        this.b.S(this.b.q);
        this.b.X().i();

    }
}
