/*
 * Returns the largest of one or more ints, and rejects an empty argument list through a
 * precondition check.
 */
package unnamed;

import com.facebook.common.internal.Preconditions;

public class IntMath {
   public static int max(int... values) {
      int len = values.length;
      Preconditions.checkArgument(len > 0);
      int max = values[0];

      for(int i = 1; i < values.length; ++i) {
         if (values[i] > max) {
            max = values[i];
         }
      }

      return max;
   }
}
