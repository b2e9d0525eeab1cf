/*
 * Constructs an initializer from a Context; neither the constructor nor initialize stores or uses
 * the context.
 */
package unnamed;

import android.content.Context;

public class ContextInitializer {


  public ContextInitializer(Context context) {
  }

  public static void initialize(Context context) {
    new ContextInitializer(context);
  }
}
