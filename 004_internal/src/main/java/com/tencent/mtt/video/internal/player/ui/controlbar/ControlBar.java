/*
 * Builds a bottom video control bar as a FrameLayout: a LinearLayout row with play, time label,
 * title/thumbnail area, cache, full-screen and rotate buttons, and a VideoSeekBar laid over the
 * row's top edge. setMode resizes heights, paddings, text sizes and button visibility for modes 9,
 * 10 and 3. applyState pushes a ControlState's per-button states into the children for the current
 * mode. updateProgress feeds position, buffer and time text into the seek bar and label, and holds
 * the position back while a drag runs, which the bar tracks by sitting between the VideoSeekBar
 * and an outer SeekListener. onMeasure recomputes the time label's width on each pass from the
 * fixed widths of the visible buttons, and show/hide slide the whole bar vertically while relaying
 * animation callbacks.
 */
package com.tencent.mtt.video.internal.player.ui.controlbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.player.ui.base.DrawableUtils;
import com.tencent.mtt.video.internal.player.ui.base.VideoBaseView;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.base.ViewUtils;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.util.ArrayList;

/**
 * Implements the animation and seek listener interfaces itself so it can update its own state
 * before relaying each callback to the listener its owner set.
 */
public class ControlBar extends FrameLayout implements Animation.AnimationListener, VideoSeekBar.SeekListener {
    private final int heightNormal = TESResources.getDimensionPixelSize("video_dp_63");
    private final int heightMode3 = TESResources.getDimensionPixelSize("video_dp_57");
    private final int heightMode10 = TESResources.getDimensionPixelSize("video_dp_73");
    private final int iconSize = TESResources.getDimensionPixelSize("video_dp_27");
    public final int strokeWidth = TESResources.getDimensionPixelSize("video_dp_1_5");
    public final int padding = TESResources.getDimensionPixelSize("video_dp_18");
    public final int paddingSmall = TESResources.getDimensionPixelSize("video_dp_15");
    public final int paddingNormal = padding;
    public final int paddingSmallMode = paddingSmall;
    public final int paddingMode3 = TESResources.getDimensionPixelSize("video_dp_18");
    /**
     * Row height in the normal layout: the full height minus the part of the seek bar strip above
     * the row. Example with heightNormal 126, iconSize 54 and strokeWidth 3: (54 - 3) / 2 = 25 by
     * integer division, so barHeight is 101 and the row starts 25 px down, inside the seek bar's
     * iconSize-high strip.
     */
    private final int barHeight = heightNormal - (iconSize - strokeWidth) / 2;
    /**
     * Same derivation for the heights setMode uses in modes 3 and 10.
     */
    private final int barHeightMode3 = heightMode3 - (iconSize - strokeWidth) / 2;
    private final int barHeightMode10 = heightMode10 - (iconSize - strokeWidth) / 2;
    // Text
    public final int textPadding = TESResources.getDimensionPixelSize("video_dp_16");
    public final int textPaddingSmall = TESResources.getDimensionPixelSize("video_dp_8");
    public final int textSize = TESResources.getDimensionPixelSize("video_dp_12");
    public final int textSizeSmall = TESResources.getDimensionPixelSize("video_dp_11");
    public final int textSizeTiny = TESResources.getDimensionPixelSize("video_dp_11");
    private final String liveText = TESResources.getString("video_livestreaming");
    /**
     * Widest expected time label; its measured pixel width becomes timeTextWidth, the label's
     * preferred width whenever the info area is not GONE.
     */
    private final String timeTemplate = "00:00:00 / 00:00:000";
    /**
     * -1 until initBar measures timeTemplate with the label's paint.
     */
    private int timeTextWidth = -1;
    public final int thumbSize = TESResources.getDimensionPixelSize("video_dp_8");
    LinearLayout barLayout;
    VideoSeekBar seekBar;
    // buttons
    PlayButton playButton;
    TextView timeText;
    LinearLayout infoLayout;
    VideoBaseView cacheButton;
    FullScreenButton fullScreenButton;
    RotateButton rotateButton;
    private AnimationSet animationSet;
    boolean hasTitle = false;
    TextView titleText;
    ImageView thumbView;
    private Animation.AnimationListener animationListener;
    private View.OnClickListener clickListener;
    private VideoSeekBar.SeekListener seekListener;
    /**
     * Fixed-width buttons whose visible widths sumChildWidths adds up; the time label and info
     * area are left out because the sum is used to work out their widths.
     */
    private ArrayList<View> childViews = new ArrayList();
    private Drawable thumbDrawable;
    private LayerDrawable progressDrawable;
    /**
     * -1 means no mode applied yet, so the first setMode call never returns early.
     */
    private int mode = -1;
    Context context;
    // Control Bar 是否处于拖动 seekbar 过程中
    private int seeking = 0;
    /**
     * 100 is the only state in which the seek bar is shown and updateProgress does anything; any
     * other value shows the live text instead (see setViewState).
     */
    private int viewState = 100;
    /**
     * When true, getHeightForMode returns the collapsed height whatever the mode.
     */
    private boolean compact = false;

    public ControlBar(Context context, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        setClickable(true);
        // clickListener is already stored, so initBar can hand it to the buttons. The row is added
        // first and the seek bar second, so the FrameLayout draws the seek bar on top where the
        // two overlap.
        initBar();
        initSeekBar();
    }

    /**
     * Mode 3 and mode 10 have their own heights, and any other value uses the normal height; the
     * compact flag overrides all of them.
     */
    private int getHeightForMode(int mode) {
        int height;
        if (mode == 3) {
            height = this.heightMode3;
        } else if (mode == 10) {
            height = this.heightMode10;
        } else {
            height = this.heightNormal;
        }
        if (this.compact) // 收起控制条
        {
            // Collapsed height is half of iconSize plus stroke, e.g. (54 + 3) / 2 = 28 with the
            // sample values above.
            height = (this.iconSize + this.strokeWidth) / 2;
        }

        return height;
    }

    private void initSeekBar() {
        seekBar = new VideoSeekBar(this.context);
        seekBar.setSeekListener(this);
        seekBar.setStrokeWidth(strokeWidth);
        seekBar.setPadding(strokeWidth);
        seekBar.setClickable(true);
        // updateProgress passes ProgressInfo values to the seek bar unchanged, so they are read
        // against this maximum of 1000.
        seekBar.setMax(1000);

        thumbDrawable = DrawableUtils.getStateDrawable("video_control_lite", "video_control_lite_press");
        progressDrawable = createProgressDrawable();
        seekBar.setThumb(thumbDrawable);
        seekBar.setThumbSize(thumbSize);
        seekBar.setProgressDrawable(progressDrawable);
        // The seek bar is iconSize high and pinned to the top-left, matching the strip the row
        // leaves above itself.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, iconSize);
        params.gravity = (Gravity.LEFT | Gravity.TOP);
        addView(seekBar, params);
    }

    private void initBar() {
        barLayout = new LinearLayout(this.context);
        playButton = new PlayButton(this.context);
        playButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Each clickable child gets its own id and the same clickListener, so one listener
        // receives clicks from all of them.
        playButton.setId(34);
        playButton.setOnClickListener(this.clickListener);
        // Button width is its icon size plus padding on each side; height -1 is MATCH_PARENT.
        int paddingWidth = padding * 2 + playButton.getIconSize();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                paddingWidth, -1);
        barLayout.addView(playButton, params);
        childViews.add(playButton);
        int timeColor = TESResources.getColor("video_bottom_text_time_normal");
        timeText = new TextView(this.context);
        timeText.setBackgroundColor(0);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        timeText.setTextColor(timeColor);
        timeText.setMinimumWidth(0);
        timeText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        timeText.setSingleLine();
        timeText.setEllipsize(TextUtils.TruncateAt.END);
        timeText.setPadding(textPadding, 0, textPadding, 0);
        // Width 0 is a placeholder: onMeasure assigns the real width on every measure pass.
        params = new LinearLayout.LayoutParams(0, barHeight);
        barLayout.addView(timeText, params);
        // Measured after setTextSize so the width matches the label's text size; the label's own
        // padding is not included.
        timeTextWidth = (int) (timeText.getPaint().measureText(timeTemplate));
        infoLayout = new LinearLayout(this.context);
        infoLayout.setId(60);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setOnClickListener(this.clickListener);
        // The info area gets weight 1, so it takes whatever width the buttons and time label
        // leave.
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.weight = 1.0F;
        LinearLayout titleLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        innerParams.gravity = Gravity.CENTER_HORIZONTAL;
        infoLayout.addView(titleLayout, innerParams);
        thumbView = new ImageView(this.context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        innerParams = new LinearLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_40"), TESResources.getDimensionPixelSize("video_dp_30"));
        innerParams.gravity = Gravity.CENTER_VERTICAL;
        titleLayout.addView(thumbView, innerParams);
        titleText = new TextView(this.context);
        innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        innerParams.gravity = Gravity.CENTER_VERTICAL;
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("video_dp_15"));
        titleText.setTextColor(Color.parseColor("#ffffffff"));
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        innerParams.leftMargin = TESResources.getDimensionPixelSize("video_dp_12");
        titleLayout.addView(titleText, innerParams);
        barLayout.addView(infoLayout, params);
        cacheButton = new VideoBaseView(this.context);
        cacheButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cacheButton.setIconName("video_do_cache_foreground_normal");
        cacheButton.setOnClickListener(this.clickListener);
        cacheButton.setId(ControlState.BUTTON_CACHE);
        params = new LinearLayout.LayoutParams(padding * 2
                + cacheButton.getIconSize(), LinearLayout.LayoutParams.MATCH_PARENT);
        barLayout.addView(cacheButton, params);
        childViews.add(cacheButton);

        fullScreenButton = new FullScreenButton(this.context);
        fullScreenButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        fullScreenButton.setIconName("video_small_tofullscreen");
        fullScreenButton.setId(45);
        fullScreenButton.setOnClickListener(this.clickListener);
        params = new LinearLayout.LayoutParams(
                padding * 2 + fullScreenButton.getIconSize(), LinearLayout.LayoutParams.MATCH_PARENT);
        barLayout.addView(fullScreenButton, params);
        childViews.add(fullScreenButton);

        rotateButton = new RotateButton(this.context);
        rotateButton.setOnClickListener(this.clickListener);
        rotateButton.setId(59);
        params = new LinearLayout.LayoutParams(padding * 2 + rotateButton.getIconSize(), LinearLayout.LayoutParams.MATCH_PARENT);
        barLayout.addView(rotateButton, params);
        childViews.add(rotateButton);

        // paddingNormal is an alias of padding, so this offset is 0 and the row's only padding is
        // strokeWidth at the top.
        int paddingOffset = paddingNormal - padding;
        Drawable barDrawable = TESResources.getDrawable("video_bar_bg");
        barLayout.setBackgroundDrawable(barDrawable);
        barLayout.setPadding(paddingOffset, strokeWidth, paddingOffset, 0);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        // Pushes the row down by (iconSize - strokeWidth) / 2, e.g. 126 - 101 = 25.
        barParams.topMargin = heightNormal - barHeight;
        barParams.gravity = (Gravity.LEFT | Gravity.TOP);
        addView(barLayout, barParams);
    }

    private LayerDrawable createProgressDrawable() {
        // Built once and cached in progressDrawable; later calls return the same instance.
        if (progressDrawable == null) {
            int bgColor = TESResources.getColor("video_seekbar_bg");
            int cacheColor = TESResources.getColor("video_seekbar_cache");
            int playedColor = TESResources.getColor("video_seekbar_played");
            // Gravity 3 is Gravity.LEFT and 1 is ClipDrawable.HORIZONTAL, so each layer is
            // revealed from the left in proportion to its level, from 0 to 10000.
            ClipDrawable bgDrawable = new ClipDrawable(new ColorDrawable(bgColor),
                    3, 1);
            ClipDrawable cacheDrawable = new ClipDrawable(new ColorDrawable(cacheColor),
                    3, 1);
            ClipDrawable playedDrawable = new ClipDrawable(new ColorDrawable(playedColor),
                    3, 1);
            Drawable[] drawables = new Drawable[3];
            drawables[0] = bgDrawable;
            drawables[1] = cacheDrawable;
            drawables[2] = playedDrawable;
            // The background layer gets the full level 10000 so it spans the whole track; the
            // other two keep their initial level until changed.
            bgDrawable.setLevel(10000);
            progressDrawable = new LayerDrawable(drawables);
            // Standard Android ids for the background, secondary progress and progress layers of a
            // progress drawable.
            progressDrawable.setId(0, android.R.id.background);
            progressDrawable.setId(1, android.R.id.secondaryProgress);
            progressDrawable.setId(2, android.R.id.progress);
        }
        return progressDrawable;
    }

    /**
     * Adds layout width plus left and right padding for each visible button in childViews; buttons
     * that are INVISIBLE or GONE or have no layout params add nothing. Example: four visible
     * buttons each 90 px wide with no padding give 360.
     */
    private int sumChildWidths() {
        int sum = 0; // 所有元素水平宽度总和
        for (View child : childViews) {
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                continue;
            }
            int width = params.width + child.getPaddingLeft();
            width += child.getPaddingRight();
            sum += width;
        }
        return sum;
    }

    /**
     * Slides the whole bar down without changing its layout; the owner learns when the slide ends
     * through setAnimationListener.
     */
    public void hide() {
        this.animationSet = new AnimationSet(true);
        // Type 1 is Animation.RELATIVE_TO_SELF, so the end Y is a fraction of the bar's own
        // height, e.g. (126 - 54) / 126 ≈ 0.57. The float cast comes before the division, so the
        // fraction is not cut to 0 by integer division. It uses heightNormal in every mode.
        Animation slide = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, (float) (this.heightNormal - this.iconSize) / this.heightNormal);
        animationSet.addAnimation(slide);
        animationSet.setDuration(100L);
        animationSet.setAnimationListener(this);
        startAnimation(this.animationSet);
    }

    /**
     * Any value other than 9, 10 or 3 skips all branches but is still stored and still triggers a
     * relayout. Layout params are changed in place and take effect through the requestLayout at
     * the end; params that are null because the bar has no parent yet are skipped.
     */
    public void setMode(int mode) {
        if (this.mode == mode) {
            return;
        }
        // Mode 9: buttons at full scale, rotate button visible, normal padding, heights and text
        // size.
        if (mode == 9) {
            ViewUtils.setScaleX(playButton, 1.0f);
            ViewUtils.setScaleY(playButton, 1.0f);
            ViewUtils.setScaleX(cacheButton, 1.0f);
            ViewUtils.setScaleY(cacheButton, 1.0f);
            fullScreenButton.updateIcon(mode);
            rotateButton.setViewVisibility(View.VISIBLE);
            // Without a title the info area keeps whatever visibility it already had.
            if (hasTitle) {
                infoLayout.setVisibility(View.VISIBLE);
            }
            playButton.setIconPadding(padding, padding);
            cacheButton.setIconPadding(padding, padding);
            rotateButton.setIconPadding(padding, padding);
            LinearLayout.LayoutParams timeLP = (LinearLayout.LayoutParams) timeText.getLayoutParams();
            if (timeLP != null) {
                timeLP.height = barHeight;
            }

            timeText.setPadding(textPadding, 0, textPadding, 0);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            LayoutParams params = (LayoutParams) barLayout.getLayoutParams();
            if (params != null) {
                params.height = barHeight;
                params.topMargin = heightNormal - barHeight;
            }
            ViewGroup.LayoutParams thisParams = getLayoutParams();
            if (thisParams != null) {
                // The bar's own height follows getHeightForMode, which gives the collapsed height
                // instead while compact is set.
                thisParams.height = getHeightForMode(mode);
            }
            int paddingOffset = paddingNormal - padding;
            barLayout.setPadding(paddingOffset, strokeWidth, paddingOffset, 0);
        } else if (mode == 10) {
            ViewUtils.setScaleX(playButton, 1.0f);
            ViewUtils.setScaleY(playButton, 1.0f);
            ViewUtils.setScaleX(cacheButton, 1.0f);
            ViewUtils.setScaleY(cacheButton, 1.0f);
            fullScreenButton.updateIcon(mode);
            rotateButton.setViewVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
            playButton.setIconPadding(paddingSmall, paddingSmall);
            cacheButton.setIconPadding(paddingSmall, paddingSmall);
            rotateButton.setIconPadding(paddingSmall, paddingSmall);
            rotateButton.setViewState(10001);
            LinearLayout.LayoutParams timeLP = (LinearLayout.LayoutParams) timeText.getLayoutParams();
            if (timeLP != null) {
                timeLP.height = barHeightMode10;
            }
            timeText.setPadding(textPaddingSmall, 0, textPaddingSmall, 0);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSmall);

            LayoutParams params = (LayoutParams) barLayout.getLayoutParams();
            if (params != null) {
                params.height = barHeightMode10;
                // Keeps the row's top at the same (iconSize - strokeWidth) / 2 offset below this
                // mode's height.
                params.topMargin = heightMode10 - barHeightMode10;
            }
            ViewGroup.LayoutParams thisParams = getLayoutParams();
            if (thisParams != null) {
                thisParams.height = getHeightForMode(mode);
            }
            // paddingSmallMode is an alias of paddingSmall, so this offset is 0.
            int paddingOffset = paddingSmallMode - paddingSmall;
            barLayout.setPadding(paddingOffset, strokeWidth, paddingOffset, 0);
        } else if (mode == 3) {
            ViewUtils.setScaleX(playButton, 0.85f);
            ViewUtils.setScaleY(playButton, 0.85f);
            ViewUtils.setScaleX(cacheButton, 0.85f);
            ViewUtils.setScaleY(cacheButton, 0.85f);
            fullScreenButton.updateIcon(mode);
            fullScreenButton.setViewVisibility(View.VISIBLE);
            rotateButton.setViewVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams timeLP = (LinearLayout.LayoutParams) timeText.getLayoutParams();
            if (timeLP != null) {
                timeLP.height = barHeightMode3;
            }
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTiny);
            timeText.setPadding(0, 0, textPaddingSmall, 0);

            LayoutParams params = (LayoutParams) barLayout.getLayoutParams();
            if (params != null) {
                params.height = barHeightMode3;
                params.topMargin = heightMode3 - barHeightMode3;
            }
            ViewGroup.LayoutParams thisParams = getLayoutParams();
            if (thisParams != null) {
                thisParams.height = getHeightForMode(mode);
            }
            int paddingOffset = paddingMode3 - padding;
            barLayout.setPadding(paddingOffset, strokeWidth, paddingOffset, 0);
        }
        // Stored only after the layout changes; a repeated call with the same value then returns
        // at the top.
        requestLayout();
        invalidate();
        this.mode = mode;
    }

    /**
     * Marks that a title exists so a later setMode(9) shows the info area; the thumbnail view is
     * hidden because this form has no bitmap. In other modes the info area keeps the visibility
     * setMode gave it.
     */
    public void setTitle(SpannableString title) {
        hasTitle = true;
        titleText.setText(title);
        thumbView.setVisibility(View.GONE);
        if (mode == 9) {
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    /**
     * Copies per-child states for the current mode only; mode 3 skips the rotate button, which is
     * hidden there, and any other mode, including -1 before the first setMode, ignores the state.
     */
    public void applyState(ControlState state) {
        if (mode == 9) {
            cacheButton.setViewState(state.cacheState);
            playButton.setViewState(state.playState);
            seekBar.setSeekState(state.seekState);
            rotateButton.setViewState(state.rotateState);
            fullScreenButton.setViewState(state.fullScreenState);
        } else if (mode == 10) {
            cacheButton.setViewState(state.cacheState);
            playButton.setViewState(state.playState);
            seekBar.setSeekState(state.seekState);
            rotateButton.setViewState(state.rotateState);
            fullScreenButton.setViewState(state.fullScreenState);
        } else if (mode == 3) {
            cacheButton.setViewState(state.cacheState);
            playButton.setViewState(state.playState);
            seekBar.setSeekState(state.seekState);
            fullScreenButton.setViewState(state.fullScreenState);
        }
    }

    /**
     * Acts only while viewState is 100. During a drag the thumb position is not overwritten, so it
     * stays where the user holds it, while buffer progress and the time text still update.
     */
    public void updateProgress(ProgressInfo progress) {
        if (viewState == 100) {
            if (seeking == 0) {
                seekBar.setProgress(progress.position);
            }
            seekBar.setSecondaryProgress(progress.bufferProgress);
            timeText.setText(progress.text);
        }
    }

    public void setSeekListener(VideoSeekBar.SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Sets seeking before relaying, so progress updates that arrive while the outer listener
     * handles the start are already held back.
     */
    @Override
    public void onSeekStart(VideoSeekBar bar) {
        this.seeking = 1;
        if (seekListener != null) {
            seekListener.onSeekStart(bar);
        }
    }

    /**
     * Relayed unchanged; ControlBar itself keeps no state from drag progress.
     */
    @Override
    public void onSeekProgress(VideoSeekBar bar, int progress, boolean fromUser) {
        if (seekListener != null) {
            seekListener.onSeekProgress(bar, progress, fromUser);
        }
    }

    /**
     * Like setTitle but with an optional thumbnail: a null bitmap hides the thumbnail view,
     * otherwise the view is shown with the bitmap.
     */
    public void setTitleWithThumb(String title, Bitmap thumb) {
        hasTitle = true;
        titleText.setText(title);
        if (thumb != null) {
            thumbView.setVisibility(View.VISIBLE);
            thumbView.setImageBitmap(thumb);
        } else {
            thumbView.setVisibility(View.GONE);
        }
        if (mode == 9) {
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * compact is assigned first because getBarHeight reads it. setLayoutParams is called with the
     * changed params so the parent lays the bar out again; with no params only the seek bar's
     * visibility changes.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = getBarHeight();
            setLayoutParams(params);
        }
        seekBar.setBarVisibility(compact ? View.GONE : View.VISIBLE);
    }

    /**
     * Reverse of hide: starts at the same self-relative offset and slides back to 0 in 100 ms.
     */
    public void show() {
        animationSet = new AnimationSet(true);
        Animation slide = new TranslateAnimation(1, 0.0F, 1,
                0.0F, 1,
                (float) (this.heightNormal - this.iconSize) / this.heightNormal,
                1, 0.0F);
        animationSet.addAnimation(slide);
        animationSet.setDuration(100L);
        animationSet.setAnimationListener(this);
        startAnimation(animationSet);
    }

    /**
     * A repeated value returns at once. State 100 shows the seek bar and clears the label for
     * updateProgress to refill; any other state hides the seek bar and shows liveText, which stays
     * because updateProgress does nothing outside state 100.
     */
    public void setViewState(int state) {
        if (state == viewState) {
            return;
        }
        if (state == 100) {
            seekBar.setVisibility(View.VISIBLE);
            timeText.setText("");
        } else {
            seekBar.setVisibility(View.GONE);
            timeText.setText(liveText);
        }
        viewState = state;
    }

    /**
     * The outer listener is told first and seeking is cleared afterwards, so progress updates stay
     * held back until that callback returns.
     */
    @Override
    public void onSeekEnd(VideoSeekBar bar) {
        if (seekListener != null) {
            seekListener.onSeekEnd(bar);
        }
        seeking = 0;
    }

    /**
     * Total height for the current mode and compact flag.
     */
    public int getBarHeight() {
        return getHeightForMode(mode);
    }

    /**
     * Returns the normal-layout row height whatever the mode or compact flag.
     */
    public int getCollapsedHeight() {
        return barHeight;
    }

    /**
     * Always reports the event as handled even if no child consumed it, so touches on the bar are
     * not passed on to views behind it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * Only top is set, to the parent's height minus barHeight, e.g. 1920 - 101 = 1819; left, right
     * and bottom stay 0. Without a parent the height falls back to Integer.MAX_VALUE.
     */
    public Rect getTouchRect() {
        Rect touchRect = new Rect(0, 0, 0, 0);
        View shadowView = (View) getParent();
        int parentHeight = Integer.MAX_VALUE;
        if (shadowView != null) {
            parentHeight = shadowView.getHeight();
        }
        touchRect.top = (parentHeight - barHeight);
        return touchRect;
    }

    /**
     * INVISIBLE rather than GONE keeps the info area's weighted space, and onMeasure then still
     * gives the time label its template width.
     */
    public void hideInfo() {
        hasTitle = false;
        infoLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animationListener != null) {
            animationListener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (animationListener != null) {
            animationListener.onAnimationRepeat(animation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animationListener != null) {
            animationListener.onAnimationStart(animation);
        }
    }

    /**
     * Sets the time label's width before super.onMeasure so the LinearLayout measures with the new
     * value. When the info area is GONE the label takes all the width the buttons and row padding
     * leave.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (infoLayout.getVisibility() == View.GONE) {
            int sumChildWidth = sumChildWidths() + barLayout.getPaddingLeft();
            sumChildWidth += barLayout.getPaddingRight();
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft();
            parentWidth -= getPaddingRight();
            ViewGroup.LayoutParams params = timeText.getLayoutParams();
            if (params != null) {
                // Example: parent 1080, buttons 360, no padding gives 720.
                params.width = (parentWidth - sumChildWidth);
            }
        } else {
            // Otherwise the label keeps its template width and the info area's weight takes the
            // rest; if the buttons alone are wider than the parent, the label shrinks by the
            // excess but never below 1 px. Example: template 200, buttons 1100, parent 1080 gives
            // 180.
            int sumChildWidth = sumChildWidths() + barLayout.getPaddingLeft();
            sumChildWidth += barLayout.getPaddingRight();
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft();
            parentWidth -= getPaddingRight();
            int timeWidth = timeTextWidth;
            if (sumChildWidth > parentWidth) {
                timeWidth = Math.max(1, timeTextWidth - (sumChildWidth - parentWidth));
            }
            ViewGroup.LayoutParams params = timeText.getLayoutParams();
            if (params != null) {
                params.width = timeWidth;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Swaps between two icons for states 10000 and 10001, loading each drawable on first use and
     * reusing it after. A repeated state returns false without calling super; other states change
     * no icon but still go to super.setViewState.
     */
    private class RotateButton extends VideoBaseView {
        private Drawable landDrawable = null;
        private Drawable portraitDrawable = null;

        public RotateButton(Context context) {
            super(context);
            // Starts in 10001 so the portrait icon is set before any ControlState arrives.
            setViewState(10001);
        }

        @Override
        public boolean setViewState(int state) {
            if (state == currentState) {
                return false;
            }
            switch (state) {
                case 10000:
                    if (landDrawable == null) {
                        landDrawable = TESResources.getDrawable("video_rotate_land_btn_fg");
                    }
                    setAlpha(255);
                    setImageDrawable(landDrawable);
                    currentDrawable = landDrawable;
                    setClickable(true);
                    setOverlayAlpha(0);
                    break;
                case 10001:
                    if (portraitDrawable == null) {
                        portraitDrawable = TESResources.getDrawable("video_rotate_protrait_btn_fg");
                    }
                    currentDrawable = portraitDrawable;
                    setAlpha(255);
                    setImageDrawable(portraitDrawable);
                    setClickable(true);
                    setOverlayAlpha(0);
                    break;
                default:
                    break;
            }
            return super.setViewState(state);
        }
    }

    /**
     * Same pattern as RotateButton for states 1000, with the play icon, and 1001, with the pause
     * icon.
     */
    private class PlayButton extends VideoBaseView {
        private Drawable pauseDrawable = null;
        private Drawable playDrawable = null;

        public PlayButton(Context context) {
            super(context);
            setIconName("video_play_wide");
        }

        @Override
        public boolean setViewState(int state) {
            if (state == currentState) {
                return false;
            }
            switch (state) {
                case 1000:
                    if (playDrawable == null) {
                        playDrawable = TESResources.getDrawable("video_play_wide");
                    }
                    currentDrawable = playDrawable;
                    setAlpha(255);
                    setImageDrawable(playDrawable);
                    setClickable(true);
                    setOverlayAlpha(0);
                    break;
                case 1001:
                    if (pauseDrawable == null) {
                        pauseDrawable = TESResources.getDrawable("video_pause_wide");
                    }
                    setAlpha(255);
                    setImageDrawable(pauseDrawable);
                    currentDrawable = pauseDrawable;
                    setClickable(true);
                    setOverlayAlpha(0);
                    break;
                default:
                    break;
            }
            return super.setViewState(state);
        }
    }

    /**
     * Static because it uses no outer state. It keeps its own last mode so updateIcon changes the
     * icon only when the mode changes: modes 9 and 10 get the exit-full-screen icon, every other
     * mode the to-full-screen one.
     */
    private static class FullScreenButton extends VideoBaseView {
        /**
         * 0 differs from the modes setMode handles, so the first updateIcon call from setMode
         * always sets an icon.
         */
        private int mode = 0;

        public FullScreenButton(Context context) {
            super(context);
        }

        public void updateIcon(int newMode) {
            if (mode == newMode) {
                return;
            }
            mode = newMode;
            if (mode == 9 || mode == 10) {
                setIconName("video_exit_full_screen");
            } else {
                setIconName("video_small_tofullscreen");
            }
        }
    }
}
