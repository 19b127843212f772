/*
 * Drives a view's animation through the platform ViewPropertyAnimator the view hands out. Each
 * property, duration, delay and interpolator setter passes its value straight to that animator,
 * while the QB listener, the start and end actions and the layer request stay in this object until
 * start. start ties the pending actions to a fresh key, replaces the platform animator's listener
 * with one that forwards each event to the QB listener and runs the action stored under that key,
 * then starts the platform run. Calls are meant to chain: set properties and actions, then call
 * start.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBValueAnimator;
import com.tencent.mtt.miniqb.uifw2.support.v4.util.AnimationsFpsDebugger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * API 16+ variant over the platform ViewPropertyAnimator of the view. The platform animator has no
 * update listener before API 19, so the one set here is not called.
 */
public class ViewPropertyAnimatorJB extends QBViewPropertyAnimator {

	/** The view's own platform animator; the view keeps it as long as the view lives. */
	protected final WeakReference<ViewPropertyAnimator> mNative;
	/** A hardware layer for the next animation only. */
	protected boolean mWithLayer = false;
	/**
	 * Set by setListener and read by the platform listener that start installs at the moment each
	 * event arrives, so a listener set after start still hears that run's later events.
	 */
	protected QBAnimator.QBAnimatorListener mListener;

	ViewPropertyAnimatorJB(View view) {
		// View.animate() gives back the same animator object each time for a given view, so every
		// wrapper made for one view drives the same platform animation.
		mNative = new WeakReference<ViewPropertyAnimator>(view.animate());
		// Start and end actions wait in these maps, under a key made for each run, from start
		// until the platform reports that run's start or end.
		mAnimatorOnStartMap = new HashMap<QBAnimator, Runnable>();
		mAnimatorOnEndMap = new HashMap<QBAnimator, Runnable>();
	}

    /**
     * Every property setter works the same way: the value goes to the platform animator while the
     * view still exists, otherwise the call does nothing; either way this object is returned so
     * calls chain.
     */
    @Override
    public QBViewPropertyAnimator alpha(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.alpha(value);
        }
        return this;
    }

    /**
     * The By variants animate by an amount added to the value the property has when the run
     * begins: alphaBy(-0.5f) from alpha 1 ends at 0.5.
     */
    @Override
    public QBViewPropertyAnimator alphaBy(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.alphaBy(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator rotation(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.rotation(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator rotationBy(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.rotationBy(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator rotationX(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.rotationX(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator rotationXBy(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.rotationXBy(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator rotationY(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.rotationY(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator rotationYBy(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.rotationYBy(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator scaleX(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.scaleX(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator scaleXBy(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.scaleXBy(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator scaleY(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.scaleY(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator scaleYBy(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.scaleYBy(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator x(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.x(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator xBy(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.xBy(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator y(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.y(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator yBy(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.yBy(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator translationX(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.translationX(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator translationXBy(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.translationXBy(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator translationY(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.translationY(value);
        }
        return this;
    }

    @Override
    public QBViewPropertyAnimator translationYBy(float value) {
        ViewPropertyAnimator n = mNative.get();
        if (n != null) {
            n.translationYBy(value);
        }
        return this;
    }

	/**
	 * Only a flag here; start hands it to the platform animator, whose withLayer needs API 16.
	 */
	@Override
	public QBViewPropertyAnimator withLayer() {
		mWithLayer = true;
		return this;
	}

	@Override
	public QBViewPropertyAnimator setDuration(long duration) {
		ViewPropertyAnimator n = mNative.get();
		if (n != null) {
			n.setDuration(duration);
		}
		return this;
	}

	/**
	 * With the view gone there is no animator to ask, so duration and start delay both read as 0.
	 */
	@Override
	public long getDuration() {
		ViewPropertyAnimator n = mNative.get();
		return n != null ? n.getDuration() : 0;
	}

	@Override
	public QBViewPropertyAnimator setStartDelay(long startDelay) {
		ViewPropertyAnimator n = mNative.get();
		if (n != null) {
			n.setStartDelay(startDelay);
		}
		return this;
	}

	@Override
	public long getStartDelay() {
		ViewPropertyAnimator n = mNative.get();
		return n != null ? n.getStartDelay() : 0;
	}

	@Override
	public QBViewPropertyAnimator setInterpolator(Interpolator interpolator) {
		ViewPropertyAnimator n = mNative.get();
		if (n != null) {
			n.setInterpolator(interpolator);
		}
		return this;
	}

	@Override
	public QBViewPropertyAnimator setListener(QBAnimator.QBAnimatorListener listener) {
		mListener = listener;
		return this;
	}

	/**
	 * Only the latest action given before start is kept; a second call replaces the first.
	 */
	@Override
	public QBViewPropertyAnimator withEndAction(Runnable runnable) {
		mPendingOnEndAction = runnable;
		return this;
	}

	/**
	 * As with withEndAction, a later call before start replaces an earlier one.
	 */
	@Override
	public QBViewPropertyAnimator withStartAction(Runnable runnable) {
		mPendingOnStartAction = runnable;
		return this;
	}

	/**
	 * Starts the pending properties; the actions given since the last start belong to this one
	 * and the listener hears of it (with no animator, as none stands for the platform one).
	 */
	@Override
	public void start() {
		final ViewPropertyAnimator n = mNative.get();
		// With the view gone nothing starts, and the pending actions stay for a later start.
		if (n == null) {
			return;
		}
		// A new object for each run serves only as the key this run's actions are stored under; it
		// is not started here.
		final QBValueAnimator key = QBValueAnimator.ofFloat(1f);
		// Pending actions move into the maps and are cleared, so the next start collects only
		// actions given after this one.
		if (mPendingOnStartAction != null) {
			mAnimatorOnStartMap.put(key, mPendingOnStartAction);
			mPendingOnStartAction = null;
		}
		if (mPendingOnEndAction != null) {
			mAnimatorOnEndMap.put(key, mPendingOnEndAction);
			mPendingOnEndAction = null;
		}
		// The platform animator holds a single listener; setting it here replaces the one
		// installed by the previous start.
		n.setListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
				if (mListener != null) {
					mListener.onAnimationStart(null);
				}
				// Removed rather than read, so the start action runs at most once for this key.
				Runnable r = mAnimatorOnStartMap.remove(key);
				if (r != null) {
					r.run();
				}
				// With fps recording switched on, a new debugger starts recording as the run
				// starts.
				if (mEnableFps) {
					mAnimationsFpsDebugger = new AnimationsFpsDebugger(mFpsTag);
					mAnimationsFpsDebugger.startRecordingFps();
				}
			}

			public void onAnimationRepeat(Animator animation) {
				if (mListener != null) {
					mListener.onAnimationRepeat(null);
				}
			}

			public void onAnimationEnd(Animator animation) {
				// Cleared at the end so a layer asked for applies to one run only.
				mWithLayer = false;
				if (mListener != null) {
					mListener.onAnimationEnd(null);
				}
				// The end action runs after the QB listener has heard onAnimationEnd.
				Runnable r = mAnimatorOnEndMap.remove(key);
				if (r != null) {
					r.run();
				}
				// Recording stops here and fps recording is switched off along with its tag, so a
				// later run records only if it is switched on again.
				if (mEnableFps && mAnimationsFpsDebugger != null) {
					mEnableFps = false;
					mFpsTag = null;
					mAnimationsFpsDebugger.stopRecordingFps(System.currentTimeMillis());
					mAnimationsFpsDebugger = null;
				}
			}

			public void onAnimationCancel(Animator animation) {
				if (mListener != null) {
					mListener.onAnimationCancel(null);
				}
				// The platform follows a cancel with an end call; taking the end action out here
				// keeps it from running for a cancelled run.
				mAnimatorOnEndMap.remove(key);
			}
		});
		// Below API 16 (the HC variant) the platform has no withLayer, so the flag is ignored
		// there.
		if (mWithLayer && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			n.withLayer();
		}
		n.start();
	}

	/**
	 * Cancels whatever the platform animator is running for the view; onAnimationCancel above
	 * decides what becomes of the end action.
	 */
	@Override
	public void cancel() {
		ViewPropertyAnimator n = mNative.get();
		if (n != null) {
			n.cancel();
		}
	}
}
