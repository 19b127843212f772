package com.tencent.mtt.miniqb.uifw2.support.v4.util;

/**
 * Object pools. The support library's SimplePool keeps its membership test private and cannot be
 * emptied; the pool here offers both.
 */
public final class Pools {

    public interface Pool<T> {
        T acquire();

        boolean release(T instance);
    }

    private Pools() {
    }

    /** A pool of at most maxPoolSize objects, not thread-safe. */
    public static class SimplePool<T> implements Pool<T> {
        private final Object[] mPool;
        private int mPoolSize;

        public SimplePool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            mPool = new Object[maxPoolSize];
        }

        /** The object released last, taken out of the pool; null when the pool is empty. */
        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            if (mPoolSize > 0) {
                final int lastPooledIndex = mPoolSize - 1;
                T instance = (T) mPool[lastPooledIndex];
                mPool[lastPooledIndex] = null;
                mPoolSize--;
                return instance;
            }
            return null;
        }

        /**
         * Puts the object in the pool; false when the pool is full. An object already in the pool
         * is an error.
         */
        @Override
        public boolean release(T instance) {
            if (isInPool(instance)) {
                throw new IllegalStateException("Already in the pool!");
            }
            if (mPoolSize < mPool.length) {
                mPool[mPoolSize] = instance;
                mPoolSize++;
                return true;
            }
            return false;
        }

        public boolean isInPool(T instance) {
            for (int i = 0; i < mPoolSize; i++) {
                if (mPool[i] == instance) {
                    return true;
                }
            }
            return false;
        }

        /** Empties the pool. */
        public void clear() {
            for (int i = 0; i < mPoolSize; i++) {
                mPool[i] = null;
            }
            mPoolSize = 0;
        }
    }
}
