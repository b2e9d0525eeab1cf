/*
 * Callbacks for pool events: trim, allocate, release, size change, flush, clear, attach.
 */
package unnamed;

import com.facebook.imagepipeline.memory.BasePool;

public interface PoolListener {
  void onTrim(int size);

  void onAllocate(int size);

  void onPoolAttached(BasePool pool);

  void onClear();

  void onSizeChange(int size);

  void onFlush();

  void onRelease(int size);
}
