/*
 * Shows a full-screen white loading screen for a game: a thumbnail, logo and slogan image placed
 * by screen-proportional offsets, and a bottom row that holds either a status text with a
 * percentage and a tappable pause/continue label, or an error message with a reload/close label.
 * The controller drives it through setLoadingText, setErrorText, setTips and setBaseStatus, which
 * update shared status fields and then rebuild the text through refreshLoadingText. A
 * GamePlayerProgressCalculator owned by the view reports overall progress back through
 * onProgressUpdate, and the view pauses, resumes or finishes it as the status changes. Size and
 * configuration changes reset and recompute the layout on the main thread.
 */
package com.tencent.mtt.game.internal.gameplayer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.http.Apn;
import com.tencent.mtt.game.internal.gameplayer.view.menu.ViewCompat;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

/**
 * 功能描述：游戏启动Loading动画 <p>
 */
public class GamePlayerLoadingView extends GamePlayerLoadingViewBase implements View.OnClickListener, GamePlayerProgressCalculator.IGamePlayerProgressCalculatorListener {
    public static String TAG = GamePlayerLoadingView.class.getSimpleName();
    /**
     * 屏幕的密度
     */
    protected static float mDensity = 0;

    /**
     * These strings are read from TESResources once in the constructor; this one is the status
     * text shown for IMFORATION_START.
     */
    protected final String PLUGIN_IMFORMATION_PARSE_TEXT;

    protected final String PLUGIN_INSTALLING_TEXT;

    /**
     * Template for the download status: setLoadingText replaces "$" with the game id and "@" with
     * downloadSize in megabytes.
     */
    protected final String PLUGIN_DOWNLOADING_TEXT;

    protected final String PLUGIN_LOADING_RETRY_TEXT;

    /**
     * Label the pause text shows while a plugin download can be paused.
     */
    protected final String PLUGIN_LOADING_PAUSE_TEXT;

    /**
     * Label the pause text shows after the user pauses, so the next tap resumes.
     */
    protected final String PLUGIN_LOADING_CONTINUE_TEXT;

    protected final String PLUGIN_LOADING_CLICK_TEXT;

    protected final String RUNTIME_GAME_LOADING_TEXT;

    protected final String RUNTIME_GAME_INIT_TEXT;

    protected final String RUNTIME_GAME_LOADING_RETRY_TEXT;

    /**
     * Error message for SPACE_NOT_ENOUGHT_ERROR, which pairs with a close label rather than a
     * reload label.
     */
    protected final String SPACE_NOT_ENOUGHT_TEXT;

    /**
     * Error message used for RUNTIME_GAME_LOADING_ERROR.
     */
    protected final String PLUGIN_LOADING_ERROR_TEXT;

    /**
     * 缩略图
     */
    private ImageView thumbImage = null;
    /**
     * logo图
     */
    private ImageView logoImage = null;
    /**
     * 宣传图
     */
    private ImageView sloganImage = null;

    /**
     * 错误提示文字和重试按钮的容器
     */
    protected LinearLayout mLinearLayoutForErrorRetryText = null;
    /**
     * 加载提示的文字
     */
    private TextView loadingText = null;
    /**
     * 错误文字
     */
    private TextView errorText = null;
    /**
     * 重试按钮文字
     */
    private TextView retryText = null;
    /**
     * 上下文
     */
    private Context context = null;
    /**
     * 屏幕宽度
     */
    private volatile int width = 0;
    /**
     * 屏幕高度
     */
    private volatile int height = 0;
    /**
     * UI显示线程的handler
     */
    private Handler handler = null;
    /**
     * 界面初始化展示的时间
     */
    private long startTime = 0;
    /**
     * 缩略图的Y坐标
     */
    private float thumbY = 0;
    /**
     * 缩略图的X坐标
     */
    private float thumbX = 0;
    /**
     * 缩略图的宽度
     */
    private float thumbWidth = 0.15555556f;
    /**
     * 缩略图的高度
     */
    private float thumbHeight = 0;
    /**
     * logo的X坐标
     */
    private float logoX = 0;
    /**
     * logo的Y坐标
     */
    private float logoY = 0;
    /**
     * logo的宽度
     */
    private float logoWidth = 0.39444444f;//426/1080
    /**
     * logo的高度
     */
    private float logoHeight = 67;
    /**
     * slogan的X坐标
     */
    private float sloganX = 0;
    /**
     * slogan的Y坐标
     */
    private float sloganY = 0;
    /**
     * slogan的宽度
     */
    private float sloganWidth = 0.51296294f;
    /**
     * slogan的高度
     */
    private float sloganHeight = 54;
    /**
     * 文字的Y坐标
     */
    private float textMarginTop = 0;
    /**
     * 加载文字的大小
     */
    private float textSize = 0;
    /**
     * 点击操作的监听器
     */
    private OnClickListener clickListener = null;
    /**
     * Blue label with view id 2 in the loading row; onClick uses that id to toggle between pause
     * and continue.
     */
    protected TextView mLoadingPauseText;
    /**
     * 内容栏的文字加载提示
     */
    protected LinearLayout mLinearLayoutForLoadingText = null;
    /**
     * Loading type held before the last change; it is only overwritten when setLoadingText
     * receives a different type.
     */
    protected GamePlayerLoadingController.LoadingType mLoadingStatusPre = GamePlayerLoadingController.LoadingType.NONE;
    /**
     * Current loading type; onClick reads it to decide whether a tap on the pause label pauses or
     * resumes.
     */
    protected GamePlayerLoadingController.LoadingType mLoadingStatus = GamePlayerLoadingController.LoadingType.NONE;
    /**
     * GAME_LOADING or GAME_ERROR as last set; setLoadingText and setErrorText switch it only when
     * it differs, so their side effects on the calculator run once per switch.
     */
    protected GamePlayerLoadingController.BaseType mBaseStatus = GamePlayerLoadingController.BaseType.NONE;
    /**
     * Set by addErrorRetryTextView and put back to NONE only when an attached error row is
     * removed.
     */
    protected GamePlayerLoadingController.ErrorType mErrorType = GamePlayerLoadingController.ErrorType.NONE;
    /**
     * When non-empty it replaces mStatusText in the displayed text; setTips only accepts it while
     * the base status is GAME_LOADING.
     */
    protected String mTipsText = null;
    protected String mStatusText = null;
    /**
     * Percentage of the current phase; -1 means the phase has no percentage to show.
     */
    protected int mCurrentStatusProgress = 0;
    /**
     * Overall percentage from the calculator; refreshLoadingText prefers it over
     * mCurrentStatusProgress unless it is -1.
     */
    protected int mTotalProgress = 0;
    /**
     * Reused buffer that refreshLoadingText clears and refills on each call.
     */
    protected StringBuilder mLoadingTextBuilder = new StringBuilder();
    /**
     * True when the APN type is anything other than 4 and the network is available; it shows the
     * pause label during plugin download and skips STATUS_PREPAIR at IMFORATION_START.
     */
    protected boolean mIs3GModel = false;
    protected GamePlayerProgressCalculator mCalculator = null;
    /**
     * Download size in megabytes rounded to one decimal; 0 means not set, so the "@" placeholder
     * stays in the text.
     */
    private float downloadSize;
    /**
     * Set only by a user tap on the pause label; setBaseStatus checks it so returning to
     * GAME_LOADING does not resume a user-paused calculator.
     */
    private boolean paused;


    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public GamePlayerLoadingView(Context context) {
        // Order in this constructor matters: resetLayoutValues must run before computeLayoutSizes,
        // and both must run before the image and text views are built, because their sizes, text
        // size and top margin are read from the computed fields.
        super(context);

        this.PLUGIN_IMFORMATION_PARSE_TEXT = TESResources.getString("game_player_imformation_parse");
        this.PLUGIN_INSTALLING_TEXT = TESResources.getString("game_player_plugin_installing");
        this.PLUGIN_DOWNLOADING_TEXT = TESResources.getString("game_player_plugin_downloading");
        this.PLUGIN_LOADING_RETRY_TEXT = TESResources.getString("game_player_plugin_loading_retry");
        this.PLUGIN_LOADING_PAUSE_TEXT = TESResources.getString("game_player_plugin_loading_pause");
        this.PLUGIN_LOADING_CONTINUE_TEXT = TESResources.getString("game_player_plugin_loading_continue");
        this.PLUGIN_LOADING_CLICK_TEXT = TESResources.getString("game_player_plugin_loading_click");
        this.RUNTIME_GAME_LOADING_TEXT = TESResources.getString("game_player_runtime_game_loading");
        this.RUNTIME_GAME_INIT_TEXT = TESResources.getString("game_player_runtime_game_init");
        this.RUNTIME_GAME_LOADING_RETRY_TEXT = TESResources.getString("game_player_runtime_game_loading_retry");
        this.SPACE_NOT_ENOUGHT_TEXT = TESResources.getString("game_player_space_not_enough");
        this.PLUGIN_LOADING_ERROR_TEXT = TESResources.getString("game_player_plugin_loading_error");
        this.context = context;
        // mDensity is static, so every new instance overwrites the value shared by all instances.
        mDensity = DeviceUtils.getDensity(this.context);
        this.width = DeviceUtils.getWidth(this.context);
        this.height = DeviceUtils.getHeight(this.context);
        this.startTime = System.currentTimeMillis();
        // Read once here; a later network change does not update this flag.
        this.mIs3GModel = Apn.getApnType() != 4 && Apn.isNetworkAvailable();
        this.mCalculator = new GamePlayerProgressCalculator();
        // Registering as listener routes overall progress into onProgressUpdate and from there
        // into the displayed text.
        this.mCalculator.setListener(this);
        // 初始化布局参数
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The white background shows behind the images while they are still fading in from alpha
        // 0.
        this.setBackgroundColor(Color.WHITE);
        // 设置每个区域的边距
        resetLayoutValues();
        // 计算每个区域的大小
        computeLayoutSizes();
        // 创建游戏缩略图、宣传标语等图片
        createImageViews();
        // Builds and attaches the loading row; textSize and textMarginTop from computeLayoutSizes
        // are already set at this point.
        addLoadingTextView(true, true);
        // 渐显
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Posted rather than run directly so the fade starts on the main thread after
            // construction, with the images at the alpha 0 set in createImageViews.
            runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    startFadeInAnimation();
                }
            });
        }
    }

    /**
     * 在UI线程执行
     *
     * @param pRunnable
     */
    private void runOnMainThread(Runnable pRunnable) {
        // The handler is created lazily on the main looper, so runnables posted from any thread
        // run on the UI thread in posting order.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(pRunnable);
    }

    /**
     * 计算每个区域边框位置的参数
     */
    private void computeLayoutSizes() {
        // Orientation is taken from width < height. Portrait example at 1080x1920: thumbX 174,
        // thumbY 648, thumb 168x168; logoX 174+168+60 = 402, logoY 648+4 = 652, logo about 426x67;
        // sloganY 652+67+40 = 759; textMarginTop 1504.
        if (width < height) {// 竖屏
            thumbX = 0.16111112f * width;
            thumbY = 0.3375f * height;
            // On entry the size fields hold ratios or base values and on exit pixels, so a second
            // call without resetLayoutValues would scale them twice.
            thumbWidth = thumbWidth * width;
            thumbHeight = thumbWidth;

            logoX = thumbX + thumbWidth + width * 0.055555556f;
            logoY = thumbY + 0.0037037036f * width;
            logoWidth = logoWidth * width;
            // logoHeight starts at 67 and is scaled by width/1080, so at 1080 wide it stays 67
            // pixels.
            logoHeight = (logoHeight / 1080f) * width;

            sloganX = thumbX + thumbWidth + width * 0.055555556f;
            sloganY = logoY + logoHeight + 0.037037037f * width;
            sloganWidth = sloganWidth * width;
            sloganHeight = (sloganHeight / 1080f) * width;

            textMarginTop = 0.78333336f * height;

        } else {// 横屏
            // Landscape example at 1920x1080: thumbX 639, thumbY 384, thumb 168x168 because sizes
            // scale with height here; logoX 639+168+60 = 867, logoY 384+4 = 388; textMarginTop
            // 832.
            thumbX = 0.3328125f * width;
            thumbY = 0.35555556f * height;
            thumbWidth = thumbWidth * height;
            thumbHeight = thumbWidth;

            logoX = thumbX + thumbWidth + width * 0.03125f;
            logoY = thumbY + 0.0020833334f * width;
            logoWidth = logoWidth * height;
            logoHeight = (logoHeight / 1080f) * height;

            sloganX = thumbX + thumbWidth + width * 0.03125f;
            sloganY = logoY + logoHeight + 0.020833334f * width;
            sloganWidth = sloganWidth * height;
            sloganHeight = (sloganHeight / 1080f) * height;

            textMarginTop = 0.77037036f * height;
        }
        // Twelve density-scaled units, later applied to text views as raw pixels.
        textSize = mDensity * 12;
    }

    /**
     * 重置每个区域边框参数
     */
    private void resetLayoutValues() {
        // Restores the ratios and base values that computeLayoutSizes overwrites in place;
        // textMarginTop and textSize are assigned outright there, so they need no reset.
        thumbY = 0;
        thumbX = 0;
        thumbWidth = 0.15555556f;
        thumbHeight = 0;
        logoX = 0;
        logoY = 0;
        logoWidth = 0.39444444f;//426/1080
        logoHeight = 67;
        sloganX = 0;
        sloganY = 0;
        sloganWidth = 0.51296294f;
        sloganHeight = 54;
    }

    /**
     * 根据屏幕大小创建各个图片元素
     */
    private void createImageViews() {
        // With no context the image fields stay null and updateImagePositions returns early.
        if (context == null) {
            return;
        }
        thumbImage = new ImageView(context);
        logoImage = new ImageView(context);
        sloganImage = new ImageView(context);

        thumbImage.setImageDrawable(TESResources.getDrawable("game_player_loading_thumb"));
        logoImage.setImageDrawable(TESResources.getDrawable("game_player_loading_logo"));
        sloganImage.setImageDrawable(TESResources.getDrawable("game_player_loading_slogan"));

        // Starting at alpha 0 lets startFadeInAnimation fade them in to fully opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ViewCompat.setAlpha(thumbImage, 0f);
            ViewCompat.setAlpha(logoImage, 0f);
            ViewCompat.setAlpha(sloganImage, 0f);
        }

		/*
         * 更新位置
		 */
        updateImagePositions();
        // 添加到视图树
        addView(thumbImage, new RelativeLayout.LayoutParams((int) thumbWidth, (int) thumbHeight));
        // Sizes are truncated to int and set only here; later layout passes only move the images
        // through translation, so their sizes stay as first computed.
        addView(logoImage, new RelativeLayout.LayoutParams((int) logoWidth, (int) logoHeight));
        addView(sloganImage, new RelativeLayout.LayoutParams((int) sloganWidth, (int) sloganHeight));
    }

    /**
     * 更新View的位置
     */
    private void updateImagePositions() {
        // All three images are positioned with translations from the layout's origin rather than
        // with layout rules or margins.
        if (thumbImage == null || sloganImage == null || logoImage == null) {
            return;
        }
        ViewCompat.setTranslationX(thumbImage, thumbX);
        ViewCompat.setTranslationY(thumbImage, thumbY);
        ViewCompat.setTranslationX(logoImage, logoX);
        ViewCompat.setTranslationY(logoImage, logoY);
        ViewCompat.setTranslationX(sloganImage, sloganX);
        ViewCompat.setTranslationY(sloganImage, sloganY);
    }

    /**
     * 更新加载文字的位置
     */
    private void updateLoadingTextLayout() {
        // The guard checks loadingText, but the row itself is positioned; both are created
        // together in addLoadingTextView.
        if (loadingText == null) {
            return;
        }
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        r.topMargin = (int) textMarginTop;
        // The row is centred horizontally and sits textMarginTop pixels from the top, the same
        // spot the error row uses.
        r.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLinearLayoutForLoadingText.setLayoutParams(r);
    }

    /**
     * 更新错误提示文字的位置
     */
    private void updateErrorRetryLayout() {
        // A no-op until addErrorRetryTextView has built the error row for the first time.
        if (mLinearLayoutForErrorRetryText == null) {
            return;
        }
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        r.topMargin = (int) textMarginTop;
        r.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLinearLayoutForErrorRetryText.setLayoutParams(r);
    }

    /**
     * Builds the shown text from tips (or the status text) plus a percentage. Example: status "X",
     * mTotalProgress 42 gives "X(42%)"; with mTotalProgress -1 and mCurrentStatusProgress 30 it
     * gives "X(30%)"; with both -1 no suffix is added.
     */
    private void refreshLoadingText() {
        mLoadingTextBuilder.setLength(0);
        if (!TextUtils.isEmpty(mTipsText)) {
            mLoadingTextBuilder.append(mTipsText);
        } else {
            mLoadingTextBuilder.append(mStatusText);
        }
        if (mTotalProgress != -1) {
            mLoadingTextBuilder.append("(" + mTotalProgress + "%)");
        } else if (mCurrentStatusProgress != -1) {
            mLoadingTextBuilder.append("(" + mCurrentStatusProgress + "%)");
        }
        if (loadingText != null) {
            loadingText.setText(mLoadingTextBuilder.toString());
        }
    }

    /**
     * GONE rather than INVISIBLE so the label takes no space next to the loading text.
     */
    private void hidePauseText() {
        if (mLoadingPauseText != null) {
            mLoadingPauseText.setVisibility(View.GONE);
        }
    }

    /**
     * 渐显的动画
     */
    void startFadeInAnimation() {
        // Each element waits 200 ms, then fades linearly to full opacity over 1000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            thumbImage.animate().setDuration(1000).setInterpolator(new LinearInterpolator()).alpha(1f).setStartDelay(200).start();
            logoImage.animate().setDuration(1000).setInterpolator(new LinearInterpolator()).alpha(1f).setStartDelay(200).start();
            sloganImage.animate().setDuration(1000).setInterpolator(new LinearInterpolator()).alpha(1f).setStartDelay(200).start();
            mLinearLayoutForLoadingText.animate().setDuration(1000).setInterpolator(new LinearInterpolator()).alpha(1f).setStartDelay(200).start();
        }
    }

    @Override
    public void addErrorRetryTextView(GamePlayerLoadingController.ErrorType pType) {
        removeLoadingTextView();
        mErrorType = pType;
        // The error text view is created once and reused; setBaseStatus with GAME_ERROR can also
        // create it first.
        if (errorText == null) {
            errorText = new TextView(context);
            errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            errorText.setTextColor(Color.rgb(30, 30, 30));
        }
        String buttonName = " 重新加载 ";
        if (pType == GamePlayerLoadingController.ErrorType.LOAD_ERROR) {
            errorText.setText("网络状况不佳，请检查网络");
        } else if (pType == GamePlayerLoadingController.ErrorType.ENGINEFRAMEWORK_LOAD_ERROR) {
            errorText.setText("游戏引擎加载失败");
        } else if (pType == GamePlayerLoadingController.ErrorType.ERROR_GAME_IMFORATION) {
            errorText.setText("游戏信息获取失败");
        } else if (pType == GamePlayerLoadingController.ErrorType.RUNTIME_GAME_LOADING_ERROR) {
            errorText.setText(PLUGIN_LOADING_ERROR_TEXT);
        } else if (pType == GamePlayerLoadingController.ErrorType.PLUGIN_LOAD_ERROR) {
            errorText.setText("游戏引擎加载失败");
        } else if (pType == GamePlayerLoadingController.ErrorType.CPU_UNSUPPORT) {
            errorText.setText("该设备暂不能支持运行本游戏，欢迎体验其它游戏");
            buttonName = " 关闭 ";
        } else if (pType == GamePlayerLoadingController.ErrorType.SPACE_NOT_ENOUGHT_ERROR) {
            errorText.setText(SPACE_NOT_ENOUGHT_TEXT);
            buttonName = " 关闭 ";
        } else if (pType == GamePlayerLoadingController.ErrorType.ENGINE_INIT_ERROR) {
            errorText.setText("游戏引擎初始化失败 ");
        } else {
            errorText.setText("加载失败");
        }
        // The button gets view id 0, which onClick treats as the reload/close tap; its label is
        // set again below on every call because this block runs only once.
        if (retryText == null) {
            retryText = new TextView(context);
            retryText.setText(buttonName);
            retryText.setTextColor(Color.rgb(36, 139, 242));
            retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            retryText.setId(0);
            retryText.setOnClickListener(this);
        }
        retryText.setText(buttonName);
        // The container and its two children are assembled once; later calls only change the texts
        // and reattach it.
        if (mLinearLayoutForErrorRetryText == null) {
            mLinearLayoutForErrorRetryText = new LinearLayout(context);
            mLinearLayoutForErrorRetryText.setOrientation(LinearLayout.HORIZONTAL);
            mLinearLayoutForErrorRetryText.addView(errorText);
            mLinearLayoutForErrorRetryText.addView(retryText);
            updateErrorRetryLayout();
        }
        // Attached only when it has no parent, since adding a view that already has a parent
        // throws in Android.
        if (mLinearLayoutForErrorRetryText.getParent() == null) {
            addView(mLinearLayoutForErrorRetryText);
        }
    }

    @Override
    public void addLoadingTextView(boolean pShowPauseText, boolean pAlphaShow) {
        removeErrorRetryTextView();
        if (mLinearLayoutForLoadingText == null) {
            mLinearLayoutForLoadingText = new LinearLayout(context);
            mLinearLayoutForLoadingText.setOrientation(LinearLayout.HORIZONTAL);
            loadingText = new TextView(context);
            loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            loadingText.setTextColor(Color.rgb(30, 30, 30));
            loadingText.setOnClickListener(this);
            loadingText.setId(1);
            mLinearLayoutForLoadingText.addView(loadingText);
            mLoadingPauseText = new TextView(context);
            mLoadingPauseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mLoadingPauseText.setTextColor(Color.rgb(36, 139, 242));
            mLoadingPauseText.setOnClickListener(this);
            mLoadingPauseText.setId(2);
            mLinearLayoutForLoadingText.addView(mLoadingPauseText);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            }
            updateLoadingTextLayout();
        }
        // Reattached only when detached, so repeated calls never add the same row twice.
        if (mLinearLayoutForLoadingText.getParent() == null) {
            addView(mLinearLayoutForLoadingText);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public GamePlayerLoadingController.BaseType getBaseType() {
        return mBaseStatus;
    }

    @Override
    public GamePlayerLoadingController.ErrorType getErrorType() {
        return mErrorType;
    }

    @Override
    public GamePlayerLoadingController.LoadingType getLoadingType() {
        return mLoadingStatus;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        if (view.getId() == 0) {
            // Only these four error types restart loading on reload; for close-labelled errors the
            // tap is left to the external listener.
            if (mErrorType == GamePlayerLoadingController.ErrorType.ERROR_GAME_IMFORATION ||
                    mErrorType == GamePlayerLoadingController.ErrorType.LOAD_ERROR ||
                    mErrorType == GamePlayerLoadingController.ErrorType.PLUGIN_LOAD_ERROR ||
                    mErrorType == GamePlayerLoadingController.ErrorType.RUNTIME_GAME_LOADING_ERROR) {
                setBaseStatus(GamePlayerLoadingController.BaseType.GAME_LOADING);
            }
        } else if (view.getId() == 2) {
            if (mLoadingStatus == GamePlayerLoadingController.LoadingType.PLUGIN_LOADING) {
                paused = true;
                // Marks the user pause, switches the label to the continue text via the
                // PLUGIN_LOADING_PAUSE branch of setLoadingText, and pauses overall progress.
                setLoadingText(GamePlayerLoadingController.LoadingType.PLUGIN_LOADING_PAUSE, "", 0);
                mCalculator.pause();
            } else if (mLoadingStatus == GamePlayerLoadingController.LoadingType.PLUGIN_LOADING_PAUSE) {
                paused = false;
                // mLoadingStatus is still PLUGIN_LOADING_PAUSE during this call, so setLoadingText
                // only puts the pause label back and keeps the previous status text and progress.
                setLoadingText(GamePlayerLoadingController.LoadingType.PLUGIN_LOADING, "", 0);
                mCalculator.resume();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 重新布局
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // 重置每个区域边框参数
                resetLayoutValues();
                // 计算每个区域的大小
                computeLayoutSizes();
                // 更新View的位置
                updateImagePositions();
                // 更新文字区域大小和位置
                updateLoadingTextLayout();
                // 更新错误提示区域位置
                updateErrorRetryLayout();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The calculator is moved to its finish status whenever the view leaves the window.
        mCalculator.setStatus(GamePlayerProgressCalculator.STATUS_FINISH);
    }

    @Override
    public void onProgressUpdate(int pProgress) {
        mTotalProgress = pProgress;
        refreshLoadingText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (width != w || h != height) {
            // Written here and read inside the posted runnable, which is why both fields are
            // volatile.
            width = w;
            height = h;
            runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    // 重置每个区域边框参数
                    resetLayoutValues();
                    // 计算每个区域的大小
                    computeLayoutSizes();
                    // 更新View的位置
                    updateImagePositions();
                    // 更新文字区域大小和位置
                    updateLoadingTextLayout();

                    updateErrorRetryLayout();
                }
            });

        }
    }

    /**
     * mErrorType is reset only when an attached error row is actually removed.
     */
    protected void removeErrorRetryTextView() {
        if (mLinearLayoutForErrorRetryText != null && mLinearLayoutForErrorRetryText.getParent() != null) {
            removeView(mLinearLayoutForErrorRetryText);
            mErrorType = GamePlayerLoadingController.ErrorType.NONE;
        }
    }

    @Override
    public void removeLoadingTextView() {
        if (mLinearLayoutForLoadingText != null && mLinearLayoutForLoadingText.getParent() != null) {
            removeView(mLinearLayoutForLoadingText);
        }
    }

    @Override
    public void setBaseStatus(GamePlayerLoadingController.BaseType pStatus) {
        if (pStatus == GamePlayerLoadingController.BaseType.GAME_LOADING) {
            if (!paused)
                mCalculator.resume();
            removeErrorRetryTextView();
            addLoadingTextView(false, true);
        } else if (pStatus == GamePlayerLoadingController.BaseType.GAME_ERROR) {
            mCalculator.pause();
            mCalculator.restoreProgress();
            removeLoadingTextView();
            if (errorText == null) {
                errorText = new TextView(context);
                errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                errorText.setTextColor(Color.rgb(30, 30, 30));
            }
        }
        mBaseStatus = pStatus;

    }

    @Override
    public void setDownloadSize(float byteSize) {
        // Converts bytes to megabytes rounded to one decimal; for example 2,000,000 bytes gives
        // 1.907, then round(19.07) = 19, so 1.9.
        downloadSize = byteSize / 1024 / 1024;
        downloadSize = Math.round(downloadSize * 10) / 10.0f;
    }

    @Override
    public void setErrorText(GamePlayerLoadingController.ErrorType pType, String pText) {
        // Switching to GAME_ERROR first pauses the calculator and removes the loading row before
        // the error row is added.
        if (mBaseStatus != GamePlayerLoadingController.BaseType.GAME_ERROR) {
            setBaseStatus(GamePlayerLoadingController.BaseType.GAME_ERROR);
        }
        if (pType == GamePlayerLoadingController.ErrorType.PLUGIN_LOAD_ERROR) {
            addErrorRetryTextView(GamePlayerLoadingController.ErrorType.PLUGIN_LOAD_ERROR);
        } else if (pType == GamePlayerLoadingController.ErrorType.RUNTIME_GAME_LOADING_ERROR) {
            addErrorRetryTextView(GamePlayerLoadingController.ErrorType.RUNTIME_GAME_LOADING_ERROR);
        } else if (pType == GamePlayerLoadingController.ErrorType.SPACE_NOT_ENOUGHT_ERROR) {
            addErrorRetryTextView(GamePlayerLoadingController.ErrorType.SPACE_NOT_ENOUGHT_ERROR);
        } else if (pType == GamePlayerLoadingController.ErrorType.ERROR_GAME_IMFORATION) {
            addErrorRetryTextView(GamePlayerLoadingController.ErrorType.ERROR_GAME_IMFORATION);
        } else if (pType == GamePlayerLoadingController.ErrorType.ENGINEFRAMEWORK_LOAD_ERROR) {
            addErrorRetryTextView(GamePlayerLoadingController.ErrorType.ENGINEFRAMEWORK_LOAD_ERROR);
        } else if (pType == GamePlayerLoadingController.ErrorType.ENGINE_INIT_ERROR) {
            addErrorRetryTextView(GamePlayerLoadingController.ErrorType.ENGINE_INIT_ERROR);
        } else if (pType == GamePlayerLoadingController.ErrorType.LOAD_ERROR) {
            addErrorRetryTextView(GamePlayerLoadingController.ErrorType.LOAD_ERROR);
        }
    }

    @Override
    public void setLoadingText(GamePlayerLoadingController.LoadingType pLoadingType, String pGameID, int pProgress) {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        if (mBaseStatus != GamePlayerLoadingController.BaseType.GAME_LOADING) {
            setBaseStatus(GamePlayerLoadingController.BaseType.GAME_LOADING);
        }
        // Entering the information phase always shows the loading row and resets the phase
        // percentage to 0.
        if (pLoadingType == GamePlayerLoadingController.LoadingType.IMFORATION_START) {
            removeErrorRetryTextView();
            addLoadingTextView(false, false);
            mStatusText = PLUGIN_IMFORMATION_PARSE_TEXT;
            mCurrentStatusProgress = 0;
            if (!mIs3GModel) {
                mCalculator.setStatus(GamePlayerProgressCalculator.STATUS_PREPAIR);
            }
        } else if (pLoadingType == GamePlayerLoadingController.LoadingType.PLUGIN_LOADING) {
            // Every PLUGIN_LOADING call sets the calculator to the engine status, even while the
            // user has paused.
            mCalculator.setStatus(GamePlayerProgressCalculator.STATUS_ENGINE);
            // While paused, only the label is restored; the status text and phase progress keep
            // their earlier values.
            if (mLoadingStatus == GamePlayerLoadingController.LoadingType.PLUGIN_LOADING_PAUSE) {
                mLoadingPauseText.setText(PLUGIN_LOADING_PAUSE_TEXT);
            } else if (!TextUtils.isEmpty(pGameID)) {
                // For example, with game id G and downloadSize 1.9, "$" becomes G and "@" becomes
                // 1.9; with downloadSize 0 the "@" stays.
                String text = PLUGIN_DOWNLOADING_TEXT.replace("$", pGameID);
                if (downloadSize != 0) {
                    text = text.replace("@", String.valueOf(downloadSize));
                }
                mCurrentStatusProgress = pProgress;
                if (mIs3GModel) {
                    if (mLoadingPauseText != null) {
                        mLoadingPauseText.setText(PLUGIN_LOADING_PAUSE_TEXT);
                        mLoadingPauseText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mLoadingPauseText != null) {
                        mLoadingPauseText.setText("");
                        mLoadingPauseText.setVisibility(View.GONE);
                    }
                }
                mStatusText = text;
            }
        } else if (pLoadingType == GamePlayerLoadingController.LoadingType.PLUGIN_INSTALLING) {
            String text = PLUGIN_INSTALLING_TEXT;
            if (mLoadingPauseText != null) {
                mLoadingPauseText.setText("");
                mLoadingPauseText.setVisibility(View.GONE);
            }
            // -1 removes the phase percentage during installation unless the overall progress
            // supplies one.
            mCurrentStatusProgress = -1;
            mStatusText = text;
        } else if (pLoadingType == GamePlayerLoadingController.LoadingType.RUNTIME_GAME_LOADING) {
            // Checked before mCurrentStatusProgress is overwritten below: if the previous phase
            // reached 100 the calculator moves to INITGAME, otherwise to RESOURCE.
            if (mCurrentStatusProgress == 100) {
                mCalculator.setStatus(GamePlayerProgressCalculator.STATUS_INITGAME);
            } else {
                mCalculator.setStatus(GamePlayerProgressCalculator.STATUS_RESOURCE);
            }
            hidePauseText();
            mStatusText = RUNTIME_GAME_LOADING_TEXT;
            mCurrentStatusProgress = pProgress;
        } else if (pLoadingType == GamePlayerLoadingController.LoadingType.PLUGIN_LOADING_PAUSE) {
            // The pause label now offers to continue; onClick's next tap on it resumes through
            // PLUGIN_LOADING.
            mLoadingPauseText.setText(PLUGIN_LOADING_CONTINUE_TEXT);
        }
        // Keeps the previous type only across real changes, so repeated calls with the same type
        // do not erase it.
        if (mLoadingStatus != pLoadingType) {
            mLoadingStatusPre = mLoadingStatus;
        }
        mLoadingStatus = pLoadingType;
        refreshLoadingText();
    }

    @Override
    public void setOnClickListener(OnClickListener pOnClickListener) {
        // Only stores the listener for onClick to forward child taps; the listener is not
        // registered on this view itself.
        clickListener = pOnClickListener;
    }

    @Override
    public void setTips(String pTips) {
        if (mBaseStatus == GamePlayerLoadingController.BaseType.GAME_LOADING) {
            mTipsText = pTips;
            refreshLoadingText();
        }
    }
}
