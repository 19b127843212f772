/*
 * Builds a full-screen panel that lists the open web windows above a bottom toolbar, and plays its
 * own slide-and-dim animations when it appears and disappears. show attaches it to the root view,
 * builds one row per window from the window manager, then slides the list up while darkening the
 * backdrop. Row taps switch windows, delete buttons close a window and rebuild the list, and
 * toolbar or backdrop taps hand control back to MultiWindowController, which calls dismiss.
 * dismiss runs the reverse animation, detaches the view and then runs the controller's callback.
 * mIsAnimating is set for the whole of each animation so the controller can refuse overlapping
 * requests.
 */
package com.tencent.mtt.miniqb.base.ui.multiwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.WindowManager;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.ripple.QBRippleDrawable;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.CurvedInterpolator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBIntEvaluator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBObjectAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBValueAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.QBViewPropertyAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiWindowView extends LinearLayout implements View.OnClickListener {
	/**
	 * Milliseconds shared by the show slide, the dismiss slide and the backdrop fade, so the three
	 * finish together.
	 */
	private static final int ANIM_DURATION = 250;
    private static final String TAG = "MultiWindowView";

	private FrameLayout mLayout;
	private ImageView mBgView;
	private LinearLayout mContainer;
	private LinearLayout mToolBarLayout;
	private ImageView mIvMulti;
	private ImageView mIvAdd;
	private boolean mIsAnimating;
	/**
	 * Row model for the list; rebuilt from the window manager by updateWindowsWithModel, edited by
	 * the delete buttons and cleared by dismiss.
	 */
	private List<MultiWindowItem> mItems;
    Drawable mMask;

	public MultiWindowView(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		mLayout = new FrameLayout(context);
		// Height 0 with weight 1 makes this area take all the vertical space left above the 48dp
		// toolbar added below it.
		LayoutParams layoutLP = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		mLayout.setLayoutParams(layoutLP);
		mLayout.setClickable(true);
		// The backdrop is clickable so a tap outside the list reaches onClick and closes the
		// panel.
		mLayout.setOnClickListener(this);
		addView(mLayout);
		{
			mBgView = new ImageView(getContext());
			mLayout.addView(mBgView);
		}

		mContainer = new LinearLayout(context);
		FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Bottom gravity with wrap-content height keeps the list resting on the toolbar and
		// growing upward as rows are added.
		containerLP.gravity = Gravity.BOTTOM;
		mContainer.setLayoutParams(containerLP);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mLayout.addView(mContainer);

        mToolBarLayout = new LinearLayout(context);
        LinearLayout.LayoutParams toolbarlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dp2px(48.0F, context));
        mToolBarLayout.setLayoutParams(toolbarlp);
        mToolBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        mToolBarLayout.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_toolbar_bg"));
        mToolBarLayout.setClickable(true);
        mToolBarLayout.setFocusable(true);
        mToolBarLayout.setFocusableInTouchMode(true);
        // Taps on the toolbar itself reach onClick's last branch, where the toolbar has no tag and
        // nothing happens, so they do not fall through to views underneath.
        mToolBarLayout.setOnClickListener(this);
        addView(mToolBarLayout);

		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		itemParams.gravity = Gravity.CENTER;
		// All five toolbar slots share this one params object with weight 1, so each takes an
		// equal fifth of the width: on a 360px-wide toolbar every slot is 72px, with the add
		// button in the middle slot and the multi-window button in the last.
		itemParams.weight = 1;

        // 占位
		View empty0 = new View(context);
		empty0.setLayoutParams(itemParams);
		mToolBarLayout.addView(empty0);

		// 占位
		View empty1 = new View(context);
		empty1.setLayoutParams(itemParams);
		mToolBarLayout.addView(empty1);

        // 新建窗口
		mIvAdd = new ImageView(context);
		mIvAdd.setLayoutParams(itemParams);
		mIvAdd.setScaleType(ImageView.ScaleType.CENTER);
		Drawable addnormal = TESResources.getDrawable("x5_midpage_multi_wnd_create_btn_normal");
		Drawable addpressed = TESResources.getDrawable("x5_midpage_multi_wnd_create_btn_press");
        mIvAdd.setImageDrawable(MidPageUtils.addStateDrawable(addnormal, addpressed,
                TESResources.getDrawable("x5_midpage_multi_wnd_create_btn_press")));
		mIvAdd.setClickable(true);
		mIvAdd.setFocusable(true);
		mIvAdd.setOnClickListener(this);
		mToolBarLayout.addView(mIvAdd);

		// 占位
		View empty3 = new View(context);
		empty3.setLayoutParams(itemParams);
		mToolBarLayout.addView(empty3);

        // 关闭弹层
		mIvMulti = new ImageView(context);
		mIvMulti.setLayoutParams(itemParams);
		mIvMulti.setScaleType(ImageView.ScaleType.CENTER);
		mIvMulti.setClickable(true);
		mIvMulti.setFocusable(true);
		mIvMulti.setOnClickListener(this);
		// 点击波纹效果
        QBRippleDrawable ripeBack = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
        ripeBack.attachToView(mIvMulti, false);
		mToolBarLayout.addView(mIvMulti);

		// Sets the count icon at construction so it is correct before the panel is first drawn.
		updateMultiWndNum();
	}

	public LinearLayout getContain() {
		return mContainer;
	}

    /**
     * Picks the numbered icon for the current window count; only counts 1 to 5 have icons, so 0 or
     * more than 5 leaves whatever image was set before, or none at all.
     */
    public void updateMultiWndNum() {

        if (mIvMulti != null) {
            WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
            if (windowMgr != null) {
                int num = windowMgr.getAllWindows().size();
                switch (num) {
                    case 1:
                        mIvMulti.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_1_normal",
                                "x5_midpage_multi_wnd_num_1_press", "x5_midpage_multi_wnd_num_1_press"));
                        break;
                    case 2:
                        mIvMulti.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_2_normal",
                                "x5_midpage_multi_wnd_num_2_press", "x5_midpage_multi_wnd_num_2_press"));
                        break;
                    case 3:
                        mIvMulti.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_3_normal",
                                "x5_midpage_multi_wnd_num_3_press", "x5_midpage_multi_wnd_num_3_press"));
                        break;
                    case 4:
                        mIvMulti.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_4_normal",
                                "x5_midpage_multi_wnd_num_4_press", "x5_midpage_multi_wnd_num_4_press"));
                        break;
                    case 5:
                        mIvMulti.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_5_normal",
                                "x5_midpage_multi_wnd_num_5_press", "x5_midpage_multi_wnd_num_5_press"));
                        break;
                    default:
                        break;
                }
            }
        }
    }

	/**
	 * Rebuilds mItems from the window manager, marking the current window by reference comparison,
	 * and then redraws every row from scratch. If the manager is null, mItems keeps its previous
	 * contents and those are drawn again. Each item adds two children, a 48dp row and a 1px grey
	 * separator, so three windows give six children and a height of 3 × 48dp + 3px.
	 */
	private void updateWindowsWithModel() {
        List<MultiWindowItem> items = new ArrayList<MultiWindowItem>();

        WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
        if (windowMgr != null) {
            List<MidPageWebView> webviews = windowMgr.getAllWindows();
            if (webviews != null) {
                int size = webviews.size();
                for (int i = 0; i < size; i++) {
                    MidPageWebView currWebView = webviews.get(i);
                    if (currWebView != null) {
                        MultiWindowItem currItem = new MultiWindowItem(currWebView.getWebId(), getTitle(currWebView));
                        currItem.mIsCurrWindow = currWebView == windowMgr.getCurrentWebView();
                        items.add(currItem);
                    }
                }
            }
            mItems = items;
        }

		// Old rows are dropped first so that a rebuild after a delete does not leave stale entries
		// behind.
		mContainer.removeAllViews();

		if (mItems != null) {
			int size = mItems.size();
			if (size > 0) {
				Context context = getContext();

				int bgColor = Color.parseColor("#ffcccccc");

				LinearLayout.LayoutParams layoutItem = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						MidPageUtils.dp2px(48));
				LinearLayout.LayoutParams layoutLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);

				for (int i = 0; i < size; i ++) {
					MultiWindowItem currItem = mItems.get(i);
					if (currItem != null) {
						View winItem = buildWinItem(currItem);
						mContainer.addView(winItem, layoutItem);
						View bottomLine = new View(context);
						bottomLine.setBackgroundColor(bgColor);
						mContainer.addView(bottomLine, layoutLine);
					}
				}

			}
		}
	}

	@SuppressWarnings("deprecation")
	public void show() {

		// Set before anything else so the controller rejects a second show or a dismiss while the
		// entrance is still being prepared.
		mIsAnimating = true;
        FrameLayout rootView = BaseUiManager.getInstance().getRootView();
		if (rootView != null) {
			rootView.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		updateWindowsWithModel();

		final int targetAlpha = 102;

		{
			// A pre-draw listener is used because mContainer's height is only known after layout.
			// The listener removes itself after its first call so the animation starts once, and
			// it returns true so that frame is still drawn.
			mContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {

					// Moves the list fully below its resting place before the first frame, so it
					// never flashes at its final position before sliding in.
					ViewCompat.setTranslationY(mContainer, mContainer.getHeight());
					QBObjectAnimator valueAnimator = QBObjectAnimator.ofInt(mContainer, "someproperty", 0, targetAlpha);
					valueAnimator.setEvaluator(new QBIntEvaluator());
                    valueAnimator.setInterpolator(new CurvedInterpolator(1));
					valueAnimator.setDuration(ANIM_DURATION);
					valueAnimator.addUpdateListener(new QBValueAnimator.AnimatorUpdateListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onAnimationUpdate(QBValueAnimator animation) {
							QBObjectAnimator animator = ((QBObjectAnimator) animation);
							Integer value = (Integer) animator.getAnimatedValue();
							View view = (View) animator.getTarget();
							if (value != null) {
								int animValue = value.intValue();
								// The animated value runs from 0 to 102 and drives both effects.
								// For a 300px list at value 51 the offset is 300 × 51/102 = 150px,
								// and the backdrop is black with alpha 51 of 255. At 102 the list
								// rests at offset 0 over a backdrop of alpha 102.
								ViewCompat.setTranslationY(view, view.getHeight() * (1.0f * (targetAlpha - animValue) / targetAlpha));
								mBgView.setBackgroundDrawable(new ColorDrawable(Color.argb(animValue, 0, 0, 0)));
							}
						}
					});
					valueAnimator.addListener(new QBAnimator.QBAnimatorListener() {
						@Override
						public void onAnimationStart(QBAnimator animation) {
						}

						@Override
						public void onAnimationRepeat(QBAnimator animation) {
						}

						@Override
						public void onAnimationEnd(QBAnimator animation) {
							// The flag is cleared only when the entrance finishes, so the panel
							// cannot be dismissed halfway through it.
							mIsAnimating = false;
						}

						@Override
						public void onAnimationCancel(QBAnimator animation) {
						}
					});
					valueAnimator.start();

					mContainer.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});
		}

	}

	/**
	 * The two built-in home page addresses always get the home label. Any other page shows its own
	 * title when that is non-empty and the unknown label otherwise.
	 */
	private String getTitle(MidPageWebView view) {
		String title = "未知";
		if ("http://res.example/simple_home_page.html".equals(view.getUrl()) ||
            "miniqb://home".equals(view.getUrl())) {
			title = "主页";
		} else if (!TextUtils.isEmpty(view.getTitle())) {
			title = view.getTitle();
		}

		return title;
	}

	/**
	 * Builds one horizontal row: a 16dp icon with a 28dp left inset, a title with width 0 and
	 * weight 1 that takes whatever space is left, and a 36dp delete button with a 22dp right
	 * inset. The row and its delete button both carry the item as their tag. A tap on the row goes
	 * to onClick's tag branch, while the delete button has its own listener.
	 */
	private View buildWinItem(MultiWindowItem item) {
		Context context = getContext();
		LinearLayout llItem = new LinearLayout(context);
		llItem.setOrientation(LinearLayout.HORIZONTAL);
		llItem.setBackgroundColor(0xfff2f2f2);
		llItem.setTag(item);
		llItem.setOnClickListener(this);

		ImageView ivIcon = new ImageView(getContext());
		int iconLen = MidPageUtils.dp2px(16);
		LinearLayout.LayoutParams ivIconLP = new LinearLayout.LayoutParams(iconLen, iconLen);
		ivIconLP.leftMargin = MidPageUtils.dp2px(28);
		ivIconLP.gravity = Gravity.CENTER_VERTICAL;
		ivIcon.setLayoutParams(ivIconLP);
		ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		ivIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_theme_multiwindow_simple_icon_default"));
        llItem.addView(ivIcon);

		TextView tvTitle = new TextView(getContext());
		LinearLayout.LayoutParams tvTitleLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		tvTitleLP.gravity = Gravity.CENTER_VERTICAL;
		tvTitleLP.leftMargin = MidPageUtils.dp2px(10);
		tvTitleLP.rightMargin = tvTitleLP.leftMargin;
		tvTitle.setLayoutParams(tvTitleLP);
		tvTitle.setSingleLine(true);
		// Long titles stay on one line and are cut in the middle, so both the start and the end
		// remain readable.
		tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// The size is given in pixels computed from dp, so it ignores the system font scale that
		// sp units would apply.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(16));

		if (item.mIsCurrWindow) {
			// The current window's title is drawn in blue so it stands out from the black titles
			// of the others.
			tvTitle.setTextColor(Color.parseColor("#ff248bf2"));
		} else {
			tvTitle.setTextColor(Color.BLACK);
		}

		tvTitle.setText(item.mName);
		llItem.addView(tvTitle);

		ImageView ivDel = new ImageView(getContext());
		int ivLen = MidPageUtils.dp2px(36);
		LinearLayout.LayoutParams ivDelLP = new LinearLayout.LayoutParams(ivLen, ivLen);
		ivDelLP.rightMargin = MidPageUtils.dp2px(22);
		ivDelLP.gravity = Gravity.CENTER_VERTICAL;
		ivDel.setLayoutParams(ivDelLP);
		ivDel.setScaleType(ImageView.ScaleType.CENTER);
		ivDel.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_close_btn_normal",
                "x5_midpage_multi_wnd_close_btn_press", "x5_midpage_multi_wnd_close_btn_press"));
		ivDel.setTag(item);
		ivDel.setClickable(true);
		ivDel.setFocusable(true);
		ivDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Object obj = view.getTag();
				if (obj instanceof MultiWindowItem) {
                    MultiWindowItem item = (MultiWindowItem) obj;

                    WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
                    if (windowMgr != null) {
                        // The window is closed in the manager first, so the rebuild below reads a
                        // list that no longer contains it.
                        windowMgr.deleteWindow(item.mId);
                    }

                    // 先从List中移除
                    if (mItems != null) {
                        mItems.remove(item);
                    }

					// While windows remain, the list is rebuilt from the manager. When none
					// remain, the panel closes with the animated dismiss through the controller,
					// so the controller's showing state stays in step.
					if (mItems != null && mItems.size() > 0) {
						updateWindowsWithModel();
					} else {
                        MultiWindowController.getInstance().dismiss(true);
					}

					// 更新窗口数量显示
                    MultiWindowController.getInstance().updateMultiWndNum();

				}
            }
		});
		llItem.addView(ivDel);

        return llItem;
    }

    @Override
    public void onClick(View view) {
        // Adding a window closes the panel without animation so the new home window shows at once.
        // Switching to a row's window needs no count refresh because the number of windows is
        // unchanged.
        if (mIvAdd == view) {
            // 点击新增窗口按钮
            MidPageController.getInstance().getWindowManager().openNewHomeWindow(view.getContext());
            MultiWindowController.getInstance().dismiss(false);
            MultiWindowController.getInstance().updateMultiWndNum();

        } else if (mIvMulti == view) {
            // 点击multi window按钮
            MultiWindowController.getInstance().dismiss(true);
            MultiWindowController.getInstance().updateMultiWndNum();

        } else if (mLayout == view) {
            MultiWindowController.getInstance().dismiss(true);
            MultiWindowController.getInstance().updateMultiWndNum();

        } else {
            Object obj = view.getTag();
            if (obj instanceof MultiWindowItem) {
                MultiWindowItem item = (MultiWindowItem) obj;

                // 切换多窗
                MidPageController.getInstance().getWindowManager().switchWindow(item.mId);
                MultiWindowController.getInstance().dismiss(true);
            }
        }
    }

    /**
     * Starts by marking the panel as animating and emptying the row model. Without animation it
     * detaches itself and runs r straight away on the calling thread. With animation it slides the
     * list down by its own height and fades the backdrop from alpha 102 to 0, both over 250ms, and
     * detaches and runs r only when the slide ends. The controller passes an r that clears its
     * showing flag, so that flag stays set until the view has left the root.
     */
    public void dismiss(boolean needAnimator, final Runnable r) {
        mIsAnimating = true;
        mItems.clear();
        if (!needAnimator) {
            FrameLayout rootView = BaseUiManager.getInstance().getRootView();
            if (rootView != null) {
                rootView.removeView(MultiWindowView.this);
            }
            mIsAnimating = false;

            if (r != null) {
                r.run();
            }
		} else {
			// The slide starts from the resting offset of 0, so it always travels exactly the
			// list's measured height.
			ViewCompat.setTranslationY(mContainer, 0);
			QBViewPropertyAnimator.animate(mContainer).translationY(mContainer.getHeight()).setInterpolator(new CurvedInterpolator(1)).//
					setDuration(ANIM_DURATION).withEndAction(new Runnable() {
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
                            FrameLayout rootView = BaseUiManager.getInstance().getRootView();
							if (rootView != null) {
								rootView.removeView(MultiWindowView.this);
							}

                            mIsAnimating = false;

							if (r != null) {
								r.run();
							}
						}
					}).start();

			final int targetAlpha = 102;
			// The fade runs alongside the slide, with no end action of its own. It is not given
			// the curved interpolator, so its easing can differ from the slide's.
			QBValueAnimator valueAnimator = QBValueAnimator.ofInt(targetAlpha, 0);
			valueAnimator.setEvaluator(new QBIntEvaluator());
			valueAnimator.setDuration(ANIM_DURATION);
			valueAnimator.addUpdateListener(new QBValueAnimator.AnimatorUpdateListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onAnimationUpdate(QBValueAnimator animation) {
					Integer value = (Integer) animation.getAnimatedValue();
					if (value != null) {
						mBgView.setBackgroundDrawable(new ColorDrawable(Color.argb(value.intValue(), 0, 0, 0)));
					}
				}
			});
			valueAnimator.start();
		}
	}

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // In night mode a 50% black mask (alpha 0x80, 128 of 255) is drawn over the whole panel
        // after its children. The mask is created once and reused, and its bounds are reset on
        // every draw because the view's size can change.
        if (!BaseUiManager.getInstance().isDayMode()) {
            if (mMask == null) {
                mMask = new ColorDrawable(0x80000000);
            }
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

    /**
     * True from the start of show until the entrance ends, and from the start of dismiss until the
     * view is detached.
     */
    public boolean isAnimating() {
		return mIsAnimating;
	}

}
