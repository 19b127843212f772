/*
 * A bottom browser toolbar: a horizontal bar of five equal-weight buttons (back, forward, menu,
 * home and a multi-window counter) that drives the current web view, the browser menu and the
 * multi-window panel through MidPageController. One shared instance is built by createToolBar,
 * read through getInstance and dropped by releaseMemory. Every click lands in onClick, which first
 * clears any text selection on the current web view and then branches on which button was tapped.
 * updateGoForwardButtonStatus and updateMultiWndNum redraw buttons from window-manager state, and
 * a change in window count plays a scale-and-fade blink over the counter. In night mode
 * dispatchDraw darkens the whole bar.
 */
package com.tencent.mtt.miniqb.base.ui.toolbar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.WindowManager;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.multiwindow.MultiWindowController;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.RedSpotImageView;
import com.tencent.mtt.miniqb.basemodule.ui.ripple.QBRippleDrawable;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * The constructor is private, so instances come only from createToolBar, which keeps at most one
 * in the static mInstance.
 */
public class ToolBar extends LinearLayout implements View.OnClickListener {
    private String TAG = "toolbar";

    /**
     * Static and read only inside initUI, so it decides visibility only for the bar built on the
     * first createToolBar call; later calls overwrite it without changing an existing bar.
     */
    private static boolean mIsFull;
    private RedSpotImageView mBack = null;
    private RedSpotImageView mForward = null;
    private RedSpotImageView mMenu = null;
    private RedSpotImageView mHome = null;
    private FrameLayout mMulBox = null;
    private RedSpotImageView mMulNum = null;
    // 底部工具箱的多窗口按钮闪烁效果
    private ImageView mMulBlk = null;
    /**
     * Starts at -1 so that the first updateMultiWndNum call, whose count is never negative, always
     * counts as a change and blinks once.
     */
    private int mLastPages = -1;

    /**
     * These become the buttons' view ids via setId; onClick dispatches on the view reference
     * rather than on these ids.
     */
    private static final byte BTN_ID_BACK = 100;
    private static final byte BTN_ID_FORWARD = 101;
    private static final byte BTN_ID_HOME = 102;
    private static final byte BTN_ID_MULTI = 103;
    private static final byte BTN_ID_MENU = 104;

    private static ToolBar mInstance;

    private ToolBar(Context context) {
        super(context);
        initUI();
    }

    /**
     * isFull is stored before the null check because the constructor's initUI reads it. Only the
     * first call creates the bar with its context; later calls return the existing bar and ignore
     * the context.
     */
    public static ToolBar createToolBar(Context context, boolean isFull) {
        mIsFull = isFull;
        if (mInstance == null) {
            mInstance = new ToolBar(context);
        }
        return mInstance;
    }

    public static ToolBar getInstance() {
        return mInstance;
    }

    /**
     * Runs once from the constructor and adds the children in order back, forward, menu, home,
     * multi-window box, which fixes their left-to-right order.
     */
    public void initUI() {
        LayoutParams toolbarlp = new LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
        setOrientation(HORIZONTAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundDrawable(TESResources.getDrawable("x5_midpage_toolbar_bg"));
        if (mIsFull) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        setLayoutParams(toolbarlp);

        // One LayoutParams object is shared by all five slots; weight 1 splits the bar's leftover
        // width equally among them, so editing it alters every slot.
        LayoutParams toolbarItemLP = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        toolbarItemLP.gravity = Gravity.CENTER;
        toolbarItemLP.weight = 1;
        mBack = new RedSpotImageView(getContext());
        mBack.setRedSpotAlignType(1);
        mBack.setRedSpotHorizontalMargin(MidPageUtils.dp2px(9));
        mBack.setRedSpotVerticalMargin(MidPageUtils.dp2px(9));
        mBack.setRedSpotRadius(MidPageUtils.dp2px(3));
        mBack.setLayoutParams(toolbarItemLP);
        mBack.setScaleType(ImageView.ScaleType.CENTER);
        // The first drawable is the normal image and the pressed image is passed for both
        // remaining states.
        mBack.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_back_normal"),
            TESResources.getDrawable("x5_midpage_back_press"),
            TESResources.getDrawable("x5_midpage_back_press")));
        mBack.setId(BTN_ID_BACK);
        mBack.setOnClickListener(this);
        QBRippleDrawable ripeBack = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
        ripeBack.attachToView(mBack, false);
        addView(mBack);

        mForward = new RedSpotImageView(getContext());
        mForward.setRedSpotAlignType(1);
        mForward.setRedSpotHorizontalMargin(MidPageUtils.dp2px(9));
        mForward.setRedSpotVerticalMargin(MidPageUtils.dp2px(9));
        mForward.setRedSpotRadius(MidPageUtils.dp2px(3));
        mForward.setLayoutParams(toolbarItemLP);
        mForward.setScaleType(ImageView.ScaleType.CENTER);
        mForward.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_forward_normal"),
            TESResources.getDrawable("x5_midpage_forward_press"),
            TESResources.getDrawable("x5_midpage_forward_press")));
        mForward.setId(BTN_ID_FORWARD);
        mForward.setOnClickListener(this);
        QBRippleDrawable ripeForward = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
        ripeForward.attachToView(mForward, false);
        addView(mForward);

        mMenu = new RedSpotImageView(getContext());
        mMenu.setRedSpotAlignType(1);
        mMenu.setRedSpotHorizontalMargin(MidPageUtils.dp2px(13));
        mMenu.setRedSpotVerticalMargin(MidPageUtils.dp2px(12));
        mMenu.setRedSpotRadius(MidPageUtils.dp2px(3));
        mMenu.setLayoutParams(toolbarItemLP);
        mMenu.setScaleType(ImageView.ScaleType.CENTER);
        mMenu.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_menu_normal"),
            TESResources.getDrawable("x5_midpage_menu_press"),
            TESResources.getDrawable("x5_midpage_menu_press")));
        mMenu.setId(BTN_ID_MENU);
        mMenu.setOnClickListener(this);
        //显示红点
        mMenuClickNum = SharePreferenceUtils.getMenuClickNum(getContext());
        if (mMenuClickNum == 0) {
            mMenu.setNeedRedSpot(true);
        } else {
            mMenu.setNeedRedSpot(false);
        }

        QBRippleDrawable rippleDrawable = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
        rippleDrawable.attachToView(mMenu, false);
        addView(mMenu);

        mHome = new RedSpotImageView(getContext());
        mHome.setRedSpotAlignType(1);
        mHome.setRedSpotHorizontalMargin(MidPageUtils.dp2px(9));
        mHome.setRedSpotVerticalMargin(MidPageUtils.dp2px(9));
        mHome.setRedSpotRadius(MidPageUtils.dp2px(3));
        mHome.setLayoutParams(toolbarItemLP);
        mHome.setScaleType(ImageView.ScaleType.CENTER);
        mHome.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_home_normal"),
            TESResources.getDrawable("x5_midpage_home_press"),
            TESResources.getDrawable("x5_midpage_home_press")));
        mHome.setId(BTN_ID_HOME);
        mHome.setOnClickListener(this);
        QBRippleDrawable ripeHome = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
        ripeHome.attachToView(mHome, false);
        addView(mHome);

        //给多窗口加个盒子
        mMulBox = new FrameLayout(getContext());
        mMulBox.setLayoutParams(toolbarItemLP);
        addView(mMulBox);

        //盒子布局
        FrameLayout.LayoutParams boxlayouts = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mMulNum = new RedSpotImageView(getContext());
        mMulNum.setLayoutParams(boxlayouts);
        mMulNum.setRedSpotAlignType(1);
        mMulNum.setRedSpotHorizontalMargin(MidPageUtils.dp2px(9));
        mMulNum.setRedSpotVerticalMargin(MidPageUtils.dp2px(9));
        mMulNum.setRedSpotRadius(MidPageUtils.dp2px(3));
        mMulNum.setScaleType(ImageView.ScaleType.CENTER);
        mMulNum.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_multi_wnd_num_1_normal"),
            TESResources.getDrawable("x5_midpage_multi_wnd_num_1_press"),
            TESResources.getDrawable("x5_midpage_multi_wnd_num_1_press")));
        mMulNum.setId(BTN_ID_MULTI);
        mMulNum.setOnClickListener(this);
        QBRippleDrawable ripeMulti = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
        ripeMulti.attachToView(mMulNum, false);
        mMulBox.addView(mMulNum);
        //给图标一个闪烁的代码，平时是隐藏的，个数改变的时候闪烁一下
        mMulBlk = new ImageView(getContext());
        mMulBlk.setLayoutParams(boxlayouts);
        mMulBlk.setScaleType(ImageView.ScaleType.CENTER);
        // INVISIBLE rather than GONE keeps the overlay laid out, so it needs no relayout when it
        // is shown for a blink.
        mMulBlk.setVisibility(View.INVISIBLE);
        mMulBox.addView(mMulBlk);

        // This overrides the focusable setting made at the top. Registering the bar itself as a
        // click target means taps on empty bar area reach onClick, match no button and only clear
        // the selection.
        setFocusable(false);
        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Picks the counter image for 1 to 5 windows; any other count (0 or above 5) leaves the
     * current image in place. The blink plays only when the count differs from the last one seen:
     * going from 2 to 3 windows sets image 3, stores 3 and blinks, and a second call with 3 does
     * nothing visible.
     */
    public void updateMultiWndNum() {
        if (mMulNum != null) {
            WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
            if (windowMgr != null) {
                int num = windowMgr.getAllWindows().size();
                switch (num) {
                    case 1: {
                        mMulNum.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_1_normal", "x5_midpage_multi_wnd_num_1_press", "x5_midpage_multi_wnd_num_1_press"));
                        break;
                    }
                    case 2: {
                        mMulNum.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_2_normal", "x5_midpage_multi_wnd_num_2_press", "x5_midpage_multi_wnd_num_2_press"));
                        break;
                    }
                    case 3: {
                        mMulNum.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_3_normal", "x5_midpage_multi_wnd_num_3_press", "x5_midpage_multi_wnd_num_3_press"));
                        break;
                    }
                    case 4: {
                        mMulNum.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_4_normal", "x5_midpage_multi_wnd_num_4_press", "x5_midpage_multi_wnd_num_4_press"));
                        break;
                    }
                    case 5: {
                        mMulNum.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_5_normal", "x5_midpage_multi_wnd_num_5_press", "x5_midpage_multi_wnd_num_5_press"));
                        break;
                    }
                    default:
                        break;
                }
                if (mLastPages != num) {
                    mLastPages = num;
                    animateMultiWndNum();
                }
            }
        }
    }

    /**
     * Runs only on API 11 and later, where property animation exists. The overlay gets the
     * counter's current drawable and then grows and fades from the counter's position.
     */
    @SuppressLint("NewApi")
    public void animateMultiWndNum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mMulBlk.setVisibility(View.VISIBLE);
            mMulBlk.setImageDrawable(mMulNum.getDrawable());
            // The visible effect comes from the update listener below, which reads the animated
            // value from 0 to 1 and applies it to the target view.
            ObjectAnimator outerAnimator = ObjectAnimator.ofFloat(mMulBlk, "blink", 0f, 1f);
            // Waits 50 ms, then runs for 350 ms.
            outerAnimator.setStartDelay(50);
            outerAnimator.setDuration(350);
            outerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    ObjectAnimator animator = (ObjectAnimator) animation;
                    float value = (Float) animator.getAnimatedValue();
                    View view = (View) animator.getTarget();
                    // Scale goes from 1.0 to 1.8 and alpha from 0.9 to 0; at value 0.5 the overlay
                    // is drawn at 1.4x size with alpha 0.45.
                    view.setScaleX(1.0f + 0.8f * value);
                    view.setScaleY(1.0f + 0.8f * value);
                    view.setAlpha(0.9f - 0.9f * value);

                }

            });
            outerAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(final Animator animation) {

                }

                @Override
                public void onAnimationCancel(final Animator animation) {

                }

                @Override
                public void onAnimationRepeat(final Animator animation) {
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    // Hides the overlay again so the counter underneath shows normally until the
                    // next count change.
                    mMulBlk.setVisibility(View.INVISIBLE);
                }
            });

            outerAnimator.start();
        }
    }

    /**
     * Only refreshes the counter, so it can produce the same image update and blink as
     * updateMultiWndNum.
     */
    public void startOpenBackAnim() {
        if (mMulNum != null) {
            updateMultiWndNum();
        }
    }

    /**
     * webview stays null when there is no window manager; each branch below either checks for null
     * or does not use it. The selection view is removed before any button action.
     */
    @Override
    public void onClick(View v) {
        MidPageWebView webview = null;
        if (MidPageController.getInstance().getWindowManager() != null) {
            webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
        }
        if (webview != null && webview.getSelectionListener() != null) {
            webview.getSelectionListener().removeSelectionView();
        }
        if (v == mForward) {
            hideMoreMenu();
            if (webview != null && webview.canGoForward()) {
                webview.doForward();
            }
            // Night mode is re-synced after back or forward whether or not navigation happened.
            if (MidPageController.mMidPage != null) {
                MidPageController.mMidPage.syncCurrentWebNightMode();
            }
        } else if (v == mBack) {
            hideMoreMenu();
            if (webview != null && webview.canGoBack()) {
                // The back-to-home state key is set before doBack, and only when the web view can
                // go back.
                MidPageController.mMidPage.setBackToHomeStateKey("AATQB14");
                webview.doBack();
            }
            if (MidPageController.mMidPage != null) {
                MidPageController.mMidPage.syncCurrentWebNightMode();
            }
        } else if (v == mMenu) {
            // Stores the count read at construction plus one; the field itself is not incremented,
            // so repeated clicks write the same non-zero value, which keeps the spot off on the
            // next launch.
            SharePreferenceUtils.putMenuClickNum(getContext(), (mMenuClickNum + 1));
            mMenu.setNeedRedSpot(false);
            // Acts as a toggle: a second tap while the menu is open closes it through
            // hideMoreMenu, which also restores the normal icon.
            if (BrowserMenu.isShowing()) {
                hideMoreMenu();
            } else {
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB34");
                if (BrowserMenu.getInstance() != null) {
                    BrowserMenu.getInstance().show();
                }

                // Uses the pressed image for every state so the icon stays highlighted while the
                // menu is open.
                mMenu.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_menu_press"),
                    TESResources.getDrawable("x5_midpage_menu_press"),
                    TESResources.getDrawable("x5_midpage_menu_press")));

                if (MidPageController.getInstance() != null) {
                    MidPageController.getInstance().removeSelectionView();
                }
            }
        } else if (v == mHome) {
            hideMoreMenu();
            if (webview != null) {
                // Loads the home URL only when the page is not already on it, so tapping home
                // there skips the reload.
                if (TextUtils.isEmpty(webview.getUrl()) || !"miniqb://home".equals(webview.getUrl())) {
                    webview.loadUrl("miniqb://home");
                }
            }
            MidPageWebView homeView = null;
            // Any exception on this chain, such as a missing window manager, is swallowed and
            // leaves homeView null, so pageUp is skipped.
            try {
                homeView = MidPageController.getInstance().getWindowManager().getHomeView();
            } catch (Exception ignore) {
            }

            if (homeView != null) {
                homeView.pageUp(true);
            }
            MidPageController.mMidPage.enterHomePage(true);
            TBSStatManager.getInstance().userBehaviorStatistics("AATQB23");
        } else if (v == mMulNum) {
            hideMoreMenu();
            TBSStatManager.getInstance().userBehaviorStatistics("AATQB24");
            onMultiWndPressed();
        }
    }

    /**
     * Toggles the multi-window panel: dismisses it when shown, otherwise shows it with this bar's
     * context.
     */
    public void onMultiWndPressed() {
        if (MultiWindowController.getInstance().isShowing()) {
            MultiWindowController.getInstance().dismiss(true);
        } else {
            MultiWindowController.getInstance().show(getContext());
        }
    }

    public RedSpotImageView getMultiBtn() {
        return mMulNum;
    }

    /**
     * Written during initUI from preferences; the initializer runs before the constructor body and
     * so does not undo that value.
     */
    private int mMenuClickNum = 0;

    /**
     * 根据当前WebView的状态设置前进后退的按钮状态
     */
    public void updateGoForwardButtonStatus() {
        WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
        if (windowMgr != null) {
            if (mBack != null) {
                if (windowMgr.canGoBack()) {
                    setEnable(mBack, true);
                    mBack.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_back_normal"),
                        TESResources.getDrawable("x5_midpage_back_press"),
                        TESResources.getDrawable("x5_midpage_back_press")));
                } else {
                    setEnable(mBack, false);
                    mBack.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_back_disable"),
                        TESResources.getDrawable("x5_midpage_back_disable"),
                        TESResources.getDrawable("x5_midpage_back_disable")));
                }
            }
            if (mForward != null) {
                if (windowMgr.canGoForward()) {
                    setEnable(mForward, true);
                    mForward.setImageDrawable(MidPageUtils.addStateDrawable(
                        TESResources.getDrawable("x5_midpage_forward_normal"),
                        TESResources.getDrawable("x5_midpage_forward_press"),
                        TESResources.getDrawable("x5_midpage_forward_press")));
                } else {
                    setEnable(mForward, false);
                    mForward.setImageDrawable(MidPageUtils.addStateDrawable(
                        TESResources.getDrawable("x5_midpage_forward_disable"),
                        TESResources.getDrawable("x5_midpage_forward_disable"),
                        TESResources.getDrawable("x5_midpage_forward_disable")));
                }
            }
        }
    }

    /**
     * The ripple reset checks the button's own background, not the toolbar's.
     */
    public void setEnable(RedSpotImageView btn, boolean enabled) {
        if (btn != null) {
            btn.setEnabled(enabled);
        }
        if (!enabled && btn != null && btn.getBackground() instanceof QBRippleDrawable) {
            ((QBRippleDrawable) btn.getBackground()).mVisible = false;
            ((QBRippleDrawable) btn.getBackground()).invalidateSelf();
        }
    }

    /**
     * Does nothing unless the menu is showing; otherwise closes it and restores the normal menu
     * icon, undoing the all-pressed icon set when the menu opened.
     */
    public void hideMoreMenu() {
        if (BrowserMenu.isShowing()) {
            if (BrowserMenu.getInstance() != null) {
                BrowserMenu.getInstance().hide();
            }
            mMenu.setImageDrawable(MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_menu_normal"),
                TESResources.getDrawable("x5_midpage_menu_press"),
                TESResources.getDrawable("x5_midpage_menu_press")));
        }
    }

    /**
     * Clearing the static instance makes the next createToolBar build a new bar; this view is not
     * removed from its parent here.
     */
    public void releaseMemory() {
        mInstance = null;
    }

    /**
     * Night-mode overlay, created on first use and then reused on every draw.
     */
    Drawable mMask;

    /**
     * Draws after the children so the mask covers the buttons too. 0x80000000 is black at alpha
     * 0x80 (128 of 255), about half darkening, and its bounds are reset each pass so it follows
     * the bar's current size.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (MidPageController.mMidPage != null && !MidPageController.mMidPage.isDayMode()) {
            if (mMask == null) {
                mMask = new ColorDrawable(0x80000000);
            }
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }
}
