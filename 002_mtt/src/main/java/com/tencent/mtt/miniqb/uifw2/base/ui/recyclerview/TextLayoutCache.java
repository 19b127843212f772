/*
 * Builds Android text layouts on one background thread and keeps them in an LRU cache keyed by
 * TextEnv values. Callers queue TextEnv descriptions with addTextInfo or batchAddTextInfo; the
 * worker in run polls LayoutQueue, builds each layout with makeSingleLayout and puts it in mCache,
 * where getLayout finds it once ready. initialize must be called once to start the thread, and
 * stop and start then pause and resume it through mCancelled and a wait on mLoadThread. TextEnv
 * objects come from a static pool, and the cache hands each key back to that pool when its entry
 * leaves.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.text.TextPaint;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.Gravity;

import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.support.v4.util.LruCache;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

public class TextLayoutCache implements Runnable {

	/**
	 * Lookups go through TextEnv.equals and hashCode, so an equal but distinct TextEnv finds the
	 * same layout.
	 */
	private LruCache<TextEnv, Layout> mCache;
	/**
	 * One paint shared by every makeSingleLayout call; its text size is overwritten on each call,
	 * so calls must not overlap.
	 */
	private TextPaint mTextPaint = new TextPaint();
	private LayoutQueue mLoadQueue = new LayoutQueue();
	/**
	 * Runs this object's run loop; the Thread object also serves as the monitor for pausing.
	 */
	private Thread mLoadThread = new Thread(this);

	/**
	 * Volatile so the worker sees stop and start made on other threads.
	 */
	private volatile boolean mCancelled;

	/**
	 * Sentinel that makeSingleLayout compares by reference, not by content.
	 */
	static final BoringLayout.Metrics UNKNOWN_BORING = new BoringLayout.Metrics();

	/**
	 * The flag is cleared before notifyAll, so a worker woken here sees it false when it rechecks
	 * and does not wait again.
	 */
	void start() {
		mCancelled = false;

		synchronized (mLoadThread) {
			mLoadThread.notifyAll();
		}
	}

	/**
	 * Only sets the flag; the worker finishes its current item and pauses at its next pass, and
	 * queued items stay queued.
	 */
	void stop() {
		mCancelled = true;
	}

	public void run() {
		while (true) {
			if (mCancelled) {
				synchronized (mLoadThread) {
					try {
						// Rechecked under the lock so a start that runs between the outer check
						// and wait is not missed.
						if (mCancelled) {
							mLoadThread.wait();
						}
					} catch (InterruptedException e) {
					}
				}
				// Loops back to recheck the flag after a wake-up or an interrupt.
				continue;
			}

			TextEnv t = mLoadQueue.nextTextInfo();
			if (t != null) {
				Layout layout = makeSingleLayout(t);
				if (layout != null) {
					// A put can evict the least recently used entry, which recycles that entry's
					// key through entryRemoved.
					mCache.put(t, layout);
				}
			}

			if (!mCancelled && mLoadQueue.isEmpty()) {
				synchronized (mLoadQueue) {
					try {
						// Checked again under the queue's monitor, the one the add methods notify
						// on, so an item added just before the wait still wakes the worker.
						if (mLoadQueue.isEmpty()) {
							mLoadQueue.wait();
						}
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * sizeOf is not overridden, so cacheSize counts entries, each of size 1.
	 */
	public TextLayoutCache(int cacheSize) {
		mCache = new LruCache<TextEnv, Layout>(cacheSize) {
			 @Override
             protected void entryRemoved(boolean evicted, TextEnv key, Layout oldValue, Layout newValue) {
				 // Every entry leaving the cache by eviction or removal sends its key back to the
				 // TextEnv pool; a replaced value keeps its key. A key must not be used after its entry is gone.
				 if (key!= null && newValue == null) {
					 key.recycle();
				 }
				 super.entryRemoved(evicted, key, oldValue, newValue);
			 }
		};
		mCancelled = false;
	}
	
	Layout.Alignment getLayoutAlignment(int gravity) {
        final Layout.Alignment align;
        // Vertical bits are masked off; CENTER, for example, keeps only CENTER_HORIZONTAL and maps
        // to ALIGN_CENTER, and the default NO_GRAVITY falls to ALIGN_NORMAL.
        switch (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.START:
                align = Layout.Alignment.ALIGN_NORMAL;
                break;
            case Gravity.END:
                align = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case Gravity.LEFT:
                align = Layout.Alignment.ALIGN_LEFT;
                break;
            case Gravity.RIGHT:
                align = Layout.Alignment.ALIGN_RIGHT;
                break;
            case Gravity.CENTER_HORIZONTAL:
                align = Layout.Alignment.ALIGN_CENTER;
                break;
            default:
                align = Layout.Alignment.ALIGN_NORMAL;
                break;
        }
        return align;
    }
	
	/**
	 * Picks a BoringLayout or a StaticLayout from the text's metrics and TextEnv settings. Width
	 * comes from mWidth when positive, else from the boring width, else from the desired width
	 * rounded up; e.g. mWidth 0, desired 350.2 gives 351, and mMaxWidth 200 then caps
	 * ellipsizeWidth at 200.
	 */
	Layout makeSingleLayout(TextEnv info) {
	    if (info == null) return null;
	    
	    Layout.Alignment aligmnent = getLayoutAlignment(info.mTextGravity);
	    boolean  shouldEllipsize = info.mEllipsize != null;
	    TextUtils.TruncateAt ellipsize = info.mEllipsize;
	    
	    mTextPaint.setTextSize(info.mTextSize);
	    // isBoring returns null for text that needs a StaticLayout, such as text with line breaks.
	    BoringLayout.Metrics boring = BoringLayout.isBoring(info.mText, mTextPaint,
                TextDirectionHeuristics.FIRSTSTRONG_LTR, null);
	    
	    final int currentWidth;
	    if (info.mWidth > 0) {
	        currentWidth = info.mWidth;
	    } else if (boring != null && boring != UNKNOWN_BORING) {
	        currentWidth = boring.width;
	    } else {
	        currentWidth = (int)FloatMath.ceil(Layout.getDesiredWidth(info.mText, mTextPaint));
	    }
	    
	    int ellipsizeWidth = info.mMaxWidth > 0 ? Math.min(info.mMaxWidth, currentWidth) : currentWidth;
	    
	    Layout layout = null;
	    // single-line text is laid out with a very large width so it never wraps
	    final int maxWidth = info.mLineCount == 1 ? 1 << 20 : ellipsizeWidth;
	    if (boring != null) {
            // Both width tests compare against mWidth, not currentWidth, so with mWidth 0 only
            // text of zero measured width takes this branch.
            if (boring.width <= info.mWidth
                    && (ellipsize == null || boring.width <= ellipsizeWidth)) {
                layout = BoringLayout.make(info.mText, mTextPaint,
                        maxWidth, aligmnent,
                        info.mSpacingMult, info.mSpacingAdd,
                        boring, false);
            } else {
                // Text fits mWidth but is wider than ellipsizeWidth, i.e. mMaxWidth is smaller, so
                // it is ellipsized within ellipsizeWidth.
                if (shouldEllipsize && boring.width <= info.mWidth) {
                    layout = BoringLayout.make(info.mText, mTextPaint,
                    		maxWidth, aligmnent,
                            info.mSpacingMult, info.mSpacingAdd,
                            boring, false, ellipsize, ellipsizeWidth);
                } else if (shouldEllipsize) {
                    // mLineCount is passed as the maximum line count, and lines past it are
                    // ellipsized.
                    layout = new StaticLayout(info.mText,
                            0, info.mText.length(),
                            mTextPaint, maxWidth, aligmnent,
                            TextDirectionHeuristics.FIRSTSTRONG_LTR,
                            info.mSpacingMult, info.mSpacingAdd, false,
                            ellipsize, ellipsizeWidth, info.mLineCount);
                } else {
                    // Without ellipsize, mLineCount does not limit lines; the text wraps at
                    // maxWidth into as many lines as needed.
                    layout = new StaticLayout(info.mText, mTextPaint,
                    		maxWidth, aligmnent,
                    		info.mSpacingMult, info.mSpacingAdd, false);
                }
            }
        } else {
            if (shouldEllipsize) {
                layout = new StaticLayout(info.mText,
                        0, info.mText.length(),
                        mTextPaint, maxWidth, aligmnent,
                        TextDirectionHeuristics.FIRSTSTRONG_LTR,
                        info.mSpacingMult, info.mSpacingAdd, false,
                        ellipsize, ellipsizeWidth, info.mLineCount);
            } else {
                layout = new StaticLayout(info.mText, mTextPaint,
                		maxWidth, aligmnent,
                		info.mSpacingMult, info.mSpacingAdd, false);
            }
        }
        
        return layout;
	}

	/**
	 * Call once: Thread.start on an already started thread throws IllegalThreadStateException.
	 */
	public void initialize() {
		mLoadThread.start();
		start();
	}

	public Layout getLayout(TextEnv info) {
		// Returns null until the worker has built this layout, and again after it is evicted.
		return mCache.get(info);
	}

	public void addTextInfo(TextEnv info) {
		// An item equal to one already waiting is not queued twice.
		mLoadQueue.addTextInfo(info);
	}

	public void batchAddTextInfo(Collection<TextEnv> infos) {
		mLoadQueue.addTextInfos(infos);
	}
	
	/**
	 * FIFO queue whose methods all synchronize on the queue itself, the monitor run waits on.
	 */
	class LayoutQueue {
		private Queue<TextEnv> mQueue = new LinkedList<TextEnv>();

		synchronized void addTextInfos(Collection<TextEnv> infos) {
			for (TextEnv t : infos) {
				// contains scans the list with equals, so each add costs time linear in the queue
				// length.
				if (!mQueue.contains(t)) {
					mQueue.add(t);
				}
			}

			// Re-enters the monitor already held by the synchronized method; notifyAll wakes a
			// worker waiting in run.
			synchronized (this) {
				notifyAll();
			}
		}

		synchronized void addTextInfo(TextEnv t) {
			if (!mQueue.contains(t)) {
				mQueue.add(t);
			}

			synchronized (this) {
				notifyAll();
			}
		}

		synchronized TextEnv nextTextInfo() {
			return mQueue.poll();
		}

		synchronized void removeTextInfo(TextEnv t) {
			mQueue.remove(t);
		}

		synchronized void clearTextInfo() {
			mQueue.clear();
		}

		synchronized boolean isEmpty() {
			return mQueue.isEmpty();
		}
	}

	public static final int  DEFAULT_CACHE_SIZE = 100;
	   
	/**
	 * Value key for the cache: the text plus every setting that affects its layout, recycled
	 * through a static pool.
	 */
	public static class TextEnv {
		/**
		 * 0 or less means the width is measured from the text.
		 */
		int mWidth;
		/**
		 * obtain reassigns only the five constructor fields, so a pooled instance keeps these
		 * public fields from its last use; set them after each obtain.
		 */
		public int mMaxWidth;
		public int mTextGravity = Gravity.NO_GRAVITY; 
		public float mSpacingMult = 1.0f;
		public float mSpacingAdd = 0.0f;
		TextUtils.TruncateAt mEllipsize;
		String mText;
		/**
		 * 1 selects the very wide single-line layout; for ellipsized StaticLayouts it is also the
		 * line limit.
		 */
		int  mLineCount;
		int mTextSize;
		
		private TextEnv(int width, TextUtils.TruncateAt ellipsize, String text, int textSize, int lineCnt) {
            mWidth = width;
            mEllipsize = ellipsize;
            mText = text;
            mLineCount = lineCnt;
            mTextSize = textSize;
        }
		
		@Override
		public int hashCode() {
			 final int prime = 31;
		      int result = 1;
		        result = prime * result
		                + ((mEllipsize == null) ? 0 : mEllipsize.hashCode());
		        result = prime * result + mLineCount;
		        result = prime * result + mMaxWidth;
		        result = prime * result + Float.floatToIntBits(mSpacingAdd);
		        result = prime * result + Float.floatToIntBits(mSpacingMult);
		        result = prime * result + ((mText == null) ? 0 : mText.hashCode());
		        result = prime * result + mTextGravity;
		        result = prime * result + mTextSize;
		        result = prime * result +  mWidth;
		        result = prime * result +  (next == null ? 0 : next.hashCode());
		        return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TextEnv other = (TextEnv) obj;
			// Reference comparison is enough because TruncateAt is an enum.
			if (mEllipsize != other.mEllipsize)
				return false;
			if (mLineCount != other.mLineCount)
				return false;
			if (mMaxWidth != other.mMaxWidth)
				return false;
			if (Float.floatToIntBits(mSpacingAdd) != Float
					.floatToIntBits(other.mSpacingAdd))
				return false;
			if (Float.floatToIntBits(mSpacingMult) != Float
					.floatToIntBits(other.mSpacingMult))
				return false;
			if (mText == null) {
				if (other.mText != null)
					return false;
			} else if (!mText.equals(other.mText))
				return false;
			if (mTextGravity != other.mTextGravity)
				return false;
			if (mTextSize != other.mTextSize)
				return false;
			if (mWidth != other.mWidth)
				return false;
			return true;
		}

		/*
		 * Pool impl.
		 */
		public static final int MAX_POOL_SIZE = 500;
		/**
		 * Links pooled instances together; set to null when an instance leaves the pool.
		 */
		TextEnv next;
		/**
		 * Head of the free list, guarded by sPoolSync.
		 */
		static TextEnv sPool;
		private static int sPoolSize = 0;
		private static final Object sPoolSync = new Object();
		

		  /**
		   *  Returns a TextEnv instance, that using a pool, so  use recycle() when done with it.
		   */
		public static TextEnv obtain(int width, TextUtils.TruncateAt ellipsize, String text,
				int textSize, int lineCount) {
			// Pops the head of the pool when one exists, else allocates; either way the five
			// arguments overwrite the fields.
			synchronized (sPoolSync) {
				if (sPool != null) {
					TextEnv m = sPool;
					sPool = m.next;
					m.next = null;
					sPoolSize--;
					m.mWidth = width;
					m.mEllipsize = ellipsize;
					m.mText = text;
					m.mLineCount = lineCount;
					m.mTextSize = textSize;
					return m;
				}
			}
			return new TextEnv(width, ellipsize, text, textSize, lineCount);
		}

		/**
		 * Pushes this instance onto the pool unless it already holds 500, in which case it is
		 * simply dropped; it must not be used afterwards, since obtain can hand it out again.
		 */
		public void recycle() {
			synchronized (sPoolSync) {
				if (sPoolSize < MAX_POOL_SIZE) {
					next = sPool;
					sPool = this;
					sPoolSize++;
				}
			}
		}
	}

}
