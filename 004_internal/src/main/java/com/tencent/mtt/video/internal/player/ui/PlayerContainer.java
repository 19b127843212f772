/*
 * Hosts the video SurfaceView inside a FrameLayout and sizes it to the video. setVideoSize and
 * container size changes run applyScaleMode, which sets the surface's layout params and the
 * layoutWidth/layoutHeight pair that the inner view's onMeasure prefers in fullscreen.
 * applyDecodeType chooses the surface type and pixel format and attaches the surface beneath the
 * other children, and addView restacks children by id around it. Showing, hiding, removing or
 * releasing the surface also sets or clears a window token string, which the inner view's
 * visibility handler checks before calling the player. destroy undoes the receiver, the queued
 * messages, the surface and the children.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.utils.ScreenUtils;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;

/*
 * 播放器的视图容器，承载视频 SurfaceView，并负责缩放与布局
 */

public class PlayerContainer extends FrameLayout {

    /**
     * Looked up lazily and cached by updateSurfaceWindow: the two-boolean updateWindow first, and
     * the one-boolean form as the fallback.
     */
    public Method updateWindowMethod;
    public Method updateWindowLegacyMethod;

    public VideoSurfaceView surfaceView;
    public int videoWidth = 0;
    public int videoHeight = 0;

    /**
     * Holds -1 until applyDecodeType stores the SurfaceHolder type it chose.
     */
    public int decodeType = -1;

    /**
     * Last mode given to applyScaleMode or setScaleMode, from 1 to 4. Mode 2 fits the whole video
     * inside the container.
     */
    int scaleMode = 2;
    /**
     * Surface size from the last applyScaleMode. A 1 by 1 size means none, because onMeasure only
     * uses the pair when their product exceeds 1.
     */
    int layoutWidth = 1;
    int layoutHeight = 1;

    public H5VideoPlayer player;

    /**
     * String form of the decor's window token, or null. The inner view's onWindowVisibilityChanged
     * forwards visibility and calls the player differently depending on whether it is set.
     */
    public String windowToken;

    /**
     * Records whether showBlackBackground painted the surface black, so that it and
     * clearBackground each act only once per switch.
     */
    public boolean blackBackground = false;
    public boolean surfaceFlag = false;
    /**
     * Params from the last applyScaleMode. getSurfaceLayoutParams returns them only while the
     * player is fullscreen.
     */
    private FrameLayout.LayoutParams savedLayoutParams;

    /**
     * The activity's resources, cached once the player has an activity.
     */
    private Resources cachedResources = null;

    /**
     * Set only in the constructor, and only for one host package. While it is set,
     * onConfigurationChanged does not dispatch orientation itself.
     */
    private BroadcastReceiver configReceiver = null;

    /**
     * Carries the delayed parent relayout and the posted RelayoutTask. destroy clears both.
     */
    private Handler handler = new ContainerHandler(this);
    /**
     * Set only by setOnTouchListener, and only when the listener also implements
     * PlayerViewCallback.
     */
    private PlayerViewCallback touchListener;
    boolean layoutPending = false;

    /**
     * While true, the attach and detach callbacks of both the container and its surface skip the
     * framework's handling.
     */
    private boolean ignoreWindowEvents = false;
    private LayoutListener layoutListener;
    private Context context;

    public interface LayoutListener{
      public void onBoundsChanged(int left, int top, int right, int bottom);
    }
    @Override
    public View focusSearch(View focused,int direction) {
      return super.focusSearch(focused,direction);
    }

    /**
     * Assigned by the VideoSurfaceView constructor, which runs after this null initializer, so it
     * holds the SurfaceCallback once construction finishes. applyDecodeType registers it with the
     * holder.
     */
    SurfaceHolder.Callback surfaceCallback = null;

  public PlayerContainer(Context context,  H5VideoPlayer player) {
        super(context);
        this.context = context;

        // Creating the surface also creates surfaceCallback. Id 52 is the id that addView and
        // findViewById use for the surface.
        this.surfaceView = new VideoSurfaceView(context);
        this.surfaceView.setId(52);
        this.surfaceView.setBackgroundColor(0x00FFFFFF);

        this.player = player;

        this.scaleMode = 2;
        this.setBackgroundColor(Color.BLACK);

        //注册屏幕方向旋转监听事件
        final IntentFilter filter= new IntentFilter();
        // The receiver path is used only when the host package matches one name. It registers on
        // the application context, so unregisterConfigReceiver must run to drop it.
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        //如果是QQ空间,则使用getApplicationContext().registerReceiver()
        if (TextUtils.equals("com.qzone", this.context.getPackageName())) {
            configReceiver = new ConfigReceiver(this);
            this.context.getApplicationContext().registerReceiver(configReceiver, filter);
        }

    }

    protected FrameLayout.LayoutParams getSurfaceLayoutParams() {
        // Outside fullscreen, or before any scaling, the surface gets fresh centred params that
        // fill the container.
        if(player.isFullscreen() && savedLayoutParams != null)
            return savedLayoutParams;
        else
            return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    final void requestParentLayout() {
        if(getParent() != null)
            getParent().requestLayout();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When the receiver is registered, orientation is not dispatched from this callback; only
        // the fullscreen notification below still runs.
        if(configReceiver == null)
            dispatchOrientation(newConfig);

        if(player.isFullscreen() && touchListener != null) {
            touchListener.onScreenConfigurationChanged();
        }
    }

    protected void dispatchOrientation(Configuration config) {
        player.onResumeCore(config.orientation);
    }

    Configuration getDisplayConfiguration() {
        // Until the player has an activity, each call falls back to this view's context resources
        // without caching anything.
        if(cachedResources == null) {
            Activity act = player.getActivity();
            if(act != null)
                cachedResources = act.getResources();
        }

        if(cachedResources != null)
            return cachedResources.getConfiguration();
        else {
            return this.context.getResources().getConfiguration();
        }
    }

    private void applyLayoutParams(LayoutParams lp) {
        if(lp == null)
            lp = getSurfaceLayoutParams();

        // Horizontal margins are forced to zero. In fullscreen, lp may be the saved params object,
        // which is then changed in place.
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        surfaceView.setLayoutParams(lp);
        surfaceView.requestLayout();
    }

    public void applyScaleMode(int mode) {
        // Screen modes 101 and 103 skip scaling and reset the surface to getSurfaceLayoutParams.
        switch(player.getScreenMode()) {
            case 101:
            case 103:
                applyLayoutParams(null);
                return;
            default:
                break;
        }

        // Without a known video size, or before the surface has params, nothing changes, not even
        // scaleMode.
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            int w = getWidth();
            int h = getHeight();

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)surfaceView.getLayoutParams();
            if (lp != null) {
                switch(mode) {
                    // 原始尺寸
                    case 1: {
                        lp.width = this.videoWidth;
                        lp.height = this.videoHeight;
                    } break;

                    // 等比缩放，完整显示在容器内
                    case 2: {
                        // Fits inside. A 1080x1920 container and a 1280x720 video give scale
                        // min(0.84375, 2.667) = 0.84375, so 1080x607 after truncation. A container
                        // not yet laid out (0x0) gives 0x0.
                        float scale = Math.min(
                                (float) w / (float) this.videoWidth,
                                (float) h / (float) this.videoHeight);
                        lp.width = (int) (this.videoWidth  * scale);
                        lp.height = (int)(this.videoHeight * scale);
                    } break;

                    // 拉伸铺满容器
                    case 3: {
                        lp.width = w;
                        lp.height = h;
                    } break;

                    // 等比缩放，铺满容器
                    case 4: {
                        // Covers. The same numbers give scale 2.667 and 3413x1920, which is wider
                        // than the container, so part of the video lies outside it.
                        float scale = Math.max(
                                (float) w / (float) this.videoWidth,
                                (float) h / (float) this.videoHeight);

                        lp.width = (int)(this.videoWidth  * scale);
                        lp.height = (int)(this.videoHeight * scale);
                    } break;

                    // Unknown modes leave width and height as they are, but the mode is still
                    // recorded below.
                    default:
                        break;
                }

                // Recorded for onMeasure, which uses this size in fullscreen instead of its own
                // fitting.
                this.layoutWidth = lp.width;
                this.layoutHeight = lp.height;
                this.scaleMode = mode;

                   surfaceView.setLayoutParams(lp);

                // Saved so getSurfaceLayoutParams can return these scaled params when the surface
                // is re-added in fullscreen.
                savedLayoutParams = lp;
            }
        }
    }

    public void setVideoSize(int width, int height){
        // Repeated sizes are ignored, so the buffer size and layout are recomputed only on a real
        // change.
        if(this.videoWidth != width || this.videoHeight != height) {
            this.videoWidth = width;
            this.videoHeight = height;

            // Fixes the surface buffer at the video's pixel size. The view's on-screen size comes
            // from the scale step.
            surfaceView.getHolder().setFixedSize(this.videoWidth, this.videoHeight);

            applyScaleMode(this.scaleMode);
        }
    }

    public void setDecodeType(IMediaPlayer.DecodeType decodeType) {

        // Only an unattached surface is configured here, and without forcing. applyDecodeType with
        // forceInitial true handles an attached one.
        if(surfaceView.getParent() == null) {
            applyDecodeType(decodeType, false);
        }
    }

    public void applyDecodeType(IMediaPlayer.DecodeType decodeType, boolean forceInitial) {
        // reInitial decides whether the black background is shown at the end. surfaceInitial
        // records whether the surface was just made visible.
        boolean reInitial = true;
        // These defaults are kept for any decode type other than SOFTWARE and QVOD: a push-buffer
        // surface and format -1.
        int dType = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
        int format = -1;

        // A null decode type leaves the surface untouched.
        if(decodeType != null) {
            if(decodeType == IMediaPlayer.DecodeType.SOFTWARE) {
                // 软解
                format = PixelFormat.RGBX_8888;
                dType = SurfaceHolder.SURFACE_TYPE_NORMAL;
            }
            else if(decodeType == IMediaPlayer.DecodeType.QVOD) {
                format = PixelFormat.RGBA_8888;
                dType = SurfaceHolder.SURFACE_TYPE_NORMAL;
            }

            this.decodeType = dType;
            getSurfaceHolder().setType(this.decodeType);
            getSurfaceHolder().addCallback(surfaceCallback);


            boolean surfaceInitial = false;
            if(forceInitial)  {
                // Whether the surface was on screen before the forced re-creation.
                surfaceInitial = surfaceView.isShown();

                // The token is cleared first, so the inner view's visibility handler passes
                // changes to the framework and does not call the player.
                updateWindowToken(true);

                // The visibility flip around setFormat makes the SurfaceView drop its surface and
                // create it again with the new type and format. Exceptions from hiding are
                // ignored.
                try {
                    if (surfaceView.getVisibility() == VISIBLE)
                        surfaceView.setVisibility(INVISIBLE);
                }
                catch (Exception ignored) {}

                surfaceView.getHolder().setFormat(format);
                surfaceView.setVisibility(VISIBLE);
            }
            else {
                surfaceView.getHolder().setFormat(format);
                // Unforced, the surface is made visible only when it is hidden and the player is
                // active, and that counts as a fresh surface.
                if(surfaceView.getVisibility() != VISIBLE && player.isActive()) {
                    surfaceView.setVisibility(VISIBLE);
                    surfaceInitial = true;
                }
            }

            // On first attach, index 0 puts the surface beneath all other children. Screen mode
            // 103 clears the token, and other modes read it from the decor.
            if ( surfaceView.getParent() == null ) {
                updateWindowToken(player.getScreenMode() == 103);
                LayoutParams lp = this.getSurfaceLayoutParams();

                this.addView(surfaceView, 0, lp);

            }
            else {
                // Already attached: the background step below runs only if the surface was just
                // shown again.
                reInitial = surfaceInitial;
            }

            if(reInitial) {
                // Runs only without a decor group. showBlackBackground also does nothing while the
                // player is playing.
                if(player.getDecorGroup() == null)
                    showBlackBackground();
            }
        }
    }

    public boolean isAttachedOrPending() {
        // True while an attach is expected or once the container has a parent. onAttachedToWindow
        // clears the pending flag.
        return layoutPending || getParent() != null;
    }

    @Override
    protected void onAttachedToWindow() {
        // Cleared before the early return, so a skipped attach still ends the pending state.
        layoutPending = false;

        if(getParent() == null || this.ignoreWindowEvents) {
            return;
        }

        super.onAttachedToWindow();
    }

    public void setLayoutListener(LayoutListener layoutListener) {
       this.layoutListener = layoutListener;
    }

    public class VideoSurfaceView extends SurfaceView {

        /**
         * Surface width from the last surfaceChanged. A value above 0 means a surface has existed,
         * which enables the pre-ICS visibility mirroring in the container.
         */
        int surfaceWidth = 0;

        public VideoSurfaceView(Context context) {
            super(context);
            // Writes the outer field, so each new surface view replaces the container's callback.
            surfaceCallback = new SurfaceCallback(this, PlayerContainer.this);
        }

        @Override
        protected void onAttachedToWindow() {
            if(PlayerContainer.this.ignoreWindowEvents)
                return;

            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            if(PlayerContainer.this.ignoreWindowEvents)
                return;

            // On Gingerbread MR1 and older, exceptions from the framework's detach are swallowed.
            if(ScreenUtils.getSdkVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                try {
                    super.onDetachedFromWindow();
                } catch (Exception ignored){}
            }
            else {
                super.onDetachedFromWindow();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            // Every layout pushes the surface window through the reflective updateWindow call. The
            // listener hears only actual bound changes.
            PlayerContainer.this.updateSurfaceWindow();
            if(changed){
                if(layoutListener!= null) layoutListener.onBoundsChanged(left,  top,  right,  bottom);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Starts from the measure spec with the video size as the default, then shrinks one
            // side to the video's aspect. For a 1080x1920 exact spec and a 1280x720 video,
            // 1080/1920 is below 1280/720, so height becomes 720*1080/1280 = 607.
            int width = getDefaultSize(PlayerContainer.this.videoWidth, widthMeasureSpec);
            int height = getDefaultSize(PlayerContainer.this.videoHeight, heightMeasureSpec);
            if (PlayerContainer.this.videoWidth > 0 && PlayerContainer.this.videoHeight > 0) {
                if(width*1.0f/height >= PlayerContainer.this.videoWidth*1.0f/PlayerContainer.this.videoHeight) {
                    width = PlayerContainer.this.videoWidth * height / PlayerContainer.this.videoHeight;
                }
                else {
                    height = PlayerContainer.this.videoHeight * width / PlayerContainer.this.videoWidth;
                }
            }

            // Zero results are replaced by 1 and 3, so the view is never measured as empty.
            if(width == 0) width = 1;
            if(height == 0) height = 3;

            if(player.isFullscreen()) {
                // Fullscreen prefers the size applyScaleMode computed. The reset value 1x1
                // (product 1), or a zero-sized result, falls back to the fitted size.
                if (PlayerContainer.this.layoutWidth * PlayerContainer.this.layoutHeight > 1)
                    setMeasuredDimension(
                            PlayerContainer.this.layoutWidth,
                            PlayerContainer.this.layoutHeight);
                else
                    setMeasuredDimension(width, height);
            }
            else
                setMeasuredDimension(width, height);

            // Each measure pass asks the player to refresh its controls.
            if(PlayerContainer.this.player != null)
                PlayerContainer.this.player.refreshCtrl();
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            try{
                // With no token, every change goes to the framework. With a token, only becoming
                // visible does, so a hide never reaches SurfaceView's own handling. Exceptions are
                // swallowed.
                if(TextUtils.isEmpty(PlayerContainer.this.windowToken) ||
                        !TextUtils.isEmpty(PlayerContainer.this.windowToken)
                                && visibility == VISIBLE){
                    super.onWindowVisibilityChanged(visibility);
                }
            }
            catch(Exception e) { }

            // Outside surface mode and with a token set, becoming visible calls playIfActive, and
            // any other change calls onForeground.
            if(PlayerContainer.this.player.isSurfaceMode() == false) {
                if(!TextUtils.isEmpty(PlayerContainer.this.windowToken)) {
                    if(visibility == VISIBLE) {
                        player.playIfActive();
                    }
                    else {
                        player.onForeground();
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(this.ignoreWindowEvents)
            return;

        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Before ICS, and only once a surface has reported a width, the surface view's visibility
        // follows the window's. Failures are ignored.
        if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH && surfaceView.surfaceWidth > 0)
        {
            try {
                if(visibility == VISIBLE) {
                    surfaceView.invalidate();
                    surfaceView.setVisibility(VISIBLE);
                }
                else
                    surfaceView.setVisibility(INVISIBLE);
            }
            catch(Exception e) { }
        }

        super.onWindowVisibilityChanged(visibility);
    }

    public void setIgnoreWindowEvents(boolean value) {
        ignoreWindowEvents = value;
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        ViewParent parent = getParent();

        // Without a parent, params are always taken. Under an AbsoluteLayout, only AbsoluteLayout
        // params pass. When isPlayerInMyVideo is true, only WindowManager params pass. Rejected
        // params are dropped silently.
        if (parent == null)
            super.setLayoutParams(params);
        else if (!(parent instanceof AbsoluteLayout) || (params instanceof AbsoluteLayout.LayoutParams)) {
            if (player.isPlayerInMyVideo()) {
                if (params instanceof android.view.WindowManager.LayoutParams)
                super.setLayoutParams(params);
            } else {
                super.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than run inline, so rescaling happens after the current layout pass. Only
        // an active player is rescaled.
        if(player.isActive())
            handler.post(new RelayoutTask(this));
    }

    public void setScaleMode(int scaleMode) {
        // Only stores the mode. It takes effect on the next applyScaleMode run, such as after a
        // video size or container size change.
        this.scaleMode = scaleMode;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }


  @Override
  public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {

    super.addFocusables(views, direction, focusableMode);
  }
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // After adding, known ids are restacked. Each bringToFront moves a view to the top, so the
        // last call ends uppermost.
        super.addView(child, params);

        // Bottom to top after this branch: 51, then 54 if attached, 53, 57.
        if (child.getId() == 51) {
            child.bringToFront();
            View progress = findViewById(53);
            View buffer = findViewById(54);
            View tip = findViewById(57);

            if (buffer != null && buffer.getParent() != null)
                buffer.bringToFront();

            if (progress != null)
                progress.bringToFront();

            if (tip != null)
                tip.bringToFront();
        } else if (child.getId() == 52) {
            // Order: 52, 51, 54 if attached, 53, 57.
            View buffer = findViewById(54);
            View progress = findViewById(53);
            View textureView = findViewById(51);

            View surface = findViewById(52);
            View tip = findViewById(57);

            if(surface != null)
            surface.bringToFront();

            if (textureView != null)
                textureView.bringToFront();

            if (buffer != null && buffer.getParent() != null)
                buffer.bringToFront();

            if (progress != null)
                progress.bringToFront();

            if(tip != null)
                tip.bringToFront();
        } else if (child.getId() == 53) {

            // Only 57 stays above 53.
            View tip =  findViewById(57);
            child.bringToFront();

            if(tip != null)
            tip.bringToFront();
        } else if (child.getId() == 54) {
            // Same order as for 52 (52, 51, 54, 53, 57), so the loading view sits above both video
            // views.
            View progress = findViewById(53);
            View textureView = findViewById(51);
            View surface = findViewById(52);
            View tip = findViewById(57);

            if(surface != null)
                surface.bringToFront();

            if (textureView != null)
                textureView.bringToFront();

            child.bringToFront();

            if (progress != null)
                progress.bringToFront();

            if(tip != null)
                tip.bringToFront();
        } else if (child.getId() == 57) {
            child.bringToFront();
        }else if (child.getId() == 61) {
            // Order: 52, 61, 54, 51, 53, 57. So 61 lies just above the surface, and here 51 rises
            // above 54.
            View progress = findViewById(53);
            View textureView = findViewById(51);
            View surface = findViewById(52);
            View tip = findViewById(57);
            View buffer = findViewById(54);

            if(surface != null)
                surface.bringToFront();

            child.bringToFront();

            if (buffer != null)
                buffer.bringToFront();

            if (textureView != null)
                textureView.bringToFront();

            if (progress != null)
                progress.bringToFront();

            if(tip != null)
                tip.bringToFront();
        }

    }

    public void unregisterConfigReceiver() {
        // Does not clear the field. destroy nulls it after this call, so a later destroy skips
        // unregistering.
        if(configReceiver != null) {
            context.getApplicationContext().unregisterReceiver(configReceiver);
        }
    }

    public void updateWindowToken(boolean clear) {
        // clear drops the token. Otherwise the token is read from the player's decor group, and a
        // missing decor keeps the old value.
        if (clear)
            windowToken = null;
        else {
            ViewGroup decor = this.player.getDecorGroup();
            if(decor != null) {
                IBinder t = decor.getWindowToken();
                windowToken = (t!=null)? t.toString(): null;
            }
        }
    }

    public void hideVideoSurface() {
            // INVISIBLE keeps the view's space in layout, unlike the GONE used by removeSurface.
            updateWindowToken(true);
            if (surfaceView.getVisibility() == VISIBLE)
                surfaceView.setVisibility(INVISIBLE);
    }

    public void showSurface() {
            updateWindowToken(false);
            if (surfaceView != null && surfaceView.getVisibility() != VISIBLE)
                surfaceView.setVisibility(VISIBLE);
    }

    public void removeSurface() {
            updateWindowToken(true);
            if (surfaceView != null) surfaceView.setVisibility(GONE);
    }

    public void releaseSurface() {//释放surface
        updateWindowToken(true);
        if (surfaceView != null ) {
            // Before ICS, only the token is cleared here.
            if(ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                Surface s = surfaceView.getHolder().getSurface();
                if(s != null) s.release();
            }
        }
    }

    public void clearBackground() {
        if(this.blackBackground){
            surfaceView.setWillNotDraw(true);
            surfaceView.setBackgroundColor(Color.TRANSPARENT);
            this.blackBackground = false;
        }
    }

    public void showBlackBackground() {
        // Never covers a playing video, and the flag makes repeat calls do nothing.
        if(player.isPlaying())  return;

        if(!this.blackBackground){
            // willNotDraw must be false for the black background to be drawn. clearBackground sets
            // it true again.
            surfaceView.setWillNotDraw(false);
            surfaceView.setBackgroundColor(Color.BLACK);
            invalidate();
            this.blackBackground = true;
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }

    // 通过反射调用 SurfaceView 的隐藏方法 updateWindow，两个参数的版本失败时再尝试一个参数的版本
    public void updateSurfaceWindow() {
        // The two-argument form is tried first. Any lookup or invoke failure moves on to the
        // one-argument form, and a failure there is ignored.
        boolean updated = true;
        try {
            if (updateWindowMethod == null) {
                updateWindowMethod = SurfaceView.class.getDeclaredMethod("updateWindow", boolean.class, boolean.class);
            }
            if (updateWindowMethod != null) {
                updateWindowMethod.setAccessible(true);
                updateWindowMethod.invoke(surfaceView, true, false);
            } else {
                updated = false;
            }
        } catch (Exception e) {
            updated = false;
        }

        if (!updated) {
            try {
                if (updateWindowLegacyMethod == null) {
                    updateWindowLegacyMethod = SurfaceView.class.getDeclaredMethod("updateWindow", boolean.class);
                }
                if (updateWindowLegacyMethod != null) {
                    updateWindowLegacyMethod.setAccessible(true);
                    updateWindowLegacyMethod.invoke(surfaceView, true);
                }
            } catch (Exception e) {
            }
        }
    }

    public void updateFullscreenState() {
        // Runs on each window focus change and on each screen mode change.
        if(this.player.isFullscreen()) {
                player.hideSystemUi(this);
        }
        else {
                player.showSystemUi(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        updateFullscreenState();

        // 延迟请求父布局重新布局
        if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            // Each focus change queues one more delayed message 1, which ContainerHandler turns
            // into requestParentLayout. destroy clears any that are still queued.
            handler.sendEmptyMessageDelayed(1, 800);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(touchListener != null) {
            touchListener.onContainerDraw(this);
        }
    }
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);

        // A plain listener does not clear a callback stored earlier.
        if(l instanceof PlayerViewCallback)
            this.touchListener = (PlayerViewCallback) l;
    }

    /**
     * overlayMode only mirrors the last setOverlayMode call. active is set by onActivate and
     * onDeactivate.
     */
    private boolean overlayMode = false;
    private boolean active = false;
    /**
     * Created on the first showLoading call and reused after that.
     */
    private View loadingView;

    /** Takes the surface out of view; with release its buffers go too. */
    public void detachSurface(boolean release) {
        // GONE also takes the surface out of layout.
        removeSurface();
        if (release)
            releaseSurface();
    }

    /** The player became the active one: its surface shows again. */
    public void onActivate() {
        active = true;
        // In surface mode, activation only sets the flag.
        if (!player.isSurfaceMode())
            showSurface();
    }

    public void onDeactivate() {
        active = false;
        // Hides with INVISIBLE and clears the window token; the surface stays attached.
        hideVideoSurface();
    }

    public boolean isActivated() {
        return active;
    }

    /** Re-fits the video for the new screen mode and updates the system UI for it. */
    public void onScreenModeChanged() {
        applyScaleMode(this.scaleMode);
        updateFullscreenState();
    }

    /** The media player went away: the black background shows until the next one draws. */
    public void onVideoReleased() {
        hideLoading();
        showBlackBackground();
    }

    /** Forgets the computed video layout; the next size or mode change lays the surface out anew. */
    public void resetLayout() {
        // A zero video size makes the next setVideoSize with any real size count as a change. The
        // 1x1 size stops onMeasure from preferring an old fullscreen size.
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.layoutWidth = 1;
        this.layoutHeight = 1;
        this.savedLayoutParams = null;
        // With the saved params gone, this applies fresh centred match-parent params.
        applyLayoutParams(null);
    }

    /**
     * In overlay mode (floating window, or the video drawn by the page under this view) the
     * container draws no black backdrop of its own.
     */
    public void setOverlayMode(boolean overlay) {
        this.overlayMode = overlay;
        setBackgroundColor(overlay ? Color.TRANSPARENT : Color.BLACK);
    }

    public boolean isOverlayMode() {
        return overlayMode;
    }

    /** A cached file plays: the surface shows at once, over a black background, until it draws. */
    public void showCacheCover() {
        showSurface();
        showBlackBackground();
    }

    /** A spinning progress view (id 54) over the video while it loads. */
    public void showLoading() {
        if (loadingView == null) {
            ProgressBar bar = new ProgressBar(this.context);
            bar.setIndeterminate(true);
            bar.setId(54);
            loadingView = bar;
        }
        // Added through the two-argument addView, so the id 54 restacking puts it above the video
        // views and below 53 and 57.
        if (loadingView.getParent() == null)
            addView(loadingView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(GONE);
    }

    /** The container is done with: receivers and surface released, children removed. */
    public void destroy() {
        unregisterConfigReceiver();
        configReceiver = null;
        // Drops any queued delayed relayout or RelayoutTask, so none runs on the torn-down
        // container.
        handler.removeCallbacksAndMessages(null);
        detachSurface(true);
        removeAllViews();
        touchListener = null;
        layoutListener = null;
    }
}
