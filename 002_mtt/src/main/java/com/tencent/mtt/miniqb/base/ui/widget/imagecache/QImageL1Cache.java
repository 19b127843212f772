package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * An in-memory cache of images, limited by the total size in bytes of the
 * cached images. When the cache grows too big, the least recently used
 * entries are removed.
 */
@SuppressWarnings("unused")
public class QImageL1Cache {
    static final String TAG = "QImageL1Cache";

	// The total size in bytes of the cached images.
	protected int cacheSize = 0;
	/**
	 * Limit in bytes. Zero or less turns off both the size check in put and culling.
	 */
	protected long maxSize;
	protected long cacheHits;
	protected long cacheMisses = 0;

	protected String name;

	protected Map<String, CacheObject> map;
	// Keys ordered by last access, most recently used first.
	protected LinkedList lastAccessedList;

	/**
	 * Creates a new cache. A maximum size of zero or less means no limit.
	 *
	 * @param name    the name of the cache.
	 * @param maxSize the maximum number of bytes the cache should hold.
	 */

	public QImageL1Cache(String name, long maxSize) {
		this.name = name;
		this.maxSize = maxSize;
		map = new HashMap<String, CacheObject>();
		lastAccessedList = new LinkedList();
	}

	/**
	 * Adds an object to the cache.
	 *
	 * @param key   a unique key to identify the object in the cache.
	 * @param value the image to put in cache.
	 */
	public void put(String key, QImage value) {
		// Delete an existing object first.
		remove(key);
		// Any earlier entry for key has just been removed and its bitmap recycled, so callers must
		// not pass the QImage already stored under key.
		int objectSize = value.getCacheSize();
		// If the object is bigger than the maximum cache size, don't add it to
		// the cache.

        if (maxSize <= 0 || objectSize <= maxSize * .9) {
            // Add the object.
            cacheSize += objectSize;
            // Reached only when the image fits: images over 90% of maxSize are not cached. With
            // maxSize 2097152, up to 1887436 bytes are admitted.
            CacheObject cacheObject = new CacheObject(value, objectSize);
            // Map the key to the CacheObject.
            map.put(key, cacheObject);
            // The node is kept so get and remove can unlink it in O(1).
            LinkedListNode lastAccessedNode = lastAccessedList.addFirst(key);

            // The cull below starts once the total reaches 97% of maxSize and trims down to 80%.
            // For example, with a max of 10000000 it starts at 9700000 and stops at 8000000 or
            // less.
            cacheObject.lastAccessedListNode = lastAccessedNode;

            // If the cache is too big, remove the least recently used elements.
            cullCache(0.97f, 0.8f);
        }
    }

	/**
	 * Gets an object from the cache. If the object is not cached, null is
	 * returned (and needs to be reloaded from the original source).
	 *
	 * @param key the unique key for the object to get.
	 * @return the cached image.
	 */
	public QImage get(String key) {
		QImage returnedObject = null;
		CacheObject cacheObject = map.get(key);
		// If the object is not in cache, then return null. The programmer will
		// have to
		// manually reload the the object.
		if (cacheObject == null) {
			cacheMisses++;
			return null;
		} else {
			cacheHits++;
			// Otherwise, the object is definitely in memory.
			returnedObject = cacheObject.object;
			// Increment the object's private use count.
			cacheObject.readCount++;
			// Move the element just used to the front of the LRU list.
			// This is an O(1) operation because a special data structure is
			// used.
			cacheObject.lastAccessedListNode.remove();
			// The same node is reinserted, so the CacheObject's reference stays valid.
			lastAccessedList.addFirst(cacheObject.lastAccessedListNode);
		}

		return returnedObject;
	}

	/**
	 * Removes an object from the cache and recycles its bitmap.
	 *
	 * @param key the key of the object to remove.
	 */
	public void remove(String key) {

		CacheObject cacheObject = map.get(key);
		// If the object is not in cache, stop trying to remove it.
		if (cacheObject != null) {
			// The bitmap is recycled here, so anyone still holding this QImage sees a null bitmap.
			cacheObject.object.recycle();
			map.remove(key);
			cacheObject.lastAccessedListNode.remove();
			cacheObject.lastAccessedListNode = null; // facilitate GC
			// Take out the object from the cache.
			cacheSize -= cacheObject.size;
		}

	}

	/**
	 * Removes the least recently used elements from the cache. Nothing is
	 * removed unless the cache size has reached maxpercent of the maximum
	 * size; then elements are removed until the cache size is no more than
	 * persent of the maximum size.
	 *
	 * @param maxpercent the share of the maximum size that starts culling.
	 * @param persent    the share of the maximum size to keep.
	 */
	protected final void cullCache(float maxpercent, float persent) {
		LinkedListNode last;
		// Remove objects from cache until we reach the desired size.
		// Loop through the cached objects, starting with the objects that
		// haven't been accessed in the longest amount of time.
		if (maxSize <= 0) {
			return;
		}
		// A maxpercent of 0 always passes this check. Example with maxSize 1000 and (0.97, 0.8):
		// it returns while the size is under 970; at 980 it removes entries until the size is 800
		// or less.
		int desiredSize = (int) (maxSize * maxpercent);
		if (cacheSize < desiredSize)
			return;

		desiredSize = (int) (maxSize * persent);
		if (cacheSize <= desiredSize)
			return;

		long t1 = System.currentTimeMillis();

		do {
			// The tail holds the least recently used key.
			last = lastAccessedList.getLast();

			if (last != null) {
				remove((String) last.object);
			}
		} while (cacheSize > desiredSize);

		long t2 = System.currentTimeMillis();
		long t = t2 - t1;
	}

	/**
	 * Clears all entries out of cache, recycling their bitmaps, and resets
	 * the statistics.
	 */
	public void clear() {
		// The keys are copied first because remove changes the map during the loop.
		Object[] keys = map.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			remove((String) keys[i]);
		}

		map.clear();
		lastAccessedList.clear();
		lastAccessedList = new LinkedList();
		cacheSize = 0;
		cacheHits = 0;
		cacheMisses = 0;
	}

	/**
	 * Returns the number of objects in the cache.
	 *
	 * @return the number of objects in the cache.
	 */
	public int count() {
		return map.size();
	}

	/**
	 * Returns the size of the cache in bytes.
	 *
	 * @return the size of the cache.
	 */
	public int size() {
		return cacheSize;
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	/**
	 * Returns a collection of all values in the cache.
	 *
	 * @return a collection view of the values contained in this map.
	 */
	public Collection<QImage> values() {
		// Returns a snapshot: it does not follow later changes, and it rejects modification.
		return new CacheObjectCollection(map.values());
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public boolean containsValue(Object value) {
		if (value == null)
			return false;
		for (QImage v : values()) {
			if (value.equals(v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The entries belong to a new map, so setValue on them does not change the cache.
	 */
	public Set<Map.Entry<String, QImage>> entrySet() {
		Map<String, QImage> temp = new HashMap<String, QImage>();
		for (Map.Entry<String, CacheObject> k : map.entrySet()) {
			temp.put(k.getKey(), k.getValue().object);
		}
		return temp.entrySet();
	}

	public Set<String> keySet() {
		// Returns a copy, so callers may iterate while entries are removed.
		return new HashSet<String>(map.keySet());
	}

	final class CacheObjectCollection implements Collection {
		Collection<CacheObject> cachedObjects;

		private CacheObjectCollection(Collection<CacheObject> toIterate) {
			this.cachedObjects = new ArrayList<CacheObject>(toIterate);
		}

		public int size() {
			return cachedObjects.size();
		}

		public boolean isEmpty() {
			return size() == 0;
		}

		public boolean contains(Object o) {
			for (Iterator<QImage> iterator = iterator(); iterator.hasNext();) {
				if (iterator.next().equals(o))
					return true;
			}
			return false;
		}

		public Iterator<QImage> iterator() {
			return new Iterator<QImage>() {
				private final Iterator<CacheObject> it = cachedObjects
						.iterator();

				public boolean hasNext() {
					return it.hasNext();
				}

				public QImage next() {
					if (!it.hasNext()) {
						throw new NoSuchElementException();
					}
					CacheObject next = it.next();
					return next == null ? null : next.object;
				}

				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}

		public Object[] toArray() {
			Object[] array = new Object[size()];
			int i = 0;
			for (Iterator iterator = iterator(); iterator.hasNext();) {
				QImage a = (QImage) iterator.next();
				array[i++] = a;
			}
			return array;
		}

		/**
		 * Fills from index 0 without resizing; the array must hold at least size() elements.
		 */
		public Object[] toArray(Object[] array) {
			int i = 0;
			for (Iterator iterator = iterator(); iterator.hasNext();) {
				QImage a = (QImage) iterator.next();
				array[i++] = a;
			}
			return array;
		}

		public boolean containsAll(Collection c) {
			for (Iterator iterator = c.iterator(); iterator.hasNext();) {
				Object o = iterator.next();
				if (!contains(o))
					return false;
			}
			return true;
		}

		public boolean add(Object o) {
			throw new UnsupportedOperationException();
		}

		public boolean remove(Object o) {
			throw new UnsupportedOperationException();
		}

		public boolean addAll(Collection coll) {
			throw new UnsupportedOperationException();
		}

		public boolean removeAll(Collection coll) {
			throw new UnsupportedOperationException();
		}

		public boolean retainAll(Collection coll) {
			throw new UnsupportedOperationException();
		}

		public void clear() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Wraps a cached image together with its size, its read count and its
	 * node in the access list.
	 */
	public static class CacheObject {
		// The object.
		public QImage object;
		// The size of the object in bytes.
		public int size;
		// The number of times the object has been read.
		public int readCount = 0;
		// A reference to the node in the linked list.
		public LinkedListNode lastAccessedListNode;

		public CacheObject(QImage object, int size) {
			this.object = object;
			this.size = size;
		}
	}

}
