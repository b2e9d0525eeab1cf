/*
 * Pools wrappers around a ResourceHandle and delays recycling until the wrapper is unlocked.
 * obtain takes a wrapper from POOL and starts it locked. Calling recycle on a locked wrapper only
 * marks it; unlock then finishes the pending recycle, which recycles the wrapped resource and
 * returns the wrapper to POOL. The getters forward to the wrapped resource.
 */
package unnamed;

public final class PooledResource<Z> implements ResourceHandle<Z>, ObjectPools.Poolable {

    private static final int MAX_POOL_SIZE = 20;

    public static final ObjectPool<PooledResource<?>> POOL = ObjectPools.createPool(MAX_POOL_SIZE, new ObjectPools.Factory<PooledResource<?>>() {
        @Override
        public PooledResource<?> create() {
            return new PooledResource<>();
        }
    });

    @SuppressWarnings("unchecked")
    public static <Z> PooledResource<Z> obtain(ResourceHandle<Z> toWrap) {
        // The cast is unchecked because POOL holds wrappers of any type; init resets both flags so
        // a reused wrapper starts fresh.
        PooledResource<Z> result = Checks.checkNotNull((PooledResource<Z>) POOL.acquire());
        result.init(toWrap);
        return result;
    }

    public final StateChecker stateVerifier = StateChecker.newInstance();
    public ResourceHandle<Z> resource;
    public boolean isLocked;
    public boolean isRecycled;

    public final void init(ResourceHandle<Z> toWrap) {
        isRecycled = false;
        isLocked = true;
        resource = toWrap;
    }

    public final void release() {
        // A wrapper waiting in the pool no longer holds the wrapped resource; its getters then
        // throw NullPointerException until init is called again.
        resource = null;
        POOL.release(this);
    }

    @Override
    public StateChecker getStateChecker() {
        return stateVerifier;
    }

    @Override
    public Class<Z> getResourceClass() {
        return resource.getResourceClass();
    }

    @Override
    public Z get() {
        return resource.get();
    }

    @Override
    public int getSize() {
        return resource.getSize();
    }

    @Override
    public synchronized void recycle() {
        stateVerifier.checkNotRecycled();
        isRecycled = true;
        if (!isLocked) {
            resource.recycle();
            release();
        }
    }

    public synchronized void unlock() {
        stateVerifier.checkNotRecycled();
        if (!isLocked) {
            throw new IllegalStateException("Already unlocked");
        }
        isLocked = false;
        if (isRecycled) {
            recycle();
        }
    }
}
