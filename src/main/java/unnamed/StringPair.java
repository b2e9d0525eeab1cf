/*
 * Mutable holder of two strings, both set by the constructor.
 */
package unnamed;

public class StringPair {
	
  public String first;
	public String second;
	
	public StringPair(String f, String s) {
		first = f;
		second = s;
	}
}
