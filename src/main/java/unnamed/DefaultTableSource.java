/*
 * A message of the table-source type, built from a packet source.
 */
package unnamed;

public class DefaultTableSource extends BaseMessage
{
   public DefaultTableSource(PacketSource source)
   {
      super(MessageTypes.TABLE_SOURCE, source);
   }
}
