/*
 * Builds a loading dialog with no title that a touch outside it does not dismiss, sized to 84% of
 * the shorter screen side, with a spinning drawable that also shows a percentage above a
 * description line. The constructor sizes and configures the window, then initUI builds a vertical
 * LinearLayout whose dispatchDraw draws a half-transparent black mask over the content when day
 * mode is off. setProgress and setBoxDesc update the two child views. show starts the spinner and
 * applies the stored width before the base show. The inner LoadingImageView animates itself by
 * adding 8 degrees of rotation on each draw and asking for another draw while loading is on.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class TBSLoadingDialog extends DialogBase {


  /**
   * Resource names passed to TESResources.getDrawable: the first for the dialog background, the
   * second for the spinner image.
   */
  private final String x5_midpage_block_dlg_bg = "x5_midpage_block_dlg_bg";
  private final String x5_midpage_loading_normal = "x5_midpage_loading_normal";
  private Context mContext;
  private int mDlgWidth;
  private LoadingImageView mLoadingImageView;
  private  String mDesc;
  private TextView mDescView;
  /**
   * ARGB colour with alpha 0x80 over black, so the night mask darkens the content to about half
   * brightness.
   */
  public final int NIGHTMODE_MASK_COLOR = 0x80000000;

  /**
   * Created on the first night-mode draw and then reused; its bounds are reset on each draw so it
   * follows the root view's size.
   */
  private  Drawable mMask;
   /**
    * Read on each dispatchDraw; setIsDayMode only stores it, so a change appears on the next
    * redraw of the root view.
    */
   private  boolean mIsDayMode = true;

  public TBSLoadingDialog(Context context) {
        super(context);
    mContext = context;
    Context appContext = mContext.getApplicationContext();
    // Uses the shorter side so the width is the same in portrait and landscape; e.g. 1080x1920
    // gives 1080, and 0.84 * 1080 truncates to 907.
    int screenWidth = Math.min(GdiMeasureImpl.getScreenWidth(appContext), GdiMeasureImpl.getScreenHeight(appContext));
    mDlgWidth = (int) (0.84f * screenWidth);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background lets only the root view's own background drawable show.
    getWindow().setBackgroundDrawable(new ColorDrawable(0));
    setCanceledOnTouchOutside(false);
    initUI();
    }

    private void initUI() {
        LinearLayout rootView = new LinearLayout(mContext)
        {
          @Override protected void dispatchDraw(final Canvas canvas)
          {
            // The children are drawn first so that the mask covers them.
            super.dispatchDraw(canvas);
            if ( !mIsDayMode )
            {
              if ( null == mMask)
              {
                mMask = new ColorDrawable(NIGHTMODE_MASK_COLOR);
              }
              mMask.setBounds(0, 0, getWidth(), getHeight());
              mMask.draw(canvas);
            }
          }
        };
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.setOrientation(LinearLayout.VERTICAL);
    rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.setBackgroundDrawable(TESResources.getDrawable(x5_midpage_block_dlg_bg));
        setContentView(rootView);


        /*loading*/
        mLoadingImageView = new LoadingImageView(getContext());
        mLoadingImageView.setTextColor(0xff248bf2);
        mLoadingImageView.setTextSize(UIUtils.dp2px(14f, getContext()));
        mLoadingImageView.setGravity(Gravity.CENTER);
        mLoadingImageView.setLoadingDrawable(TESResources.getDrawable(x5_midpage_loading_normal));
        LinearLayout.LayoutParams loadingViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins put the spinner 90dp below the top and 44dp above the description.
        loadingViewParam.topMargin = UIUtils.dp2px(90f, getContext());
        loadingViewParam.bottomMargin = UIUtils.dp2px(44f, getContext());
        mLoadingImageView.setLayoutParams(loadingViewParam);
        rootView.addView(mLoadingImageView);



        // Has no text until setBoxDesc is called.
        mDescView = new TextView(getContext());
    mDescView.setGravity(Gravity.CENTER);
    mDescView.setTextColor(0xff333333);
    mDescView.setTextSize(16f);
        LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    textViewParam.bottomMargin = UIUtils.dp2px(32f, getContext());
        mDescView.setLayoutParams(textViewParam);

        rootView.addView(mDescView);

    }

  public void setProgress(int progress)
  {
    // E.g. 42 becomes "42%", which LoadingImageView draws through its super.onDraw on top of the
    // spinner.
    mLoadingImageView.setText(progress + "%");

  }

  @Override
  public void show()
  {
    // Resets the rotation to 0 and starts the redraw loop before the window appears.
    mLoadingImageView.startLoading();
    Window window = getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // The window attributes are rewritten on each show: a fixed width from the constructor and a
    // height that wraps the content.
    lp.width = mDlgWidth;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(lp);
    super.show();
  }

  /**
   * 设置提示文字
   *
   * @param boxDesc
   */
  public void setBoxDesc(final String boxDesc) {
    // Makes the description visible, keeps the text in mDesc and puts it into the view.
    mDescView.setVisibility(View.VISIBLE);
    this.mDesc = boxDesc;
    if (null != mDescView) {
      mDescView.setText(mDesc);
    }
  }


  public void setIsDayMode(final boolean isdayMode)
  {
    mIsDayMode = isdayMode;
  }


  /**
   * A text view that draws a drawable rotated around its centre, then draws its text over it, and
   * sizes itself to the drawable.
   */
  class LoadingImageView extends QBTextView {
        Drawable mLoadingDrawable;
        Paint mPaint = new Paint();
        /**
         * Rotation in degrees, kept in the range [0, 360) by onDraw.
         */
        float mCurrDegree = 0;
        boolean mPageLoading = false;


        public LoadingImageView(Context context) {
            super(context);
        }


        public void setLoadingDrawable(Drawable loadingDrawable) {
            mLoadingDrawable = loadingDrawable;
        }

        public void startLoading()
        {
            mPageLoading = true;
            mCurrDegree = 0;
            // postInvalidate works from any thread; the onDraw it triggers keeps the loop going.
            postInvalidate();
        }


        public void stopLoading() {
            // Only clears the flag, so the loop ends after the current frame because onDraw no
            // longer posts another draw.
            mPageLoading = false;
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            int width = 0;

            if (mLoadingDrawable != null) {
                height = mLoadingDrawable.getIntrinsicHeight();
                width = mLoadingDrawable.getIntrinsicWidth();
            }

            if (mLoadingDrawable != null) {
                height = Math.max(height, mLoadingDrawable.getIntrinsicHeight());
                width = Math.max(width, mLoadingDrawable.getIntrinsicWidth());
            }

            if (height == 0 || width == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                setMeasuredDimension(width, height);
            }
        }


        @Override
        protected void onDraw(Canvas canvas) {
            if (mLoadingDrawable != null) {
                // Bounds start at the origin, so the rotation pivot is the drawable's centre; e.g.
                // a 48x48 image turns around (24, 24).
                mLoadingDrawable.setBounds(0, 0, mLoadingDrawable.getIntrinsicWidth(),
                        mLoadingDrawable.getIntrinsicHeight());
                canvas.save();
        canvas.rotate(mCurrDegree, mLoadingDrawable.getIntrinsicWidth() / 2,
                mLoadingDrawable.getIntrinsicHeight() / 2);
                mLoadingDrawable.draw(canvas);
                canvas.restore();

            }
            if (mPageLoading) {
                // E.g. 352 + 8 = 360, which the modulo turns back into 0.
                mCurrDegree += 8.0f;
                mCurrDegree %= 360;
                // Asks for the next frame, so the view keeps redrawing for as long as mPageLoading
                // is true.
                postInvalidate();
            }

            // The text is drawn after the spinner so the percentage sits on top of it.
            super.onDraw(canvas);


        }
    }
}
