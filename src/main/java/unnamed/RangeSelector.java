/*
 * Steps through breakpoints from a config, or steps by one when there are none. The default config
 * has no breakpoints and starts at 0.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public class RangeSelector implements ItemSelector {
   public final RangeConfig config;

   public RangeSelector() {
      this(new RangeSelector.DefaultConfig());
   }

   public RangeSelector(RangeConfig config) {
      this.config = ExceptionUtils.checkNotNull(config);
   }

   /**
    * Returns the first breakpoint, in list order, that is greater than current, or
    * Integer.MAX_VALUE if none is. For example, breakpoints [10, 20] give 20 for current 15 and
    * MAX_VALUE for 25. With no breakpoints it returns current + 1, which wraps at
    * Integer.MAX_VALUE.
    */
   public int nextGreater(int current) {
      List<Integer> breakpoints = this.config.getBreakpoints();
      if (breakpoints != null && !breakpoints.isEmpty()) {
         for(int i = 0; i < breakpoints.size(); ++i) {
            if ((Integer)breakpoints.get(i) > current) {
               return (Integer)breakpoints.get(i);
            }
         }

         return Integer.MAX_VALUE;
      } else {
         return current + 1;
      }
   }

   public SelectionItem createItem(int value) {
      // Values at or above the config start make left-inclusive items.
      boolean leftInclusive = value >= this.config.getStart();
      return SelectionItems.create(value, leftInclusive, false);
   }

   public interface RangeConfig {
      List<Integer> getBreakpoints();

      int getStart();
   }

   public static class DefaultConfig implements RangeConfig {
      public DefaultConfig() {
      }

      public int getStart() {
         return 0;
      }

      public List<Integer> getBreakpoints() {
         return Collections.EMPTY_LIST;
      }
   }
}
