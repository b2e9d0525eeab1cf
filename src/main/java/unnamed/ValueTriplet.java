/*
 * Immutable value holding an index together with a start value and an end value.
 */
package unnamed;

public class ValueTriplet {
  public final float startValue;
  public final float endValue;
  public final int index;

  public ValueTriplet(int index, float startValue, float endValue) {
    this.index = index;
    this.startValue = startValue;
    this.endValue = endValue;
  }
}
