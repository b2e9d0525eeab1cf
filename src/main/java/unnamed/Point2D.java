/*
 * Immutable float point with distance, a signed cross product, and an in-place reordering of three
 * points into a fixed corner order.
 */
package unnamed;

import com.google.zxing.common.detector.MathUtils;

public class Point2D {

  public final float x;
  public final float y;

  public Point2D(float x, float y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Z component of (c−b)×(a−b); its sign shows which side of line b→c point a lies on. Example
   * a=(0,1), b=(0,0), c=(1,0) gives 1·1−0·0=1.
   */
  public static float crossProduct(Point2D a, Point2D b, Point2D c) {
    float xa = a.getX();
    float ya = a.getY();
    float xb = b.getX();
    float yb = b.getY();
    float xc = c.getX();
    float yc = c.getY();
    return (xc - xb) * (ya - yb) - (yc - yb) * (xa - xb);
  }

  public static float distance(Point2D p1, Point2D p2) {
    return MathUtils.distance(p1.getX(), p1.getY(), p2.getX(), p2.getY());
  }

  public static void orderTriangle(Point2D[] baseTriangle) {
    Point2D topLeft, topRight, bottomLeft;
    float d01 = Point2D.distance(baseTriangle[0], baseTriangle[1]);
    float d12 = Point2D.distance(baseTriangle[1], baseTriangle[2]);
    float d02 = Point2D.distance(baseTriangle[0], baseTriangle[2]);

    // The point opposite the longest side becomes topLeft; for (0,0),(4,0),(0,3), d12=5 is
    // longest, so point 0 is topLeft.
    if (d12 >= d01 && d12 >= d02) {
      topLeft = baseTriangle[0];
      topRight = baseTriangle[1];
      bottomLeft = baseTriangle[2];
    } else if (d02 >= d12 && d02 >= d01) {
      topLeft = baseTriangle[1];
      topRight = baseTriangle[0];
      bottomLeft = baseTriangle[2];
    } else {
      topLeft = baseTriangle[2];
      topRight = baseTriangle[0];
      bottomLeft = baseTriangle[1];
    }

    // A negative orientation swaps the other two; above, a=(4,0), b=(0,0), c=(0,3) gives
    // 0−3·4=−12, so topRight becomes (0,3) and bottomLeft (4,0).
    if (Point2D.crossProduct(topRight, topLeft, bottomLeft) < 0) {
      Point2D temp = bottomLeft;
      bottomLeft = topRight;
      topRight = temp;
    }

    // Written back in place as topRight, topLeft, bottomLeft.
    baseTriangle[0] = topRight;
    baseTriangle[1] = topLeft;
    baseTriangle[2] = bottomLeft;
  }

  public final float getX() {
    return x;
  }

  public final float getY() {
    return y;
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof Point2D) {
      Point2D that = (Point2D) o;
      return (this.x == that.x) && (this.y == that.y);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Uses the raw bit patterns of x and y, matching the field-wise comparison in equals.
    int xI = Float.floatToIntBits(x);
    int yI = Float.floatToIntBits(y);
    return 31 * xI + yI;
  }

  @Override
  public final String toString() {
    return "(" + x + "," + y + ")";
  }
}
