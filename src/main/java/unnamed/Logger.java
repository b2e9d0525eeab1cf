/*
 * Declares one sink for messages with a priority and tag.
 */
package unnamed;

public interface Logger {
  void log(int priority, String tag, String message);
}
