/*
 * Skeletal Map.Entry whose subclasses supply only getKey and getValue; equals, hashCode and
 * toString are all built from those two calls, so an entry equals any other Map.Entry holding
 * equal key and value.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

public abstract class AbstractMapEntry<K, V> implements Map.Entry<K, V> {

   @Override
   public abstract K getKey();

   public abstract V getValue();

   /**
    * The default always throws, so entries are read-only unless a subclass overrides this.
    */
   public V setValue(V value) {
      throw new UnsupportedOperationException();
   }

   public boolean equals(Object other) {
      if (other instanceof Map.Entry) {
         Map.Entry entry = (Map.Entry)other;
         return Objects.equals(this.getKey(), entry.getKey()) && Objects.equals(this.getValue(), entry.getValue());
      } else {
         return false;
      }
   }

   public int hashCode() {
      Object key = this.getKey();
      Object value = this.getValue();
      int keyHash;
      if (key == null) {
         keyHash = 0;
      } else {
         keyHash = key.hashCode();
      }

      int valueHash;
      if (value == null) {
         valueHash = 0;
      } else {
         valueHash = value.hashCode();
      }

      // A null key or value counts as 0; e.g. key hash 6 and value hash 3 give 6 ^ 3 = 5.
      return keyHash ^ valueHash;
   }

   public String toString() {
      String key = String.valueOf(this.getKey());
      String value = String.valueOf(this.getValue());
      // Null parts print as "null", and the builder is sized exactly for key, '=' and value.
      StringBuilder builder = new StringBuilder(key.length() + 1 + value.length());
      builder.append(key).append("=").append(value);
      return builder.toString();
   }
}
