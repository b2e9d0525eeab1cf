/*
 * A pooled map-state message that carries a rotation and a pivot. draw adds the stored rotation to
 * mapState.d() and passes the sum to mapState.p. When a pivot applies, draw converts it to a point
 * before and after that call and passes q the reflected point, 2*first - second. obtain takes an
 * instance from POOL and resets it, or builds a new one. recycle hands an instance back to the
 * pool.
 */
package unnamed;

import com.autonavi.ae.gmap.GLMapState;
import com.autonavi.amap.mapcore.IPoint;

/**
 * 旋转Overlay
 *
 */
public class RotationOverlay extends MapStateMessage {
	/**
	 * 旋转角度
	 */
	public float rotation = 0.f;
	/**
	 * 旋转中心点X
	 */
	public int pivotX = 0;
	/**
	 * 旋转中心点Y
	 */
	public int pivotY = 0;

	public RotationOverlay(int type, float rotation, int pivotX, int pivotY) {
		super(type);
		reset(type, rotation, pivotX, pivotY);
		this.rotation = rotation;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	/**
	 * 绘制
	 */
	@Override
	public void draw(GLMapState mapState) {
		float angle = this.rotation + mapState.d();
		if (this.ignorePivot) {
			mapState.p(angle);
			mapState.k();
		} else {
			IPoint rotationPoint1 = null;
			IPoint rotationPoint2 = null;
			int pivotX = this.pivotX;
			int pivotY = this.pivotY;
			// useAnchor, from the base class, replaces the stored pivot with anchorX and anchorY.
			if (this.useAnchor) {
				pivotX = this.anchorX;
				pivotY = this.anchorY;
			}

			// A pivot counts only if at least one coordinate is positive. At (0,0), the point
			// conversions and the q calls are skipped.
			if (pivotX > 0 || pivotY > 0) {
				rotationPoint1 = IPoint.a();
				rotationPoint2 = IPoint.a();
				this.pivotToPoint(mapState, pivotX, pivotY, rotationPoint1);
				mapState.q(rotationPoint1.x, rotationPoint1.y);
			}

			mapState.p(angle);
			mapState.k();
			if (pivotX > 0 || pivotY > 0) {
				this.pivotToPoint(mapState, pivotX, pivotY, rotationPoint2);
				if (rotationPoint1 != null) {
					// The second point is reflected through the first. For example, a first point
					// of (100,50) and a second point of (110,40) give (90,60).
					mapState.q(rotationPoint1.x * 2 - rotationPoint2.x, rotationPoint1.y * 2 - rotationPoint2.y);
				}

				mapState.k();
			}

			// Each point taken from IPoint.a() has c() called on it before draw returns.
			if (rotationPoint1 != null) {
				rotationPoint1.c();
			}

			if (rotationPoint2 != null) {
				rotationPoint2.c();
			}
		}
	}

	/**
	 * One pool shared by every caller. An object passed to recycle must not be used again by its
	 * previous holder.
	 */
	public static final ObjectPool<RotationOverlay> POOL = new ObjectPool<>(256);

	public static RotationOverlay obtain(int objectId, float rotation, int pivotX, int pivotY) {
		RotationOverlay object = POOL.acquire();
		if (object == null) {
			object = new RotationOverlay(objectId, rotation, pivotX, pivotY);
		} else {
			// clear() runs before reset, so the values written by reset come last.
			object.clear();
			object.reset(objectId, rotation, pivotX, pivotY);
		}
		return object;
	}

	public void recycle() {
		POOL.release(this);
	}

	public final void reset(int objectId, float rotation, int pivotX, int pivotY) {
		setType(objectId);
		this.rotation = rotation;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}
}
