/*
 * An interval written as two tokens joined by a colon, registered with the tag registry when the
 * class loads.
 */
package unnamed;

public class IndexPair
   extends IntervalBase
{

   static
   {
      TagRegistry.register(IndexPair.class);
   }

   /** Default Constructor */
   public IndexPair()
   {
      /* empty */
   }

   @Override
   public void appendTo(StringBuffer sb)
   {
      TokenFormat.append(this.getFirst(), sb);

      sb.append(':');

      TokenFormat.append(this.getSecond(), sb);
   }

   public IndexPair(String str)
   {
      // Splits at the first colon, which the check requires. Each half gives a value and flags,
      // and the range is fixed to 0..0xffff.
      int _sep = str.indexOf(":");

      Asserts.check(_sep != -1);

      String _index = str.substring(0, _sep);
      String _token = str.substring(_sep + 1);

      this.setRange(TokenFormat.parseValue(_index), TokenFormat.parseValue(_token), 0, 0xffff,
            TokenFormat.parseFlags(_index), TokenFormat.parseFlags(_token), false, false);
   }
}
