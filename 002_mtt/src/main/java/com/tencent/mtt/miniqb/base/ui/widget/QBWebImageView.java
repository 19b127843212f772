/*
 * Shows a default drawable until a bitmap for the current cache key is found, and then shows that
 * bitmap instead. It first tries a synchronous getFromL1 lookup. Otherwise onDraw calls
 * doGetImageFromNet, which posts a load request to WorkHander on a shared background thread. That
 * thread tries the image manager and getBitmapFromOtherSource, and if both miss it asks UIHandler
 * to start a PictureTask download. The finished download comes back to the worker to be cached and
 * decoded, then goes to the main thread. Every result is matched against the current mCacheKey or
 * mTaskUrl, so late results for an old request are dropped. setImageDrawable wraps each drawable
 * in a StateListDrawable and schedules applyShaders, which builds the rounded-corner or gradient
 * paint used by onDraw.
 */
package com.tencent.mtt.miniqb.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.base.ui.widget.imagecache.QImage;
import com.tencent.mtt.miniqb.base.ui.widget.imagecache.QImageManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskManager;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserverBase;
import com.tencent.mtt.miniqb.basemodule.utils.BitmapUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

import java.lang.ref.WeakReference;

public class QBWebImageView extends QBImageView {

    public static final float DAY_MODE_ALPHA = 1.0F;
    public static final int NIGHT_MODE_ALPHA = -2147483648;

    protected boolean mEnableLoadImg = true;

    /**
     * The content bitmap; when it is null or fails BitmapUtils.isAvailable the view counts as
     * showing the default, and doGetImageFromNet keeps fetching.
     */
    protected Bitmap mBmpInCache = null;      //缓存图片

    /**
     * Time in ms of the last posted load; cancel resets it to 0 so the next draw after a URL
     * change fetches at once.
     */
    long mLastTrigeTime = 0;                    //最后一次取图的时间
    protected Drawable mDefaultBg = null;       //默认图片
    String mCacheKey = "";                      //缓存的key
    String mTaskUrl = "";                       //取图的Url
    /**
     * Raised by onGetImageFailed for the current URL; once it reaches MAX_RETRYCOUNTS no further
     * loads are posted until cancel resets it.
     */
    int mRetryCounts = 0;                       //重试次数
    TaskManager mTaskManager = TaskManager.getInstance();
    /**
     * Built per view at field initialisation; its constructor calls getWorkHandler, so the shared
     * worker thread exists before any message is sent.
     */
    WorkHander mWorkHander = new WorkHander();  //工作线程消息处理
    UIHandler mUIHandler = new UIHandler();     //主线程消息处理
    PictureTask mPictureTask = null;
    boolean mDestoried = false;
    /**
     * Only a weak reference is kept here, while the observer object itself is handed to the
     * PictureTask in MSG_ADD_TASK.
     */
    WeakReference<PictureTaskObserver> mObserver = null;
    protected BitmapDrawable mContentDrawable = null;  //内容图片
    /**
     * The unwrapped drawable last passed to setImageDrawable, compared by identity there and in
     * draw to avoid rebuilding the wrapper on every frame.
     */
    protected Drawable mCurBgDrawable = null;
    String mDefaultBgId;
    /**
     * When true, setCacheKeyAndUrl skips the synchronous getFromL1 lookup, so every bitmap goes
     * through the worker and preprocesBmp.
     */
    boolean mEnablePreprocesBmp = false;  //是否打开预处理
    public QImageManager mQImageManager = QImageManager.getInstance();
    /**
     * One handler shared by all instances, created lazily by getWorkHandler.
     */
    public static Handler mWorkHandler = null;

    public void enablePreprocesBmp(boolean bPre) {
        mEnablePreprocesBmp = bPre;
    }

    /**
     * Shows the given bitmap directly without any fetch; if it is not available, mBmpInCache is
     * still replaced, and draw then falls back to the default drawable.
     */
    public void setContentBitmap(Bitmap bmp) {
        mBmpInCache = bmp;
        if (BitmapUtils.isAvailable(mBmpInCache)) {
            mContentDrawable = new BitmapDrawable(getContext().getResources(), mBmpInCache);
            setContentBg();
        }
    }

    public void initDefaultBg() {
        if (getIsDefaultImg()) {
            setDefaultBg();
        }
    }

    protected void setDefaultBg() {
        setImageDrawable(mDefaultBg);
    }


    protected void setContentBg() {
        setImageDrawable(mContentDrawable);
    }

    /**
     * The displayed image is only replaced while the view is in the default state, so a loaded
     * content image is not overwritten by a new default.
     */
    public void setDefaultBgId(String id) {
        mDefaultBgId = id;
        mDefaultBg = TESResources.getDrawable(mDefaultBgId);
        if (getIsDefaultImg()) {
            setDefaultBg();
        }
    }

    public QBWebImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setUrl(String url) {
        setCacheKeyAndUrl(url, url);
    }

    /**
     * Nothing happens when both key and URL equal the current ones, so repeated calls keep the
     * shown image and any running task. Otherwise pending work is cancelled and the retry count
     * and throttle time are reset before the new request.
     */
    public void setCacheKeyAndUrl(String cacheKey, String taskUrl) {
        if (!TextUtils.equals(cacheKey, mCacheKey) || !TextUtils.equals(taskUrl, mTaskUrl)) {
            cancel();
            mTaskUrl = taskUrl;
            mCacheKey = cacheKey;
            //清除内容图
            mBmpInCache = null;
            mContentDrawable = null;

            //获取缓存图
            if (!mEnablePreprocesBmp) {
                if (mEnableLoadImg && !TextUtils.isEmpty(mCacheKey)) {
                    QImage qimg = mQImageManager.getFromL1(mCacheKey);
                    if (qimg != null) {
                        mBmpInCache = qimg.getBitmap();

                        if (BitmapUtils.isAvailable(mBmpInCache)) {
                            mContentDrawable = new BitmapDrawable(mBmpInCache);
                            setContentBg();
                            // Returning here skips the default drawable; since mBmpInCache is now
                            // available, later draws do not fetch again.
                            return;
                        }
                    }
                }
            }
            //如果获取不到缓存图，或者没打开图片开关，会生成默认图
            setDefaultBg();
        }
    }

    /**
     * After this, UIHandler ignores every message, so results still in flight never reach the
     * view; the shown code never sets mDestoried back to false.
     */
    public void clear() {
        cancel();
        mDestoried = true;
    }

    /**
     * Returns false for null, and for a BitmapDrawable whose bitmap fails isAvailable; any other
     * drawable type counts as usable.
     */
    boolean isDrawableAvailable(Drawable drawable) {
        if (drawable == null) {
            return false;
        } else {
            if (drawable instanceof BitmapDrawable) {
                if (BitmapUtils.isAvailable(((BitmapDrawable) drawable).getBitmap())) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Corrects the displayed drawable right before drawing. With loading on and no usable
        // content, it shows the default, or nothing if the default is unusable. With loading off,
        // it only clears an unusable default.
        if (mEnableLoadImg) {
            if (!BitmapUtils.isAvailable(mBmpInCache)) {
                if (!isDrawableAvailable(mDefaultBg)) {
                    setImageDrawable(null);
                } else {
                    if (mCurBgDrawable != mDefaultBg) {
                        setDefaultBg();
                    }
                }
            }
        } else {
            if (!isDrawableAvailable(mDefaultBg)) {
                setImageDrawable(null);
            }
        }

        // A RuntimeException thrown while drawing is caught and ignored, so the rest of the frame
        // still draws.
        try {
            super.draw(canvas);
        } catch (RuntimeException e) {

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs on every frame while loading is on; the throttle in doGetImageFromNet limits how
        // often work is actually posted.
        if (mEnableLoadImg) {
            //判断是否需要从网上取图片
            doGetImageFromNet();
        }
        // The paint has a shader only after applyShaders found a bitmap; otherwise drawing falls
        // through to the ordinary image view path.
        if (mRoundedCornerNeeded && mPaint.getShader() != null) {
            canvas.drawRoundRect(mRectF, mRx, mRy, mPaint);
        } else if (mLinearGradientNeeded && mPaint.getShader() != null) {
            canvas.drawRect(mRectF, mPaint);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Called on the worker thread after a downloaded image was cached and decoded; it does nothing
     * unless overridden.
     */
    public void onImageGetFromNet(String mKey, Bitmap mBmp) {
        return;
    }

    /**
     * 如果想自己做一个图片获取，或者统一一个图片获取的话，那就在
     * 这儿填充很简单了,如果这儿返回的bmp不是空，那么图片就显示自
     * 已取到的东西。
     */
    protected Bitmap getBitmapFromOtherSource(String key, String url) {
        return null;
    }

    boolean mRoundedCornerNeeded;
    float mRx;
    float mRy;
    BitmapShader mBitmapShader;
    LinearGradient mLinearGradient;
    Paint mPaint = new Paint();
    RectF mRectF = new RectF();
    boolean mLinearGradientNeeded;
    int mGradientFromColor;
    int mGradientToColor;
    float mStartPosition;

    /**
     * Only stores the radii; they take effect when applyShaders next runs, which happens after the
     * next setImageDrawable call with a different drawable.
     */
    public void setRoundedCorner(float rx, float ry) {
        mRoundedCornerNeeded = true;
        mRx = rx;
        mRy = ry;
    }

    /**
     * One-shot listener: it builds the shaders, removes itself, and returns true so the pending
     * draw goes ahead.
     */
    ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            applyShaders();
            getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    };

    /**
     * The shader is cleared first so a shader built from an earlier bitmap is never reused. A
     * StateListDrawable is unwrapped to its current BitmapDrawable. The rect takes the view size
     * at this moment, so later size changes need a new drawable. The gradient runs top to bottom:
     * with startPosition 0.5, the top half gets fromColor, blending to toColor at the bottom.
     * SRC_ATOP lays it over the bitmap only where the bitmap has alpha.
     */
    void applyShaders() {
        Drawable d = getDrawable();
        mPaint.setShader(null);
        if (d != null) {
            BitmapDrawable bd = null;
            if (d instanceof BitmapDrawable) {
                bd = (BitmapDrawable) d;
            } else if (d instanceof StateListDrawable) {
                if (((StateListDrawable) d).getCurrent() instanceof BitmapDrawable) {
                    bd = (BitmapDrawable) ((StateListDrawable) d).getCurrent();
                }
            }
            if (bd != null && bd.getBitmap() != null) {
                if (mLinearGradientNeeded || mRoundedCornerNeeded) {
                    mBitmapShader = new BitmapShader(bd.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    mRectF = new RectF(0, 0, getWidth(), getHeight());
                    Shader shader = mBitmapShader;
                    if (mLinearGradientNeeded) {
                        mLinearGradient = new LinearGradient(0, 0, 0, (float) getHeight(), new int[]{mGradientFromColor, mGradientToColor}, new float[]{mStartPosition, 1}, Shader.TileMode.CLAMP);
                        shader = new ComposeShader(mBitmapShader, mLinearGradient, PorterDuff.Mode.SRC_ATOP);
                    }
                    mPaint.setShader(shader);
                }
            }
        }
    }

    /**
     * Like setRoundedCorner, this only stores values that the next applyShaders run picks up.
     */
    public void setLinearGradient(int fromColor, int toColor, float startPosition) {
        mGradientFromColor = fromColor;
        mGradientToColor = toColor;
        mStartPosition = startPosition;
        mLinearGradientNeeded = true;
    }

    /**
     * Loads are spaced more than 2000 ms apart, and at most two failures per URL are tolerated.
     */
    static final long INTERVAL = 2000;
    static final int MAX_RETRYCOUNTS = 2;

    /**
     * For example, right after cancel mLastTrigeTime is 0, so the first draw posts a load; a draw
     * at +1500 ms posts nothing; one at +2500 ms posts again if there is still no bitmap.
     * removeMessages keeps at most one load queued.
     */
    public void doGetImageFromNet() {
        long mCurTime = System.currentTimeMillis();
        if (mRetryCounts < MAX_RETRYCOUNTS) {
            if (mCurTime - mLastTrigeTime > INTERVAL) {
                if (!BitmapUtils.isAvailable(mBmpInCache)) {
                    mLastTrigeTime = mCurTime;
                    mWorkHander.removeMessages(WorkHander.MSG_LOAD_IMG);
                    Message msg = mWorkHander.obtainMessage(WorkHander.MSG_LOAD_IMG);
                    DataHolder data = new DataHolder();
                    data.mKey = mCacheKey;
                    data.mUrl = mTaskUrl;
                    msg.obj = data;
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * True when loading is switched off or there is no usable content bitmap.
     */
    public boolean getIsDefaultImg() {
        return !mEnableLoadImg || (mBmpInCache == null || !BitmapUtils.isAvailable(mBmpInCache));
    }

    /**
     * Turning loading on only restores the content when it was previously off. Turning it off, or
     * having no usable content, shows the default. The new flag is stored only after the drawable
     * was chosen.
     */
    public void setEnableLoadImg(boolean enable) {
        if (enable && BitmapUtils.isAvailable(mBmpInCache)) { //打开开关,有内容图片
            if (mEnableLoadImg != enable) {
                setContentBg();
            }
        } else { //打开开关，没有内容图片，或者关闭开关
            setDefaultBg();
        }
        mEnableLoadImg = enable;
    }

    /**
     * Drops queued loads and queued task starts, resets the retry and throttle state, and cancels
     * the running download.
     */
    public void cancel() {
        mWorkHander.removeMessages(WorkHander.MSG_LOAD_IMG);
        mUIHandler.removeMessages(UIHandler.MSG_ADD_TASK);
        mRetryCounts = 0;
        mLastTrigeTime = 0;

        if (mPictureTask != null) {
            mTaskManager.cancelPictureTask(mPictureTask);
            mPictureTask = null;
        }
    }

    /**
     * 缓存图片获取成功
     *
     * @param cacheKey
     * @param mBm
     */
    public void onGetImageSuccess(String cacheKey, Bitmap mBm) {
        if (TextUtils.equals(cacheKey, mCacheKey)) {
            mBmpInCache = mBm;
            boolean cacheBmpAvailable = BitmapUtils.isAvailable(mBmpInCache);
            if (cacheBmpAvailable) {
                mContentDrawable = new BitmapDrawable(mBmpInCache);
            }
            if (mEnableLoadImg && cacheBmpAvailable) {
                setContentBg();
            } else {   //打开开关，没有内容图片，或者关闭开关
                setDefaultBg();
            }
        }
    }

    /*
     * 图片获取失败
     */
    public void onGetImageFailed(String taskUrl) {
        mRetryCounts++;
    }

    //内部类，数据结构，过程中需要的数据可以放到这里，比较好用
    static class DataHolder {
        public String mUrl = "";     //图片Url
        public String mKey = "";     //图片缓存Key
        public Bitmap mBmp = null;   //取到的图片
    }

    /**
     * Runs on the single shared worker thread, so loads from all views are handled one at a time
     * there, and overridable hooks such as preprocesBmp run off the main thread.
     */
    class WorkHander extends Handler {
        public static final int MSG_LOAD_IMG = 0;
        public static final int MSG_ON_TASK_COMPLETED = 1;

        public WorkHander() {
            super(getWorkHandler().getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_IMG: {
                    if (msg.obj instanceof DataHolder) {
                        DataHolder data = (DataHolder) msg.obj;
                        try {
                            //从缓存管理器获取缓存图片
                            String key = data.mKey;
                            QImage qImage = null;

                            // An empty key skips the cache lookup, leaving only
                            // getBitmapFromOtherSource.
                            if (!TextUtils.isEmpty(key)) {
                                qImage = mQImageManager.get(key);
                            }

                            if (qImage != null) {
                                data.mBmp = qImage.getBitmap();
                            } else {
                                //从其它来源获取缓存
                                Bitmap bmp = getBitmapFromOtherSource(key, data.mUrl);
                                if (bmp != null) {
                                    data.mBmp = bmp;
                                }
                            }
                            if (BitmapUtils.isAvailable(data.mBmp)) {  //如果获取缓存图片成功
                                if (mEnablePreprocesBmp) {
                                    data.mBmp = preprocesBmp(data.mBmp);
                                }
                                //通知UI线程图片已获取
                                Message message = mUIHandler.obtainMessage(UIHandler.MSG_NOTIFY_IMG_GETTED);
                                message.obj = data;
                                message.sendToTarget();
                            } else { //取缓存图片失败，准备从网上取图片
                                // On a miss, the task is started from the UI thread, where
                                // mPictureTask and mTaskUrl are read and written.
                                Message message = mUIHandler.obtainMessage(UIHandler.MSG_ADD_TASK);
                                message.obj = data;
                                message.sendToTarget();
                            }
                        } catch (Throwable e) {
                        }
                    }
                    break;
                }
                // Downloaded bytes are stored in the image manager and read back to get a decoded
                // bitmap. The key falls back to the task URL when the bind object is missing, or
                // when its key is empty.
                case MSG_ON_TASK_COMPLETED: {
                    if (msg.obj instanceof PictureTask) {
                        PictureTask picTask = (PictureTask) msg.obj;
                        DataHolder dataHolder;
                        byte[] data = picTask.getResponseData();
                        if (picTask.mBindObject instanceof DataHolder) {
                            dataHolder = (DataHolder) picTask.mBindObject;
                        } else {
                            String url = picTask.getTaskUrl();
                            dataHolder = new DataHolder();
                            dataHolder.mKey = url;
                            dataHolder.mUrl = url;
                        }
                        String cacheKey = dataHolder.mKey;

                        if (TextUtils.isEmpty(cacheKey)) {  //如果没有Key,这儿做个容错处理
                            cacheKey = dataHolder.mUrl;
                        }

                        //将图片放入缓存
                        mQImageManager.put(cacheKey, data);

                        //取缓存图片
                        QImage qImg = mQImageManager.get(cacheKey);

                        if (qImg != null) {
                            dataHolder.mBmp = qImg.getBitmap();
                            if (BitmapUtils.isAvailable(dataHolder.mBmp)) {
                                if (mEnablePreprocesBmp) {
                                    dataHolder.mBmp = preprocesBmp(dataHolder.mBmp);
                                }
                                Message message = mUIHandler.obtainMessage(UIHandler.MSG_NOTIFY_IMG_GETTED);
                                message.obj = dataHolder;
                                message.sendToTarget();
                                onImageGetFromNet(dataHolder.mKey, dataHolder.mBmp);
                                break;
                            }
                        }
                        // Reached when nothing came back from the cache or the bitmap is unusable,
                        // and this counts as a failed download.
                        Message message = mUIHandler.obtainMessage(UIHandler.MSG_NOTIFY_TASK_FAILED);
                        message.obj = dataHolder;
                        message.sendToTarget();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Runs on the main looper, so every change that results make to the view's fields happens on
     * the UI thread and only while the view is not cleared.
     */
    class UIHandler extends Handler {
        public static final int MSG_NOTIFY_IMG_GETTED = 0;
        public static final int MSG_NOTIFY_TASK_FAILED = 1;
        public static final int MSG_ADD_TASK = 2;

        public UIHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!mDestoried) {
                switch (msg.what) {
                    case MSG_NOTIFY_IMG_GETTED: {
                        if (msg.obj instanceof DataHolder) {
                            DataHolder data = (DataHolder) msg.obj;
                            // Success is matched by cache key, while failure below is matched by
                            // URL; a mismatch means the request changed meanwhile.
                            if (TextUtils.equals(data.mKey, mCacheKey)) {
                                onGetImageSuccess(data.mKey, data.mBmp);
                                mPictureTask = null;
                            }
                        }
                        break;
                    }
                    case MSG_NOTIFY_TASK_FAILED: {
                        if (msg.obj instanceof DataHolder) {
                            DataHolder data = (DataHolder) msg.obj;
                            if (TextUtils.equals(data.mUrl, mTaskUrl)) {
                                onGetImageFailed(data.mUrl);
                                mPictureTask = null;
                            }
                        }
                        break;
                    }
                    case MSG_ADD_TASK: {
                        if (msg.obj instanceof DataHolder) {
                            DataHolder data = (DataHolder) msg.obj;
                            //如果URL没有跟原来的不同
                            if (TextUtils.equals(mTaskUrl, data.mUrl)) {
                                if (!TextUtils.isEmpty(mTaskUrl)) {
                                    //同一URL的任务已在进行中，不再重复添加
                                    if (mPictureTask != null && !mPictureTask.isCanceled()) {
                                        if (TextUtils.equals(mPictureTask.getTaskUrl(), data.mUrl)) {
                                            break;
                                        }
                                    }

                                    // The observer reports back through this view's handlers, and
                                    // the DataHolder rides along to identify the request.
                                    PictureTaskObserver observer = new PictureTaskObserver();
                                    mObserver = new WeakReference<PictureTaskObserver>(observer);
                                    mPictureTask = new PictureTask(data.mUrl, observer);
                                    mPictureTask.mBindObject = data;
                                    mTaskManager.addTask(mPictureTask);
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one HandlerThread and handler.
     */
    public static synchronized Handler getWorkHandler() {
        if (mWorkHandler == null) {
            HandlerThread workThread = new HandlerThread("QBWebImageViewWorkHandler");
            workThread.start();
            mWorkHandler = new Handler(workThread.getLooper());
        }
        return mWorkHandler;
    }

    /**
     * Completion goes back to the worker thread for caching and decoding, while failure goes
     * straight to the UI thread to count a retry.
     */
    class PictureTaskObserver extends TaskObserverBase {
        @Override
        public void onTaskCompleted(Task task) {
            super.onTaskCompleted(task);

            mTaskManager.taskOver(task);
            Message msg = mWorkHander.obtainMessage(WorkHander.MSG_ON_TASK_COMPLETED);
            msg.obj = task;
            msg.sendToTarget();
        }

        @Override
        public void onTaskFailed(Task task) {
            super.onTaskFailed(task);

            if (task instanceof PictureTask) {
                PictureTask pictureTask = (PictureTask) task;
                DataHolder dataHolder;
                if (pictureTask.mBindObject instanceof DataHolder) {
                    dataHolder = (DataHolder) pictureTask.mBindObject;
                } else {
                    dataHolder = new DataHolder();
                    // Without a bind object only the URL is known, which is all the failure path
                    // matches on.
                    dataHolder.mUrl = task.getTaskUrl();
                }
                Message msg = mUIHandler.obtainMessage(UIHandler.MSG_NOTIFY_TASK_FAILED);
                msg.obj = dataHolder;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Returns the bitmap unchanged unless overridden; it runs on the worker thread only when
     * mEnablePreprocesBmp is set.
     */
    protected Bitmap preprocesBmp(Bitmap bmp) {
        return bmp;
    }


    @Override
    public void setPressed(boolean pressed) {
        superSetPressed(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        superSetEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        superSetSelected(selected);
    }


    protected StateListDrawable mWebImageStateListDrawable;

    /**
     * Each new drawable is wrapped in a StateListDrawable with one wildcard state. Passing the
     * same instance again changes nothing, including the shaders. The listener is removed before
     * being added so it is never registered twice.
     */
    @Override
    public void setImageDrawable(Drawable background) {
        if (mCurBgDrawable != background) {
            mCurBgDrawable = background;
            mWebImageStateListDrawable = new StateListDrawable() {
                // Keeps the last alpha set from outside, so leaving the disabled state restores it
                // instead of staying at 128.
                int mAlphaBackup = 255;

                @Override
                public void setAlpha(int alpha) {
                    super.setAlpha(alpha);
                    mAlphaBackup = alpha;
                }

                @Override
                protected boolean onStateChange(int[] states) {
                    super.setAlpha(mAlphaBackup);
                    if (states != null && states.length > 0) {
                        // In the disabled state the drawable is drawn at 128 of 255, about half
                        // opacity.
                        if (StateSet.stateSetMatches(QBViewResourceManager.mDisableState, states)) {
                            super.setAlpha(128);
                        }
                    }
                    return super.onStateChange(states);
                }
            };

            mWebImageStateListDrawable.addState(new int[]{}, background);
            getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
            getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
            superSetImageDrawable(mWebImageStateListDrawable);
        }

    }
}
