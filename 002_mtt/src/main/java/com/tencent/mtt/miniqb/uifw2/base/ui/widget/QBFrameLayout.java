/*
 * A FrameLayout that hands backgrounds, press and disable states, skin switching, night masks and
 * decorations to the QBViewResourceManager each constructor creates. It also draws registered
 * IndeeptreeView instances after its children in dispatchDraw. On top of this sits an optional 3D
 * layer view. set3DVisionEnabled stores the flag and, in debuggable apps, allocates the paint,
 * camera and pool and turns on layer interaction. onTouchEvent then turns one-finger drags into
 * rotation and two-finger drags into zoom or layer spacing, and draw walks the hierarchy
 * breadth-first, offsetting each depth. The chrome colour setters use the paint built in
 * set3DVisionEnabled, so that method has to run first.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.IndeeptreeView;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Deque;
import java.util.List;

/**
 * Frame layout whose skin and state drawables come from the QBViewResourceManager it creates in
 * every constructor, with the 3D layer view added on top.
 */
public class QBFrameLayout extends FrameLayout implements QBViewInterface
{

    private static final String TAG = "QBFrameLayout";

    private static final boolean DEBUG = false;

    private static void log(String message, Object... args) {
    }

    private static final int CHROME_COLOR = 0xff888888;
    private static final int CHROME_SHADOW_COLOR = 0xff000000;
    /**
     * Marks a pointer slot as free; MotionEvent pointer ids are never negative, so -1 cannot clash
     * with a real finger.
     */
    private static final int INVALID_POINTER_ID = -1;

    /**
     * Layer spacing before scaling; draw multiplies it by density and layer depth, and the
     * horizontal two-finger gesture keeps it between SPACING_MIN and SPACING_MAX.
     */
    private static final int SPACING_DEFAULT = 25;
    private static final int SPACING_MIN = 10;
    private static final int SPACING_MAX = 100;

    /**
     * Rotation in degrees fed to Camera.rotate; draw also divides the rotations by 60, so at the
     * limits a layer's offset reaches plus or minus one full spacing.
     */
    private static final int ROTATION_DEFAULT_X = -10;
    private static final int ROTATION_DEFAULT_Y = 15;
    private static final int ROTATION_MIN = -60;
    private static final int ROTATION_MAX = 60;

    /**
     * Scale factor applied about the layout's centre, clamped by the vertical two-finger gesture.
     */
    private static final float ZOOM_DEFAULT = 0.6f;
    private static final float ZOOM_MIN = 0.33f;
    private static final float ZOOM_MAX = 2.0f;

    /**
     * Values in dp; set3DVisionEnabled multiplies them by density into textSize and textOffset.
     */
    private static final int TEXT_SIZE_DP = 10;
    private static final int TEXT_OFFSET_DP = 2;

    /**
     * Initial size of the LayeredView pool and of the visibility BitSet; both grow when more is
     * needed.
     */
    private static final int CHILD_COUNT_ESTIMATION = 25;

    /**
     * States of multiTouchTracking; a two-finger gesture picks horizontal or vertical once and
     * keeps it until a tracked finger lifts.
     */
    private static final int TRACKING_UNKNOWN = 0;
    private static final int TRACKING_HORIZONTALLY = -1;
    private static final int TRACKING_VERTICALLY = 1;

    /**
     * Stored even when the app is not debuggable; it gates interception, the 3D touch handling and
     * the 3D draw path.
     */
    private boolean m3DVisionEnabled;
    /**
     * Once consumeTouchEvent sets it, onTouchEvent returns true for every event before any other
     * handling; nothing here sets it back.
     */
    private boolean mConsumeTouchEvent;

    protected QBViewResourceManager mQBViewResourceManager;

    /**
     * Filled only by set3DVisionEnabled in debuggable builds, together with the paint, camera and
     * pool fields below.
     */
    private float density;
    private float slop;
    private Resources res;

    private int chromeColor;
    private int chromeShadowColor;

    private Paint viewBorderPaint;
    private float textSize;
    private float textOffset;
    /**
     * Caches id-to-name lookups so each id hits Resources only once.
     */
    private SparseArray<String> idNames;

    private Camera camera;
    private Matrix matrix;
    private int[] location;
    /**
     * Child indexes of the group being drawn that were visible and were hidden for the draw;
     * cleared for each group.
     */
    private BitSet visibilities;
    private Rect viewBoundsRect;

    /**
     * Snapshot written by saveDrawingCacheStatus and read back by restoreDrawingCacheStatus.
     */
    public boolean mIsDrawingCacheEnable = true;
    public boolean[] mChildrenDrawingCacheStatus = null;

    /**
     * Queue for the breadth-first walk in draw; its entries come from and return to
     * layeredViewPool.
     */
    private Deque<LayeredView> layeredViewQueue;
    private Pool<LayeredView> layeredViewPool;

    /**
     * Layer interaction flag, separate from the View enabled state that setEnabled changes.
     */
    private boolean enabled = false;
    private boolean drawViews = true;
    private boolean drawIds;

    /**
     * pointerOne is the first tracked finger and pointerTwo the second; a third finger is ignored.
     */
    private int pointerOne = INVALID_POINTER_ID;
    private int pointerTwo = INVALID_POINTER_ID;
    private int multiTouchTracking = TRACKING_UNKNOWN;

    private float rotationY = ROTATION_DEFAULT_Y;
    private float rotationX = ROTATION_DEFAULT_X;
    private float zoom = ZOOM_DEFAULT;
    private float spacing = SPACING_DEFAULT;
    /**
     * Positions from the last processed move, used to compute deltas for rotation, zoom and
     * spacing.
     */
    private float lastOneX;
    private float lastOneY;
    private float lastTwoX;
    private float lastTwoY;


    /**
     * Pool used for holding a LayeredView instance.
     * @param <T>
     *            The type of each element in the pool.
     */
    private abstract static class Pool<T> {
        /**
         * Stack of spare instances; obtain and restore both work at the tail.
         */
        private final Deque<T> pool;

        /**
         * Fills the pool up front by calling newObject initialSize times.
         */
        Pool(int initialSize) {
            pool = new ArrayDeque<T>(initialSize);
            for (int idx = 0; idx < initialSize; idx++) {
                pool.addLast(newObject());
            }
        }

        /**
         * @return An instance from the pool.
         */
        T obtain() {
            // Never returns null: when the pool is empty a fresh object is made, and it joins the
            // pool later through restore.
            return pool.isEmpty() ? newObject() : pool.removeLast();
        }

        /**
         * @param instance
         *            Instance to restore to the pool.
         */
        void restore(T instance) {
            // Does not check for duplicates; callers restore each obtained instance once.
            pool.addLast(instance);
        }

        protected abstract T newObject();
    }

    /**
     * Pairs a view with its depth in the hierarchy for the layered draw.
     */
    private static class LayeredView {
        View view;
        int layer;

        void set(View view, int layer) {
            this.view = view;
            this.layer = layer;
        }

        /**
         * Drops the view reference so pooled entries do not keep views alive between frames.
         */
        void clear() {
            view = null;
            layer = -1;
        }
    }

    // ---------------------------------------------------------------------------------------------

    public QBFrameLayout(final Context context, final AttributeSet attrs) {
        // Inflation constructor; skin support is always on.
        super(context, attrs);


        // Layout direction is set before the resource manager is created.
        ViewCompat.setDefaultLayotuDirection(this);
        mQBViewResourceManager = new QBViewResourceManager(this, true);
    }

    public QBFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);


        ViewCompat.setDefaultLayotuDirection(this);
        mQBViewResourceManager = new QBViewResourceManager(this, true);
    }

    public QBFrameLayout(final Context context) {
        // Delegates with skin support turned on.
        this(context, true);
    }

    /**
     * Lets callers choose whether the resource manager supports skins.
     */
    public QBFrameLayout(final Context context, boolean supportSkin) {
        super(context);


        ViewCompat.setDefaultLayotuDirection(this);
        mQBViewResourceManager = new QBViewResourceManager(this, supportSkin);
    }


    /**
     * Sets the default color for view chromes.
     * @param color
     *            A color value in the form 0xAARRGGBB.
     * @see Color
     */
    public void setChromeColor(final int color) {
        // Equal values are skipped to avoid a needless invalidate; this uses viewBorderPaint,
        // which exists only after set3DVisionEnabled ran in a debuggable app.
        if (chromeColor != color) {
            viewBorderPaint.setColor(color);
            chromeColor = color;
            invalidate();
        }
    }

    /**
     * Returns the current default color for view chromes.
     * @return A color value in the form 0xAARRGGBB.
     * @see Color
     */
    public int getChromeColor() {
        return chromeColor;
    }

    /**
     * Sets the color for view chrome shadows.
     * @param color
     *            A color value in the form 0xAARRGGBB.
     * @see Color
     */
    public void setChromeShadowColor(final int color) {
        if (chromeShadowColor != color) {
            // Shadow of radius 1 offset one pixel left and down, drawn under borders and id text.
            viewBorderPaint.setShadowLayer(1.0f, -1.0f, 1.0f, color);
            chromeShadowColor = color;
            invalidate();
        }
    }

    /**
     * Returns the color for view chrome shadows.
     * @return A color value in the form 0xAARRGGBB.
     * @see Color
     */
    public int getChromeShadowColor() {
        return chromeShadowColor;
    }

    /**
     * Enables or disables the layer interaction mode. When this mode is enabled, user input from
     * the touch screen is not dispatched to the view hierarchy. Touch events instead let the user
     * change the rotation, zoom and layer spacing of the hierarchy's layers.
     * @param enabled
     *            True to enable the layer interaction, false otherwise.
     */
    public void setLayerInteractionEnabled(final boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            // Turning interaction on clears willNotDraw so draw runs for this layout even without
            // a background.
            setWillNotDraw(!enabled);
            invalidate();
        }
    }

    /**
     * Indicates whether the user can interact with the layers.
     * @return True if layer interaction is enabled, false otherwise.
     */
    public boolean isLayerInteractionEnabled() {
        return enabled;
    }

    /**
     * Indicates whether the layers' actual content is drawn.
     * @param drawViews
     *            True to draw the layers' content, false otherwise.
     */
    public void setDrawViews(final boolean drawViews) {
        if (this.drawViews != drawViews) {
            this.drawViews = drawViews;
            invalidate();
        }
    }

    /**
     * Indicates whether the layers' content is drawn.
     * @return True if the content is drawn, false otherwise.
     */
    public boolean isDrawingViews() {
        return drawViews;
    }

    /**
     * Indicates whether the views should draw the name of their associated ID.
     * @param drawIds
     *            True to show the views' IDs, false otherwise.
     */
    public void setDrawIds(final boolean drawIds) {
        if (this.drawIds != drawIds) {
            this.drawIds = drawIds;
            invalidate();
        }
    }

    /**
     * Indicates whether the views draw the name of their associated ID.
     * @return True if the names are drawn, false otherwise.
     */
    public boolean isDrawingIds() {
        return drawIds;
    }


    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // && binds before ||, so when both 3D and interaction are on every touch is intercepted
        // from the children; otherwise the framework decides.
        return m3DVisionEnabled && enabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (mConsumeTouchEvent) { // 将事件消耗掉
            return true;
        }
        // Normal path: without 3D mode the event goes to the framework, plus the pre-Jelly Bean
        // press check below.
        if (!m3DVisionEnabled) {
            boolean result = super.onTouchEvent(event);
            // Before Jelly Bean, ACTION_DOWN schedules checkPress after the tap timeout, and every
            // later action runs it at once.
            if (UIDeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    postDelayed(mCheckPressRunnable, ViewConfiguration.getTapTimeout());
                } else {
                    checkPress();
                }
            }
            return result;
        }

        // 3D mode is on but interaction is off, so touches behave normally.
        if (!enabled) {
            return super.onTouchEvent(event);
        }

        boolean handled = false;

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // ACTION_DOWN always refers to pointer index 0; ACTION_POINTER_DOWN gives the new
                // finger's index.
                final int index = action == MotionEvent.ACTION_DOWN ?
                                0 : event.getActionIndex();

                // The first free slot takes the new finger; when both slots are taken the finger
                // is not tracked.
                if (pointerOne == INVALID_POINTER_ID) {
                    pointerOne = event.getPointerId(index);
                    lastOneX = event.getX(index);
                    lastOneY = event.getY(index);
                } else if (pointerTwo == INVALID_POINTER_ID) {
                    pointerTwo = event.getPointerId(index);
                    lastTwoX = event.getX(index);
                    lastTwoY = event.getY(index);
                }

                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // ACTION_UP and ACTION_CANCEL use index 0, and ACTION_POINTER_UP uses the lifted
                // finger's index.
                final int upIndex = action != MotionEvent.ACTION_POINTER_UP ?
                                0 : event.getActionIndex();

                final int id = event.getPointerId(upIndex);
                // If the first finger lifts, the second is promoted with its last position, so the
                // remaining finger goes on as a one-finger rotation; the gesture direction is
                // reset.
                if (pointerOne == id) {
                    pointerOne = pointerTwo;
                    lastOneX = lastTwoX;
                    lastOneY = lastTwoY;
                    pointerTwo = INVALID_POINTER_ID;
                    multiTouchTracking = TRACKING_UNKNOWN;
                } else if (pointerTwo == id) {
                    pointerTwo = INVALID_POINTER_ID;
                    multiTouchTracking = TRACKING_UNKNOWN;
                }

                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger: a drag across the full width adds 90 degrees. With width 1080 and
                // deltaX 108, rotX is 9 and rotationY goes from 15 to 24. Dragging up (negative
                // deltaY) raises rotationX.
                if (pointerTwo == INVALID_POINTER_ID) {
                    final int pointerCount = event.getPointerCount();
                    for (int i = 0; i < pointerCount; i++) {
                        if (pointerOne == event.getPointerId(i)) {
                            final float x = event.getX(i);
                            final float y = event.getY(i);

                            final float deltaX = x - lastOneX;
                            final float deltaY = y - lastOneY;
                            float rotX = (deltaX / getWidth()) * 90.0f;
                            float rotY = ((-deltaY) / getHeight()) * 90.0f;

                            rotationY = Math.min(Math.max(rotationY + rotX, ROTATION_MIN), ROTATION_MAX);
                            rotationX = Math.min(Math.max(rotationX + rotY, ROTATION_MIN), ROTATION_MAX);

                            lastOneX = x;
                            lastOneY = y;

                            invalidate();
                        }
                    }
                } else {
                    // Two fingers: both tracked pointers are looked up by id, since their indexes
                    // can change between events.
                    final int movePointerIndex1 = event.findPointerIndex(pointerOne);
                    final int movePointerIndex2 = event.findPointerIndex(pointerTwo);

                    final float x1 = event.getX(movePointerIndex1);
                    final float y1 = event.getY(movePointerIndex1);
                    final float x2 = event.getX(movePointerIndex2);
                    final float y2 = event.getY(movePointerIndex2);

                    final float deltaX1 = x1 - lastOneX;
                    final float deltaY1 = y1 - lastOneY;
                    final float deltaX2 = x2 - lastTwoX;
                    final float deltaY2 = y2 - lastTwoY;

                    // The direction is chosen only after the summed movement of both fingers
                    // passes twice the touch slop; with a slop of 24 px that means more than 48 px
                    // on one axis.
                    if (multiTouchTracking == TRACKING_UNKNOWN) {
                        final float absoluteDeltaX = Math.abs(deltaX1) + Math.abs(deltaX2);
                        final float absoluteDeltaY = Math.abs(deltaY1) + Math.abs(deltaY2);

                        if (absoluteDeltaX > slop * 2.0f || absoluteDeltaY > slop * 2.0f) {
                            multiTouchTracking =
                                    absoluteDeltaX > absoluteDeltaY ? TRACKING_HORIZONTALLY : TRACKING_VERTICALLY;
                        }
                    }

                    // The lower finger's delta minus the upper finger's delta, as a fraction of
                    // height: with height 1920, lower +96 and upper -96 give 0.05 + 0.05, so zoom
                    // goes 0.6 to 0.7.
                    if (multiTouchTracking == TRACKING_VERTICALLY) {
                        if (y1 >= y2) {
                            zoom += deltaY1 / getHeight() - deltaY2 / getHeight();
                        } else {
                            zoom += deltaY2 / getHeight() - deltaY1 / getHeight();
                        }

                        zoom = Math.min(Math.max(zoom, ZOOM_MIN), ZOOM_MAX);
                        invalidate();
                    } else if (multiTouchTracking == TRACKING_HORIZONTALLY) {
                        // The same scheme on the x axis, scaled so a full-width spread adds 100
                        // spacing units; the rightmost finger's delta counts positive.
                        if (x1 >= x2) {
                            spacing += (deltaX1 / getWidth()) * 100 - (deltaX2 / getWidth()) * 100;
                        } else {
                            spacing += (deltaX2 / getWidth()) * 100 - (deltaX1 / getWidth()) * 100;
                        }

                        spacing = Math.min(Math.max(spacing, SPACING_MIN), SPACING_MAX);
                        invalidate();
                    }

                    // Positions are kept fixed until a direction is chosen, so movement below the
                    // slop builds up toward the threshold instead of being lost.
                    if (multiTouchTracking != TRACKING_UNKNOWN) {
                        lastOneX = x1;
                        lastOneY = y1;
                        lastTwoX = x2;
                        lastTwoY = y2;
                    }
                }

                handled = true;
                break;
            default:
                // All other actions are consumed too, so nothing falls through to the framework
                // while interaction is on.
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    public void draw(final Canvas canvas) {
        // 3D drawing needs both flags; otherwise normal drawing.
        if (!enabled || !m3DVisionEnabled) {
            super.draw(canvas);
            return;
        }

        // This layout's window position is the origin that each view's window position is measured
        // from below.
        getLocationInWindow(location);

        final float originX = location[0];
        final float originY = location[1];

        final int saveCount = canvas.save();
        final float cx = getWidth() / 2.0f;
        final float cy = getHeight() / 2.0f;

        // camera.save and restore around the rotation leave the shared Camera unrotated for the
        // next frame; only the matrix keeps the result.
        camera.save();
        camera.rotate(rotationX, rotationY, 0.0f);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the centre to the origin before the rotation and back after it rotates the
        // hierarchy about its centre, not its top-left corner.
        matrix.preTranslate(-cx, -cy);
        matrix.postTranslate(cx, cy);

        canvas.concat(matrix);
        canvas.scale(zoom, zoom, cx, cy);

        // Every draw drains the queue, so entries left at the start mean an earlier draw ended
        // early.
        if (!layeredViewQueue.isEmpty())
            throw new AssertionError("View queue is not empty.");

        // Direct children start at layer 0.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final LayeredView layeredView = layeredViewPool.obtain();
            layeredView.set(getChildAt(i), 0);
            layeredViewQueue.add(layeredView);
        }

        // Breadth-first: each entry's view and layer are read, then the entry goes back to the
        // pool at once, so one pass uses few LayeredView objects.
        while (!layeredViewQueue.isEmpty()) {
            LayeredView layeredView = layeredViewQueue.removeFirst();
            View view = layeredView.view;

            final int layer = layeredView.layer;
            layeredView.clear();
            layeredViewPool.restore(layeredView);

            // Visible children are hidden so that view.draw paints only this view's own content;
            // their subtrees are drawn later as their own layers.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                visibilities.clear();

                for (int i = 0, count = group.getChildCount(); i < count; i++) {
                    View child = group.getChildAt(i);
                    if (child.getVisibility() == VISIBLE) {
                        visibilities.set(i);
                        child.setVisibility(INVISIBLE);
                    }
                }
            }

            final int viewSaveCount = canvas.save();

            // Each layer is offset by depth × spacing × density × rotation/60. Layer 2, spacing
            // 25, density 3 and rotationY 15 give tx = 37.5; rotationX -10 gives ty = -25, which
            // translate(tx, -ty) turns into 25 px down.
            final float translateShowX = rotationY / 60.0f;
            final float translateShowY = rotationX / 60.0f;
            final float tx = layer * spacing * density * translateShowX;
            final float ty = layer * spacing * density * translateShowY;

            canvas.translate(tx, -ty);

            // The view's window offset from this layout places nested views where they actually
            // sit on screen.
            view.getLocationInWindow(location);

            canvas.translate(location[0] - originX, location[1] - originY);
            viewBoundsRect.set(0, 0, view.getWidth(), view.getHeight());

            // The paint is in STROKE style, so this draws only the view's outline.
            canvas.drawRect(viewBoundsRect, viewBorderPaint);

            if (drawViews) {
                view.draw(canvas);
            }

            if (drawIds) {
                int id = view.getId();
                if (id != NO_ID) {
                    // The id name is drawn inside the top-left corner of the view, with textSize
                    // as the baseline.
                    canvas.drawText(nameForId(id), textOffset, textSize, viewBorderPaint);
                }
            }

            canvas.restoreToCount(viewSaveCount);

            // Children hidden earlier are shown again and queued one layer deeper; children that
            // were not visible, and their subtrees, are left out of the layered draw.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0, count = group.getChildCount(); i < count; i++) {
                    if (visibilities.get(i)) {
                        View child = group.getChildAt(i);
                        child.setVisibility(VISIBLE);

                        LayeredView childLayeredView = layeredViewPool.obtain();
                        childLayeredView.set(child, layer + 1);
                        layeredViewQueue.add(childLayeredView);
                    }
                }
            }
        }

        // Undoes the rotation, scale and all per-view translations in one step.
        canvas.restoreToCount(saveCount);
    }

    /**
     * Returns the resource entry name for an id, falling back to the id in hexadecimal padded to
     * eight characters; either result is cached.
     */
    private String nameForId(int id) {
        String name = idNames.get(id);
        if (name == null) {
            try {
                name = res.getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                name = String.format("0x%8x", id);
            }
            idNames.put(id, name);
        }
        return name;
    }

    /**
     * Enables or disables 3D view layers. When 3D the layers can be moved, rotated, etc. The 3D
     * resources are only set up in debuggable builds, and enabling also turns on layer interaction.
     * @param enabled
     *            True to enable 3D content, false otherwise.
     */
    public void set3DVisionEnabled(final boolean enabled) {
        // The flag is kept even in non-debuggable apps, but then nothing is allocated and
        // interaction stays off, so draw still takes the normal path. Disabling frees nothing and
        // leaves interaction as it was.
        m3DVisionEnabled = enabled;

        boolean isDebuggable =
            (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        if (enabled && isDebuggable) {
            viewBoundsRect = new Rect();

            viewBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            chromeColor = 0;
            chromeShadowColor = 0;
            camera =  new Camera();
            matrix = new Matrix();

            location = new int[2];
            visibilities = new BitSet(CHILD_COUNT_ESTIMATION);
            idNames = new SparseArray<String>();
            layeredViewQueue = new ArrayDeque<LayeredView>();

            layeredViewPool = new Pool<LayeredView>(CHILD_COUNT_ESTIMATION) {
                @Override
                protected LayeredView newObject() {
                    return new LayeredView();
                }
            };

            final Context context = getContext();
            res = context.getResources();

            density = context.getResources().getDisplayMetrics().density;
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            // Touch slop in pixels; the two-finger gesture uses twice this before it picks a
            // direction.
            slop = configuration.getScaledTouchSlop();

            textSize = TEXT_SIZE_DP * density;
            textOffset = TEXT_OFFSET_DP * density;

            // chromeColor is reset to 0 with each new paint, so the call passes the change check and
            // actually sets the paint colour; the same applies to the shadow colour below.
            setChromeColor(CHROME_COLOR);

            // Stroke style keeps borders hollow, and the same paint draws the id text at textSize.
            viewBorderPaint.setStyle(Paint.Style.STROKE);
            viewBorderPaint.setTextSize(textSize);
            setChromeShadowColor(CHROME_SHADOW_COLOR);

            // The condensed typeface is set only from Jelly Bean on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewBorderPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            }

            // This also clears willNotDraw so the 3D draw path runs.
            setLayerInteractionEnabled(true);
        }
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, final Rect dirty) {
        // In 3D mode a child's change can move any projected layer, so the whole layout is
        // redrawn, not just the dirty rectangle.
        if (m3DVisionEnabled) {
            invalidate();
        }
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public void setBackgroundNormalIds(String backgroundNormalId, String backgroundNormalColorId) {
        // Press and disable resources are UNDEFINED, and the disable alpha is 255.
        setBackgroundNormalPressDisableIds(backgroundNormalId,
                backgroundNormalColorId, QBViewResourceManager.UNDEFINED,
                QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED,
                255);
    }

    @Override
    public void setBackgroundNormalPressIds(String backgroundNormalId,
            String backgroundNormalColorId, String backgroundPressId,
            String backgroundPressColorId) {
        setBackgroundNormalPressDisableIds(backgroundNormalId,
                backgroundNormalColorId, backgroundPressId,
                backgroundPressColorId, QBViewResourceManager.UNDEFINED,
                255);
    }

    @Override
    public void setBackgroundNormalPressDisableIds(String backgroundNormalId,
            String backgroundNormalColorId, String backgroundPressId,
            String backgroundPressColorId, String backgroundDisableId,
            int backgroundDisableAlpha) {

        // All background setters end here and pass straight to the resource manager.
        mQBViewResourceManager.setBackgroundNormalPressDisableIds(backgroundNormalId,
                backgroundNormalColorId, backgroundPressId,
                backgroundPressColorId, backgroundDisableId,
                backgroundDisableAlpha);
    }

    /**
     * 换肤<br>
     * 按以下顺序进行：<br>
     * 1. 更换背景<br>
     * 2. 递归调用子控件的switchSkin<br>
     * 3. 宿主注入的装饰控件更换皮肤<br>
     * 4. 刷新夜间模式遮罩<br>
     */
    @Override
    public void switchSkin() {
        if (mQBViewResourceManager.hasStandardBackground()) {
            mQBViewResourceManager.buildBackgroundStateListDrawable();
        }
        final int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final View view = getChildAt(i);
                // Only children that implement QBViewInterface are reskinned; each passes the call
                // on through its own switchSkin, and plain views and their subtrees are skipped.
                if (view instanceof QBViewInterface) {
                    ((QBViewInterface) view).switchSkin();
                }
            }
        }

        mQBViewResourceManager.decorationsSwitchSkin();
        // Runs after the decorations so the mask follows the current QBUIAppEngine.sIsDayMode.
        reFreshNightModeMask();
    };

    @Override
    public QBViewResourceManager getQBViewResourceManager() {
        return mQBViewResourceManager;
    }

    public void consumeTouchEvent() { //将事件消耗掉
        // One-way: every later touch reaching onTouchEvent is swallowed.
        mConsumeTouchEvent = true;
    }

    public void setOnDrawListener(QBOnDrawListener onDrawListener) {
        mQBViewResourceManager.mDrawListener = onDrawListener;
        setWillNotDraw(false); //使ondraw生效
    }

    /**
     * reFreshNightModeMask calls this in night mode.
     */
    private void enableMask(int color) {
        mQBViewResourceManager.setMaskColor(color);
    }

    /**
     * reFreshNightModeMask calls this in day mode.
     */
    private void disableMask() {
        mQBViewResourceManager.setMaskColor(Integer.MAX_VALUE);
    }

    @Override
    public void setUseMaskForNightMode(boolean maskForNightMode) {
        // Applied at once, so the mask matches the current day or night mode.
        mQBViewResourceManager.mUseMaskForNightMode = maskForNightMode;
        reFreshNightModeMask();
    }

    private void reFreshNightModeMask() {
        // When the flag is off, the mask is left as it is; turning the flag off does not remove a
        // mask already set.
        if (mQBViewResourceManager.mUseMaskForNightMode) {
            if (QBUIAppEngine.sIsDayMode) {
                disableMask();
            } else {
                enableMask(Integer.MIN_VALUE);
            }
        }
    }

    // Implementation of methods for letting IndeeptreeView draw in dispatchDraw of this view by registering
    // IndeeptreeView as callback.


    /** IndeeptreeView instances which should draw themselves in dispatchDraw. */
    private List<IndeeptreeView> mdeepTreeViews;
    /** Temporary rectangle holding a registered view's bounds while drawing. */
    private Rect mTmpRect;

    /**
     * Register an IndeeptreeView as callback to make it draw itself in dispatchDraw of this view.
     * @param drawableInDeepTreeView A IndeeptreeView instance which should be registered as callback.
     */
    public void addInDeepTreeView(IndeeptreeView drawableInDeepTreeView) {

        // The list and the temporary rect are created together on first registration; dispatchDraw
        // skips this step while the list is still null.
        if (mdeepTreeViews == null) {
            mdeepTreeViews = new ArrayList<IndeeptreeView>();
            mTmpRect = new Rect();
        }

        // Check whether to avoid registering same callback more than once.
        if (!mdeepTreeViews.contains(drawableInDeepTreeView)) {
            mdeepTreeViews.add(drawableInDeepTreeView);
        }
    }

    /**
     * Remove the given IndeeptreeView instance as callback.
     * @param drawableInDeepTreeView A IndeeptreeView instance to remove as callback.
     */
    public void removeInDeepTreeView(IndeeptreeView drawableInDeepTreeView) {

        // A view that was never registered is ignored.
        if (mdeepTreeViews != null && !mdeepTreeViews.isEmpty()) {
            mdeepTreeViews.remove(drawableInDeepTreeView);
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Order: manager pre-draw, children, registered deep-tree views, decorations, then manager
        // post-draw, so decorations and post-draw content sit above everything else.
        mQBViewResourceManager.onPreDraw(canvas);
        super.dispatchDraw(canvas); // 让child绘制

        // 让已注册的IndeeptreeView绘制自己
        if (mdeepTreeViews != null) {
            // Indexed loop over registered views; invisible ones are skipped.
            for (int i = 0; i < mdeepTreeViews.size(); ++i) {
                IndeeptreeView view = mdeepTreeViews.get(i);
                if (view.isVisible()) {
                    view.getDrawingRect(mTmpRect);
                    // Each registered object must be a View that descends from this layout:
                    // offsetDescendantRectToMyCoords converts its drawing rect into this layout's
                    // coordinates and throws for a non-descendant.
                    offsetDescendantRectToMyCoords((View) view, mTmpRect);
                    canvas.save();
                    // The view draws at its own position, clipped to its size.
                    canvas.translate(mTmpRect.left, mTmpRect.top);
                    canvas.clipRect(0, 0, mTmpRect.width(), mTmpRect.height());
                    // Drawing is allowed only for this call and is switched off again right after.
                    view.setCanDraw(true);
                    view.draw(canvas);
                    view.setCanDraw(false);
                    canvas.restore();
                }
            }
        }
        mQBViewResourceManager.drawDecorations(canvas);
        mQBViewResourceManager.onPostDraw(canvas);
    }

    public void setDividerIds(String dividerNormalId, String dividerNormalColorId) {
        // Passed straight to the resource manager.
        mQBViewResourceManager.setDividerIds(dividerNormalId, dividerNormalColorId);
    }

    /**
     * 设置透明度，目前只有Background设置背景生效。
     * @param alpha
     */
    public void setBackgroundAlpha(int alpha) {
        // Applied only when the manager has a standard background; otherwise the call does
        // nothing.
        if (mQBViewResourceManager.hasStandardBackground()) {
            mQBViewResourceManager.setBackgroundAlpha(alpha);
        }
    }

    @Override
    public void startShowAnimation() {
        // Default: 150 ms with the manager's default show colour.
        startShowAnimation(150L, QBViewResourceManager.DEFAULT_SHOW_COLOR);
    }

    @Override
    public void startShowAnimation(long animTime, int maskcolor) {
        mQBViewResourceManager.startShowAnimation(animTime, maskcolor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The manager is updated before the framework state change; setPressed and setSelected
        // below both report to the same manager method.
        mQBViewResourceManager.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        mQBViewResourceManager.setPressedAndSelected(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        mQBViewResourceManager.setPressedAndSelected(selected);
        super.setSelected(selected);
    }

    @Override
    public void setVisibility(int visibility) {
        // The manager hears of the new visibility before the framework applies it.
        mQBViewResourceManager.onVisibilityChanged(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void setAnimation(Animation animation) {
        // If the manager takes the animation, it never reaches the View.
        if (!mQBViewResourceManager.setAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    /**
     * Posted only by the pre-Jelly Bean path in onTouchEvent, after the tap timeout.
     */
    private Runnable mCheckPressRunnable = new Runnable() {
        @Override
        public void run() {
            checkPress();
        }
    };

    /**
     * Applies the current pressed state again through setPressed, which sends it on to the
     * manager's setPressedAndSelected; this happens only when mDulplicatePressToChild is set.
     */
    void checkPress() {
        if (mQBViewResourceManager.mDulplicatePressToChild) { // 检查按下子控件
            if (isPressed()) {
                setPressed(true);
            } else {
                setPressed(false);
            }
        }
    }

    @Override
    public void requestLayout() {
        // The manager is assigned only after the super constructor returns, so a requestLayout
        // during construction sees null. When the flag is set, exactly one request is dropped and
        // the flag is cleared.
        if (mQBViewResourceManager != null && mQBViewResourceManager.mEateRequestLayout) { // 将请求消耗掉
            mQBViewResourceManager.mEateRequestLayout = false;
        } else {
            super.requestLayout();
        }
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    public void saveDrawingCacheStatus() {
        // Saves this layout's flag and each child's; the array is replaced only when the child
        // count has changed.
        mIsDrawingCacheEnable = isDrawingCacheEnabled();
        int nCount = getChildCount();
        if (nCount > 0) {
            if (mChildrenDrawingCacheStatus == null || mChildrenDrawingCacheStatus.length != nCount) {
                mChildrenDrawingCacheStatus = new boolean[nCount];
            }

            for (int i = 0; i < nCount; i++) {
                View child = getChildAt(i);
                mChildrenDrawingCacheStatus[i] = child.isDrawingCacheEnabled();
            }
        } else {
            // With no children nothing is saved, so a later restore touches only this layout.
            mChildrenDrawingCacheStatus = null;
        }
    }

    @Override
    public void restoreDrawingCacheStatus() {
        // This layout's flag is always restored; child flags are restored by index only when the
        // child count still matches the snapshot.
        setDrawingCacheEnabled(mIsDrawingCacheEnable);

        int nCount = getChildCount();
        if (mChildrenDrawingCacheStatus != null && mChildrenDrawingCacheStatus.length == nCount) {
            for (int i = 0; i < nCount; i++) {
                View child = getChildAt(i);
                child.setDrawingCacheEnabled(mChildrenDrawingCacheStatus[i]);
            }
        }
    }

}
