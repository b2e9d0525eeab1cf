/*
 * Mutable holder pairing one String key with one String value.
 */
package unnamed;

public class KeyValuePair {
    public String key;
    public String value;
}
