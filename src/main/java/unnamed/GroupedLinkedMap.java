package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple LRU map that supports multiple values for a single key.
 *
 * @param <K> The type of of the key.
 * @param <V> The type of the values.
 */
public class GroupedLinkedMap<K extends Poolable, V> {
  public final Entry<K, V> head = new Entry<>();
  public final Map<K, Entry<K, V>> keyToEntry = new HashMap<>();

  /**
   * Returns the most recently added value for the given key, or null, and moves the key's entry
   * next to the head.
   *
   * @param key The key to use to search for or add a new entry.
   */
  public V get(K key) {
    Entry<K, V> entry = keyToEntry.get(key);

    if (entry == null) {
      entry = new Entry<>(key);
      keyToEntry.put(key, entry);
    } else {
      // The stored entry keeps its own key, so an equal lookup key is released. A new key becomes
      // the entry's key and is kept.
      key.release();
    }
    // A miss still creates and links an empty entry; removeLast prunes it later.
    makeHead(entry);

    // Values come back last-in, first-out within a key.
    return entry.removeLast();
  }

  /**
   * Links the entry just before the sentinel. A new entry links to itself, so unlinking it does
   * nothing.
   */
  public final void makeHead(Entry<K, V> entry) {
    unlinkEntry(entry);
    entry.next = head;
    entry.prev = head.prev;
    insertEntry(entry);
  }

  public final void makeTail(Entry<K, V> entry) {
    unlinkEntry(entry);
    entry.next = head.next;
    entry.prev = head;
    insertEntry(entry);
  }

  public static <K, V> void unlinkEntry(Entry<K, V> entry) {
    entry.next.prev = entry.prev;
    entry.prev.next = entry.next;
  }

  public static <K, V> void insertEntry(Entry<K, V> entry) {
    entry.prev.next = entry;
    entry.next.prev = entry;
  }

  /**
   * Adds the value to the least recently used end of the list for the given key.
   *
   * @param key The key to add the value for.
   * @param value The value to add.
   */
  public void put(K key, V value) {
    Entry<K, V> entry = keyToEntry.get(key);
    if (entry == null) {
      entry = new Entry<>(key);
      // New keys from put start at the least recently used end, so they are evicted before keys
      // that were read.
      makeTail(entry);
      keyToEntry.put(key, entry);
    } else {
      key.release();
    }

    entry.add(value);
  }

  /**
   * Removes and returns the most recently used value for the least recently used key or null if
   * there are no values.
   */
  public V removeLast() {
    // Scans from the least recently used end and returns the first value found.
    for (Entry<K, V> last = head.next; !last.equals(head); last = last.next) {
      V removed = last.removeLast();
      if (removed != null) {
        return removed;
      } else {
        // Entries left without values are unlinked and their keys released.
        unlinkEntry(last);
        keyToEntry.remove(last.key);
        last.key.release();
      }
    }

    return null;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("GroupedLinkedMap( ");
    boolean hadAtLeastOneItem = false;
    // Prints from most to least recently used.
    for (Entry<K, V> entry = head.prev; !entry.equals(head); entry = entry.prev) {
      hadAtLeastOneItem = true;
      sb.append('{').append(entry.key).append(':').append(entry.size()).append("}, ");
    }
    if (hadAtLeastOneItem) {
      sb.delete(sb.length() - 2, sb.length());
    }
    return sb.append(" )").toString();
  }

  public static class Entry<K, V> {
    public final K key;
    public Entry<K, V> prev = this;
    public Entry<K, V> next = this;
    public List<V> values;

    public Entry() {
      this(/* key= */ null);
    }

    public Entry(K key) {
      this.key = key;
    }

    public V removeLast() {
      final int valueSize = size();
      return valueSize > 0 ? values.remove(valueSize - 1) : null;
    }

    public int size() {
      return values != null ? values.size() : 0;
    }

    public void add(V value) {
      if (values == null) {
        values = new ArrayList<>();
      }
      values.add(value);
    }
  }
}
