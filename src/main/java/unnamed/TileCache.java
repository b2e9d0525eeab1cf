/*
 * Holds tiles in two priority queues ordered by each tile's order value, plus a list pool of
 * recycled tiles. demoteActiveTiles moves all active tiles to cachedTiles. takeTile moves a
 * matching cached tile back to active with a new order. addActiveTile first evicts until both
 * queues together hold fewer than CACHE_SIZE tiles, taking cached tiles first, and evicted bitmaps
 * are recycled. Queue access is guarded by lock, and pool access by the pool list itself.
 */
package unnamed;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class TileCache {
	
	public final Object lock = new Object();
	public final TileComparator comparator = new TileComparator();
	public final PriorityQueue<Tile> activeTiles = new PriorityQueue<Tile>(TileConstants.Cache.CACHE_SIZE, comparator);
	public final PriorityQueue<Tile> cachedTiles = new PriorityQueue<Tile>(TileConstants.Cache.CACHE_SIZE, comparator);
	public final List<Tile> pool = new ArrayList<Tile>();
	
	public class TileComparator implements Comparator<Tile> {

		@Override
		public int compare(Tile lhs, Tile rhs) {
			// Ascending by order, so poll removes the smallest order first. With orders 3, 7 and
			// 5, the tile with order 3 goes first.
			if (lhs.getOrder() == rhs.getOrder()) {
				return 0;
			}
			return lhs.getOrder() > rhs.getOrder() ? 1 : -1;
		}

	}

	/**
	 * A linear scan with Tile.equals instead of the comparator, so tiles with equal order can
	 * still be told apart.
	 */
	public static Tile findTile(PriorityQueue<Tile> tiles, Tile tile) {
		for (Tile iterator : tiles) {
			if (iterator.equals(tile)) {
				return iterator;
			}
		}
		return null;
	}

	public void addActiveTile(Tile tile) {
		synchronized (lock) {
			evictIfFull();
			activeTiles.offer(tile);
		}
	}
	
	public void recycleTile(Tile tile) {
		synchronized (pool) {
			// The pool is first-in, first-out: when it is full, the oldest tile is removed and its
			// bitmap recycled.
			if (pool.size() >= TileConstants.Cache.POOL_SIZE) {
				Tile evict = pool.remove(0);
				evict.getBitmap().recycle();
			}
			pool.add(tile);
		}
	}
	
	public boolean containsTile(int z, int col, float angle, float scale, RectF rect) {
		// A probe tile with no bitmap, built only to be matched with equals against pooled tiles.
		final Tile tile = new Tile(z, col, null, angle, scale, rect, true, 0);
		synchronized (pool) {
			for (Tile iterator : pool) {
				if (iterator.equals(tile)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public List<Tile> getAllTiles() {
		synchronized (lock) {
			// Returns a new list, with cached tiles first and then active ones, in queue iteration
			// order rather than sorted order.
			final List<Tile> tiles = new ArrayList<Tile>(cachedTiles);
			tiles.addAll(activeTiles);
			return tiles;
		}
	}
	
	/**
	 * Gets the entire tile pool.
	 *
	 * @return all the tiles in the pool.
	 */
	public List<Tile> getPool() {
		synchronized (pool) {
			// Returns the live list itself. The lock is released on return, so callers that
			// iterate it must synchronize on it too.
			return pool;
		}
	}

	public final void evictIfFull() {
		synchronized (lock) {
			// 先淘汰缓存的瓦片，仍然已满时再淘汰激活的瓦片
			while (activeTiles.size() + cachedTiles.size() >= TileConstants.Cache.CACHE_SIZE && !cachedTiles.isEmpty()) {
				// With CACHE_SIZE 4, 2 active tiles and 3 cached tiles, two cached tiles are
				// evicted and no active tile is evicted.
				cachedTiles.poll().getBitmap().recycle();
			}
			while (activeTiles.size() + cachedTiles.size() >= TileConstants.Cache.CACHE_SIZE && !activeTiles.isEmpty()) {
				activeTiles.poll().getBitmap().recycle();
			}
		}
	}
	
	public void demoteActiveTiles() {
		synchronized (lock) {
			// Moves every active tile without changing the total, so no eviction is needed.
			cachedTiles.addAll(activeTiles);
			activeTiles.clear();
		}
	}

	public void clear() {
		synchronized (lock) {
			// All queued and pooled bitmaps are recycled before the collections are emptied. The
			// two locks are taken one after the other, never together.
			for (Tile tile : cachedTiles) {
				tile.getBitmap().recycle();
			}
			cachedTiles.clear();
			for (Tile tile : activeTiles) {
				tile.getBitmap().recycle();
			}
			activeTiles.clear();
		}
		synchronized (pool) {
			for (Tile tile : pool) {
				tile.getBitmap().recycle();
			}
			pool.clear();
		}
	}
	
	public boolean takeTile(int z, int col, float angle, float scale, RectF rect, int callCount) {
		final Tile tile = new Tile(z, col, null, angle, scale, rect, false, 0);
		synchronized (lock) {
			// A cached match is removed before setOrder and then re-offered. Changing the order
			// while the tile sits in a queue would break that queue's heap ordering.
			Tile pooled = findTile(cachedTiles, tile);
			if (pooled != null) {
				cachedTiles.remove(pooled);
				pooled.setOrder(callCount);
				activeTiles.offer(pooled);
				return true;
			}
			// An active match returns true and keeps its old order.
			return findTile(activeTiles, tile) != null;
		}
	}

}
