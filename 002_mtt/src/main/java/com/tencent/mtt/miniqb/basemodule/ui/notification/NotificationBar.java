/*
 * Shows a toast-like floating bar by adding a view, inside a FrameLayout, straight to the
 * WindowManager. All state is kept in static fields, so every instance shares one text view, one
 * custom view, one set of layout params and one showing flag. The constructors set up that shared
 * state. show posts SHOW to a main-looper Handler; onShow adds or updates the window with a
 * fade-in and, for a finite duration, schedules HIDE; onHide fades the view out and removes its
 * container. When a custom view is set, both onShow and onHide use it instead of the text view.
 */
package com.tencent.mtt.miniqb.basemodule.ui.notification;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.QBViewPropertyAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;

/**
 * 浮层 类似 toast 但是支持更多样式
 *
 */
public class NotificationBar {

    /**
     * -1 keeps the bar up until it is hidden; onShow turns 0 and 1 into 2000 and 4000 ms;
     * setDuration treats other values above 1 as milliseconds.
     */
    public static final int TOAST_LENGTH_PERMANENT = -1;
    public static final int TOAST_LENGTH_SHORT = 0;
    public static final int TOAST_LENGTH_LONG = 1;


    /**
     * Shared by all instances; onShow writes the millisecond value for 0 or 1 back here, so later
     * shows keep that value.
     */
    static int sDuration = TOAST_LENGTH_PERMANENT;
    /**
     * Rebuilt by initLpIfNeed in each constructor; onShow switches its touchable flag.
     */
    static WindowManager.LayoutParams sToastLp;

    static QBTextView sToastView;
    static View sCustomView;
    /**
     * Tells onShow whether the window should receive touches; initUI resets it.
     */
    static boolean sHasOnClickListener = false;
    /**
     * Set to true only after the window add or update succeeds, and back to false on failure or
     * when hiding starts.
     */
    static boolean sShowing = false;
    /**
     * The host activity, used as the context for the views and for the WindowManager; while it is
     * null, onShow adds no window.
     */
    private static Context sContext = null;

    static final int SHOW = 0;
    static final int HIDE = 1;
    /**
     * Padding for the text view, applied in initUI.
     */
    final int LR_MARGIN = TESResources.getDimensionPixelSize("x5_notify_text_lr_margine");
    final int TB_MARGIN = TESResources.getDimensionPixelSize("x5_notify_text_tb_margine");


    public NotificationBar() {
        // Set before initUI because the shared text view can only be created with a context.
        // Bottom gravity with the toolbar height plus a margin places the bar above the toolbar.
        sContext = BaseUiManager.getInstance().getHostActivity();
        initUI();
        setGravity(Gravity.BOTTOM, 0,
                BaseUiManager.getToolBarHeight() + TESResources.getDimensionPixelSize("x5_push_tips_bar_margine_bottom"));
    }

    /**
     * 自定义展示View 样式
     */
    public NotificationBar(View customView) {
        // Removes the earlier custom view and text view from their windows so that only the new
        // custom view appears on the next show.
        initLpIfNeed();
        removeFromParent(sCustomView);
        removeFromParent(sToastView);
        sCustomView = customView;
        sContext = BaseUiManager.getInstance().getHostActivity();
    }

    private static void removeFromParent(View view) {
        // The parent is the FrameLayout added in onShow; removing it from the WindowManager closes
        // the whole window, and errors such as a container that is not attached are ignored.
        if (view != null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
            if (sContext != null) {
                try {
                    ((WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE)).removeView(parent);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    public NotificationBar(String hint, String link, int duration) {
        // this() resets the shared text view and position before the duration and text are
        // applied.
        this();
        sContext = BaseUiManager.getInstance().getHostActivity();
        setDuration(duration);
        setText(hint, link);

    }

    void initUI() {
        initLpIfNeed();
        // The text view is created once and reused by every instance; later calls only clear its
        // text and listener.
        if (sToastView == null && sContext != null) {

            sToastView = new QBTextView(sContext);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            sToastView.setLayoutParams(lp);
            sToastView.setBackgroundDrawable(TESResources.getDrawable("theme_notification_toast_bkg_normal"));
            sToastView.setPadding(LR_MARGIN, TB_MARGIN, LR_MARGIN, TB_MARGIN);
            sToastView.setUseMaskForNightMode(true);
            sToastView.setTextSize(TESResources.getDimensionPixelSize("x5_midpage_uifw_textsize_14"));

        }

        // Going back to the text view drops any custom view and its window.
        removeFromParent(sCustomView);
        sCustomView = null;

        if (sToastView != null) {
            sToastView.setText(null);
        }
        sHasOnClickListener = false;
        // 删除之前的监听器
        if (sToastView != null) {
            sToastView.setOnClickListener(null);
        }

    }

    public void setText(String hint) {
        setText(hint, "");
    }

    void setText(String hint, String link) {
        // Joins the hint and the link and trims the result; e.g. hint "Saved " with link "View"
        // gives "Saved View", start 6 and end 10, so 0–6 gets the hint colour and 6–10 the link
        // colour.
        String strContent = hint + link;
        strContent = strContent.trim();
        SpannableStringBuilder style = new SpannableStringBuilder(strContent);
        // trim can shorten the text, so start is capped; e.g. hint "Done " with an empty link
        // gives "Done", and start = min(5, 4) = 4.
        int start = hint == null ? 0 : Math.min(hint.length(), strContent.length());
        int end = strContent == null ? 0 : strContent.length();

        // A true result selects the common colour resource for the hint; otherwise the night
        // colour resource is used.
        if (BrowserMenu.getInstance() != null && BrowserMenu.getInstance().getDayOrNight()) {
            style.setSpan(new ForegroundColorSpan(TESResources.getColor("x5_midpage_theme_common_color_a5")), 0, start,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            style.setSpan(new ForegroundColorSpan(TESResources.getColor("x5_midpage_theme_night_color_a5")), 0, start,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The link span is applied only when there is link text.
        if (!TextUtils.isEmpty(link)) {
            style.setSpan(new ForegroundColorSpan(TESResources.getColor("x5_midpage_theme_common_color_b1")), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (sToastView != null) {
            sToastView.setText(style);
        }
    }

    private void initLpIfNeed() {
        // Each call makes new params and drops any earlier gravity or offsets, so setGravity has
        // to come after it.
        sToastLp = new WindowManager.LayoutParams();
        sToastLp.windowAnimations = TESResources.loadIdentifierResource("x5_notifyAnimation", "style");
        // A new Binder serves as the window token.
        sToastLp.token = new Binder();
        // On SDK levels above JELLY_BEAN_MR2 the TYPE_TOAST window type is used; older levels get
        // the raw type value 3001.
        if (DeviceUtils.getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            sToastLp.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            sToastLp.type = 3001;
        }
        sToastLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        sToastLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Touches outside the bar pass through to the windows behind it, and the bar never takes
        // focus or key input.
        sToastLp.flags = sToastLp.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        sToastLp.flags = sToastLp.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A transparent pixel format allows see-through parts in the background drawable.
        sToastLp.format = PixelFormat.TRANSPARENT;

    }

    /**
     * Writes gravity and offsets into the shared params; they take effect on the next onShow.
     */
    public void setGravity(int gravity, int offsetX, int offsetY) {
        setGravity(gravity);
        setX(offsetX);
        setY(offsetY);
    }

    void setGravity(int gravity) {
        if (sToastLp != null) {
            sToastLp.gravity = gravity;
        }
    }

    /**
     * Attaches the listener only when the text view exists; the flag makes onShow keep the window
     * touchable.
     */
    public void setTextLinkListener(View.OnClickListener listener) {
        if (sToastView != null) {
            sHasOnClickListener = true;
            sToastView.setOnClickListener(listener);
        }
    }

    /**
     * Set how long to show the view for
     *
     * @param duration either TOAST_LENGTH_SHORT, TOAST_LENGTH_LONG or a time in milliseconds
     */
    public static void setDuration(int duration) {
        // Values above 1 are milliseconds, 0 and 1 select the constants, and any negative value
        // leaves sDuration unchanged.
        if (duration > 1) {
            sDuration = duration;
        } else if (duration == 0) {
            sDuration = TOAST_LENGTH_SHORT;
        } else if (duration == 1) {
            sDuration = TOAST_LENGTH_LONG;
        }
    }

    void setY(int y) {
        if (sToastLp != null) {
            sToastLp.y = y;
        }
    }

    void setX(int x) {
        if (sToastLp != null) {
            sToastLp.x = x;
        }
    }

    public void show() {
        // do remove first,do show
        sHandler.removeMessages(HIDE);
        sHandler.sendEmptyMessage(SHOW);
    }

    public static void onShow() {
        // There is no view to show.
        if (sToastView == null && sCustomView == null) {
            return;
        }
        View view = sToastView;
        if (sCustomView != null) {
            view = sCustomView;
        }
        WindowManager wm = null;
        try {
            if (sContext != null) {
                wm = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
                // The window is touchable only when a click listener is set; otherwise touches
                // pass through it.
                if (sHasOnClickListener) {
                    sToastLp.flags = sToastLp.flags & (~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    sToastLp.flags = sToastLp.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                }
                // If the view is already attached, its params are updated instead of adding a
                // second window.
                if (view.getParent() != null) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    wm.updateViewLayout(parent, sToastLp);
                } else {
                    FrameLayout container = new FrameLayout(sContext);
                    container.addView(view);
                    wm.addView(container, sToastLp);
                }
                // Fades in from alpha 0 over 200 ms.
                ViewCompat.setAlpha(view, 0);
                QBViewPropertyAnimator.animate(view).alpha(1.0f).setDuration(200).start();
            }
        } catch (Exception e) {
            // If adding or updating the window throws, the view and its container are removed and
            // the bar is not marked as showing.
            removeFromParent(view);
            sShowing = false;
            return;
        }
        // This is set only when adding the view did not fail.
        sShowing = true;
        // With PERMANENT no HIDE is scheduled, so the bar stays until onHide runs; e.g. SHORT
        // becomes 2000 ms.
        if (sDuration > TOAST_LENGTH_PERMANENT) {
            if (sDuration == TOAST_LENGTH_SHORT) {
                sDuration = 2000;
            } else if (sDuration == TOAST_LENGTH_LONG) {
                sDuration = 4000;
            }
            Message msg = sHandler.obtainMessage(HIDE);
            // Passes the WindowManager on so the hide step removes the container through the same
            // manager.
            msg.obj = wm;
            sHandler.sendMessageDelayed(msg, sDuration);
        }
    }


    public static void onHide() {
        onHide(null);
    }

    /**
     * Fades out over 200 ms, then removes the view from its container and the container from the
     * window, and clears sCustomView so later shows use the text view. sShowing turns false at
     * once, before the fade ends.
     */
    public static void onHide(final WindowManager wm) {
        if (sToastView == null && sCustomView == null) {
            return;
        }
        View view = null;
        if (sCustomView != null) {
            view = sCustomView;
        } else {
            view = sToastView;
        }

        try {

            if (view.getParent() != null) {
                final View v = view;

                QBViewPropertyAnimator.animate(view).alpha(0.0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ViewGroup containter = (ViewGroup) v.getParent();
                            containter.removeView(v);
                            // wm is null when this runs through onHide(), so the manager is looked
                            // up from sContext.
                            if (wm != null) {
                                wm.removeView(containter);
                            } else {
                                if (sContext != null) {
                                    WindowManager wm = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
                                    wm.removeView(containter);
                                }
                            }
                            sCustomView = null;
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }).setDuration(200).start();
            }


        } catch (Exception e) {
            // ignore
        }
        sShowing = false;

    }


    /**
     * Bound to the main looper, so onShow and onHide run on the UI thread whichever thread calls
     * show.
     */
    static Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW:
                    onShow();
                    break;
                case HIDE:
                    // obj carries the WindowManager that onShow stored; it is null when no manager
                    // was obtained.
                    if (msg.obj != null) {
                        onHide((WindowManager) msg.obj);
                    } else {
                        onHide();
                    }
            }
        }
    };

    /**
     * 判断当前是否正在显示
     */
    public static boolean isShowing() {
        // Reflects the last onShow or onHide, and turns false as soon as hiding starts.
        return sShowing;
    }


}
