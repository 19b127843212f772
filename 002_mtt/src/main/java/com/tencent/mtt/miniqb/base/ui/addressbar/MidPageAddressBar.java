/*
 * Builds and drives the browser's address bar: a title row holding a back control, an address box
 * (icon, editable URL field, refresh and close buttons) and a go button, with a thin loading
 * progress bar laid over the bottom edge. Editing moves through a three-state field status
 * (normal, then selectall when the field is opened, then touched once the user edits). Each text
 * change is classified by getStatus(String) as site, search or cancel, which sets the go label and
 * icon and decides what onClick does. Suggestions come from SmartBoxManager and are posted back to
 * the main thread into the AddressSearchController panel. The constructor builds the views, but
 * nothing responds to touch until initAddressClickListener has been called.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.ui.toolbar.ToolBar;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;
import com.tencent.mtt.miniqb.basemodule.utils.UrlUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;

import java.util.ArrayList;

/**
 * Address bar view that listens to its own buttons, its editor action, suggestion results and
 * search dismissal; several fields are static, so every instance shares the last values written.
 */
@SuppressWarnings("ResourceType")
public class MidPageAddressBar extends FrameLayout implements SmartBoxManager.SmartBoxListener, View.OnClickListener,
        View.OnTouchListener, SearchManager.OnDismissListener, TextView.OnEditorActionListener {

    /**
     * Value of mLastStatus set just before a programmatic title update, so that the text watcher
     * treats the resulting change as a page load and not as user typing; it equals STATUS_CANCEL
     * numerically, but only mLastStatus holds it.
     */
    private static final int PAGE_STATUS_LOADING = 0;
    private LinearLayout mTitleLayout = null;
    private LinearLayout mBackToThirdContainer = null;
    private LinearLayout mAddressBar = null;
    /**
     * Result of the last getStatus(String) call made while editing; onClick on the go button reads
     * it to choose between loading a URL and running a search.
     */
    private int mAddressMode = STATUS_NORMAL;
    public static final int STATUS_CANCEL   =  0;
    public static final int STATUS_SITE     =  1;
    public static final int STATUS_SEARCH   =  2;
    /**
     * Reset value for mLastStatus, written by touch, focus and click handlers so the next text
     * change is handled as user input.
     */
    public static final int STATUS_NORMAL   =  -1;
    public static final int STATUS_BLANK    =  4;
    /**
     * Static, so the entry source given to the latest constructor applies to all instances; initUI
     * reads it to pick the back label.
     */
    private static String mFrom = null;
    private TextView mExit = null;
    private MidPageEditText mUrl = null;
    private ImageView mIcon = null;
    private ImageView mRefresh = null;
    private TextView mGo = null;
    private ImageView mClose = null;
    private Context mContext = null;
    /**
     * Static full-screen flag; when true initUI hides the whole title row.
     */
    private static boolean mIsFull = false;
    private ProcessBarView mPageLoadingProgressBar = null;
    private ProcessCalculator mProgrecessCalulator = null;
    private boolean isLongClick = false;
    private SmartBoxManager mSmartBoxManager = null;
    /**
     * Current time truncated to int, passed unchanged with every suggestion request from this
     * instance.
     */
    private int mSeqNo = (int) System.currentTimeMillis();
    Drawable mMask;
    /**
     * Unfocused titles longer than this are cut to this many characters plus an ellipsis in
     * updateAddressBar.
     */
    private final int MAX_LENGTH = 14;
    private static MidPageAddressBar mInstance = null;
    /**
     * Edit state of the URL field; the touch, key, text and input-connection handlers all read and
     * advance it.
     */
    private UrlViewStatus mUrlViewS= UrlViewStatus.normal;
    /**
     * Static, so a title update on one instance affects how the text watcher of any instance
     * treats the next change.
     */
    private static int mLastStatus    = STATUS_NORMAL;
    EditableInputConnection mEditableInputConnection = null;
    /**
     * Bound to the main looper so that onGetSmartBoxListSuccess can hand its UI work to the main
     * thread whatever thread calls it.
     */
    private Handler mHandler;

    /**
     * normal means the unfocused title display; selectall means the field was just opened with its
     * text fully selected; touched means the user has begun changing the text.
     */
    enum UrlViewStatus {
        normal,
        selectall,
        touched
    }

    /**
     * Input connection created by onCreateInputConnection so that text the keyboard commits while
     * the field is fully selected replaces the whole field.
     */
    public class EditableInputConnection extends BaseInputConnection  {
        MidPageAddressBar mTextView = null;
        public EditableInputConnection (View targetView) {
          // The true flag makes this a full editor connection over the target view's editable
          // text.
          super(targetView, true);
          mTextView = (MidPageAddressBar)targetView;
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            // Private keyboard commands go to onPrivateIMECommand; true is reported whatever that
            // method returns.
            mTextView.onPrivateIMECommand(action, data);
            return true;
        }
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // In selectall state the committed text replaces the entire field in one step and the
            // state becomes touched; in any other state the default commit is used.
            if (mTextView.getEditTextStatus() == UrlViewStatus.selectall) {
                mUrl.setText(text);
                mUrlViewS = UrlViewStatus.touched;
                return true;
            }
            return super.commitText(text, newCursorPosition);
        }
    }

    /**
     * Static entry flags are written before initUI because initUI reads them to build the title
     * row and the back label.
     */
    public MidPageAddressBar(Context context, boolean isFull, String from) {
        super(context);

        mFrom = from;
        mIsFull = isFull;

        mAddressMode = STATUS_NORMAL;
        mContext = context;

        mHandler = new Handler(Looper.getMainLooper());
        // Views must exist before the suggestion manager is registered, since its callbacks update
        // the search panel from the field state.
        initUI();
        initSmartBoxManager();
    }

    /**
     * Creates the suggestion manager once, resets it on every call, registers this bar as its
     * listener only when it is not already, and shares the same manager with the
     * AddressSearchController singleton.
     */
    private void initSmartBoxManager() {
        if (mSmartBoxManager == null) {
            mSmartBoxManager = new SmartBoxManager(mContext);
        }
        mSmartBoxManager.reset();
        if(mSmartBoxManager.getListener() != this){
            mSmartBoxManager.setListener(this);
        }
        AddressSearchController.getInstance().setSmartBoxManagerHandle(mSmartBoxManager);
    }

    /**
     * Builds the view tree: this frame holds the title row and the progress bar; the title row
     * holds the back container, the weighted address box and the go button; the address box holds
     * the icon, field, refresh and close buttons.
     */
    private void initUI() {
        LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                                );
        this.setLayoutParams(containerLp);
        this.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_titlebar_bg"));
        setFocusable(true);
        setFocusableInTouchMode(true);

        FrameLayout.LayoutParams titlelp = new FrameLayout.LayoutParams(
                                          FrameLayout.LayoutParams.MATCH_PARENT,
                                          TESResources.getDimensionPixelSize("x5_midpage_toolbar_height")
                                          );
        mTitleLayout = new LinearLayout(mContext);
        mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTitleLayout.setLayoutParams(titlelp);
        // Full mode hides the title row but keeps the progress bar, which is a separate child of
        // this frame.
        if (mIsFull) {
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
        }

        this.addView(mTitleLayout);

        mBackToThirdContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams backToThirdContainerlp = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        MidPageUtils.dp2px(36));
        int leftMargin = 0;
        int rightMargin = 0;
        backToThirdContainerlp.setMargins(MidPageUtils.dp2px(leftMargin), 0,
                                          MidPageUtils.dp2px(rightMargin),
                                          0
                                          );
        backToThirdContainerlp.gravity = Gravity.CENTER;
        mBackToThirdContainer.setLayoutParams(backToThirdContainerlp);
        mTitleLayout.addView(mBackToThirdContainer);

        mExit = new TextView(mContext);
        LinearLayout.LayoutParams exitlp = new LinearLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                                            );
        exitlp.setMargins(MidPageUtils.dp2px(12), 0, 0, 0);
        exitlp.gravity = Gravity.CENTER;
        mExit.setLayoutParams(exitlp);
        // Default back label, kept when the entry source is the shortcut icon or when the host
        // package name matches neither of the two checked package prefixes.
        String retVaule = "返回";

        // Any throwable while reading the package name is swallowed, leaving the default label in
        // place.
        try{
            if(!TextUtils.isEmpty(mFrom) && mFrom.equalsIgnoreCase("shorticon")){

            }
            else{
                String packageName = mContext.getApplicationContext().getPackageName();
                // indexOf is a substring test, so any package name containing the prefix gets the
                // host-specific label.
                if (packageName.indexOf("com.tencent.mm") >= 0) {
                    retVaule = "返回微信";
                } else if (packageName.indexOf("com.tencent.mobileqq") >= 0) {
                    retVaule = "返回QQ";
                }
            }
        }catch (Throwable e){
        }

        mExit.setText(retVaule);
        mExit.setGravity(Gravity.CENTER);
        mExit.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("x5_midpage_menu_txt_size"));
        mExit.setTextColor(0xFF4C9AFA);
        mBackToThirdContainer.addView(mExit);

        // Zero width with weight 1 lets the address box take all horizontal space left after the
        // back container and go button.
        LinearLayout.LayoutParams addresslp = new LinearLayout.LayoutParams(
                                0,
                                MidPageUtils.dp2px(32)
                                );

        mAddressBar = new LinearLayout(mContext);
        addresslp.setMargins(MidPageUtils.dp2px(12), 0, MidPageUtils.dp2px(12), 0);
        addresslp.gravity = Gravity.CENTER;
        addresslp.weight = 1;
        mAddressBar.setOrientation(LinearLayout.HORIZONTAL);
        mAddressBar.setGravity(Gravity.CENTER);

        mAddressBar.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_addressbar_bg"));
        mTitleLayout.addView(mAddressBar, addresslp);

        mIcon = new ImageView(mContext);
        LinearLayout.LayoutParams iconlp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                            );
        iconlp.gravity = Gravity.CENTER;
        iconlp.setMargins(MidPageUtils.dp2px(8), 0, 0, 0);
        mIcon.setLayoutParams(iconlp);
        String url = null;
        // The starting icon depends on the page currently shown: the search icon only for the
        // simple home page, the URL icon otherwise, including when no window manager or web view
        // exists yet.
        if (MidPageController.getInstance().getWindowManager() != null) {
            MidPageWebView webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
            if ( webview!= null) {
                url = webview.getUrl();
            }
        }
        if (!TextUtils.isEmpty(url) && url.equals("http://res.midpage.example/home/simple_page.html")) {
            mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_search_icon"));
        } else {
            mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_url_icon"));
        }
        mIcon.setScaleType(ScaleType.CENTER);
        mIcon.setFocusable(false);
        mAddressBar.addView(mIcon);

        // The field is single-line, selects all on focus, and sends its Done action to
        // onEditorAction so the keyboard key acts like the go button.
        mUrl = new MidPageEditText (mContext);
        LinearLayout.LayoutParams urlLp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT
                                      );
        urlLp.weight = 1;
        urlLp.setMargins(MidPageUtils.dp2px(8), 0, 0, 0);
        urlLp.gravity = Gravity.CENTER_VERTICAL;
        mUrl.setLayoutParams(urlLp);
        mUrl.setFocusable(true);
        mUrl.setHint("搜索或输入网址");
        mUrl.setTextSize(TypedValue.COMPLEX_UNIT_PX, TESResources.getDimensionPixelSize("x5_midpage_menu_txt_size"));
        mUrl.setTextColor(0xFF333333);
        mUrl.setHighlightColor(Color.parseColor("#ff4c9afa"));
        mUrl.setPadding(0, 0, 0, 0);
        mUrl.setMaxLines(1);
        mUrl.setSingleLine(true);
        mUrl.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        mUrl.setSelectAllOnFocus(true);
        mUrl.setBackgroundDrawable(null);
        mUrl.setOnEditorActionListener(this);
        mUrl.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mAddressBar.addView(mUrl);

        mRefresh = new ImageView(mContext);
        LinearLayout.LayoutParams reflp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                        );
        reflp.setMargins(MidPageUtils.dp2px(8), 0, MidPageUtils.dp2px(8), 0);
        reflp.gravity = Gravity.CENTER;
        mRefresh.setLayoutParams(reflp);
        mRefresh.setScaleType(ScaleType.CENTER);
        mRefresh.setImageDrawable(MidPageUtils.addStateDrawable(
                                  TESResources.getDrawable("x5_midpage_refresh_normal"),
                                  TESResources.getDrawable("x5_midpage_refresh_press"),
                                  TESResources.getDrawable("x5_midpage_refresh_press"))
                                  );
        mAddressBar.addView(mRefresh);

        mClose = new ImageView(mContext);
        LinearLayout.LayoutParams closelp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                            );
        closelp.gravity = Gravity.CENTER;
        closelp.setMargins(MidPageUtils.dp2px(8), 0, MidPageUtils.dp2px(8), 0);
        mClose.setLayoutParams(closelp);
        mClose.setImageDrawable(MidPageUtils.addStateDrawable(
                                TESResources.getDrawable("x5_midpage_title_close_normal"),
                                TESResources.getDrawable("x5_midpage_title_close_press"),
                                TESResources.getDrawable("x5_midpage_title_close_press")
                                ));
        mClose.setScaleType(ScaleType.CENTER);
        // Close and go stay hidden until updateAddressBar switches the bar into editing layout.
        mClose.setVisibility(View.GONE);
        mAddressBar.addView(mClose);

        mGo = new TextView(mContext);
        LinearLayout.LayoutParams golp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                        );
        golp.setMargins(0, 0, MidPageUtils.dp2px(12), 0);
        golp.gravity = Gravity.CENTER;
        mGo.setLayoutParams(golp);
        mGo.setText("进入");
        mGo.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(16));
        mGo.setTextColor(MidPageUtils.createColorStateList(
                              0xFF4C9AFA,
                              0xFF63C3FF,
                              0xFF63C3FF,
                              0xFF4C9AFA));
        mGo.setGravity(Gravity.CENTER);
        mGo.setVisibility(View.GONE);
        mTitleLayout.addView(mGo);

        // Two pixels high and gravity bottom, so the progress bar overlays the bottom edge of the
        // title row inside this frame.
        FrameLayout.LayoutParams progroessbarlp = new FrameLayout.LayoutParams(
                                                LayoutParams.MATCH_PARENT,
                                                MidPageUtils.dp2px(2)
                                                );
        progroessbarlp.gravity = Gravity.BOTTOM;
        mPageLoadingProgressBar = new ProcessBarView(mContext);
        mProgrecessCalulator = new ProcessCalculator();
        mPageLoadingProgressBar.setLayoutParams(progroessbarlp);

        this.addView(mPageLoadingProgressBar);
        initProgressBar();
    }

    /**
     * At night, that is when the mid page reports it is not in day mode, a half-transparent black
     * layer is drawn over all children after they are drawn; the drawable is made once and resized
     * on every draw.
     */
    protected void dispatchDraw(Canvas canvas){
        super.dispatchDraw(canvas);
        if (MidPageController.mMidPage != null && ! MidPageController.mMidPage.isDayMode()) {
            if(mMask == null){
                mMask = new ColorDrawable(0x80000000);
            }
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Done, Go and Search keys all behave as a tap on the go button, so keyboard submission
        // follows the same site, search or cancel path.
        if (actionId == EditorInfo.IME_ACTION_DONE
               || actionId == EditorInfo.IME_ACTION_GO
               || actionId == EditorInfo.IME_ACTION_SEARCH)
           {
               // search for this text
               this.onClick(mGo);
              return true;
           }
          return false;
    }

    /**
     * The bar starts hidden and the calculator starts in status 1, the same status stopProgressBar
     * enters and getStatus reports when there is no calculator.
     */
    private void initProgressBar() {
        mPageLoadingProgressBar.setVisibility(View.INVISIBLE);
        mPageLoadingProgressBar.setProcessBarCalculator(mProgrecessCalulator);
        mProgrecessCalulator.enterStatus((byte)(1));
    }

    public  void  startProgressBar() {
        // Only leaves a status other than 0, so a second start while already in status 0 does not
        // reset the progress to 0.
        if(mProgrecessCalulator != null && mProgrecessCalulator.getCurStatus() != 0){
            mProgrecessCalulator.enterStatus((byte)(0));
            mProgrecessCalulator.setProgress(0, false);
        }
    }

    public void stopProgressBar() {
        if( mProgrecessCalulator != null){
            // Progress is pushed to 100 before the status changes, so the bar reaches its end
            // value before status 1 is entered.
            mProgrecessCalulator.setProgress(100, false);
            mProgrecessCalulator.enterStatus((byte)(1));
        }
    }

    public ProcessCalculator getProgressCalulator() {
        return mProgrecessCalulator;
    }

    /**
     * Public loading status taken from the calculator, or 1 when it is absent; unrelated to the
     * private getStatus(String) text classifier.
     */
    public int getStatus() {
        if(mProgrecessCalulator != null){
            return (int) mProgrecessCalulator.getCurStatus();
        } else {
            return 1;
        }
    }

    public void updatePageLoadingProcessBar(int newProgress) {
        // Does nothing after releaseMemory has cleared the bar view.
        if(mPageLoadingProgressBar != null){
            mProgrecessCalulator.setProgress(newProgress, false);
        }
    }

    /**
     * Marking the status as loading before setting the text makes the text watcher take its
     * loading branch: go and close hidden, refresh and back shown.
     */
    public void updateAddressBarTitle(String title) {
        if(mUrl != null) {
            mLastStatus = PAGE_STATUS_LOADING;
            updateAddressBarTitle(title, null);
        }
    }

    /**
     * Returns the raw field text, which while unfocused may be a truncated title and not a URL.
     */
    public String getAddressBarTitle() {
        return (mUrl.getText() == null) ? null : mUrl.getText().toString();
    }

    /**
     * Sets the text with no home-page check and moves the cursor to the end, unlike the
     * two-argument update, which may blank the title.
     */
    public void updateAddressBarTitleWithSelectData(String title, Drawable id) {
        if(mUrl != null) {

            if (id != null) {
                mIcon.setImageDrawable(id);
            }

            if (title != null) {
                mUrl.setText(title);
                if (mUrl.getText() != null) {
                    mUrl.setSelection(mUrl.getText().length());
                }
            }
            mUrl.postInvalidate();
            mIcon.postInvalidate();
        }
    }
    /**
     * A null title clears the field; a non-null title is shown only when the current web view has
     * a non-empty URL that is neither the simple home page nor the internal home URL, otherwise
     * the field is cleared, so on the home page a title such as Home becomes empty.
     */
    public void updateAddressBarTitle(String title, Drawable id) {
        if(mUrl != null) {
            if(id != null){
                mIcon.setImageDrawable(id);
            }
            if (title == null) {
                mUrl.setText("");
            } else if (title != null ) {
                String url = null;
                if (MidPageController.getInstance().getWindowManager() != null) {
                    MidPageWebView webview = MidPageController.getInstance().getWindowManager().getCurrentWebView();
                    if ( webview!= null) {
                        url = webview.getUrl();
                    }
                }

                if (!TextUtils.isEmpty(url) && !url.equals("http://res.midpage.example/home/simple_page.html")
                        && !url.equals("miniqb://home") && !url.equals("miniqb://home")) {
                    mUrl.setText(title);
                } else {
                    mUrl.setText("");
                }
            }
            mUrl.postInvalidate();
            mIcon.postInvalidate();
        }
    }

    /**
     * Only call once the bar is finished with: clearFocus, the listeners and updateAddressBar read
     * these fields without null checks.
     */
    public void releaseMemory() {
        mExit = null;
        mRefresh = null;
        mUrl = null;
        mClose = null;
        mGo = null;
        mPageLoadingProgressBar = null;
    }
    /**
     * Must run after construction for any control to respond; this bar is the click and touch
     * listener of the back container, refresh, go and close, and its onTouch returns false so
     * default touch handling continues.
     */
    public  void initAddressClickListener() {
        mGo.setOnClickListener(this);
        mClose.setOnClickListener(this);

        mBackToThirdContainer.setOnClickListener(this);
        mRefresh.setOnClickListener(this);

        mGo.setOnTouchListener(this);
        mClose.setOnTouchListener(this);

        mBackToThirdContainer.setOnTouchListener(this);
        mRefresh.setOnTouchListener(this);

        // An empty click listener makes the field clickable; the real tap logic is in the touch
        // listener below.
        mUrl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mUrl.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (ToolBar.getInstance() != null) {
                    ToolBar.getInstance().hideMoreMenu();
                }
                // On devices whose manufacturer string contains mi in lower case, clipboard text
                // is copied between the app and the system clipboard in one direction on focus and
                // the other on blur.
                if(android.os.Build.MANUFACTURER.toLowerCase().contains("mi")){
                    if(hasFocus){
                        MidPageController.getInstance().getMidPageWrapper().setTextToSysClipBoard(mContext);
                    }
                    else{
                        MidPageController.getInstance().getMidPageWrapper().getTextFromSysClipBoard(mContext);
                    }
                }
                // Any focus change ends loading mode, so the next text change is classified as
                // user input.
                mLastStatus = STATUS_NORMAL;
                // On blur the field returns to the normal state, the title layout is restored and
                // the suggestion panel closed; on focus only the suggestion manager is reset,
                // since the editing layout is set by the touch handler on finger up.
                if (hasFocus == false) {
                    mUrlViewS = UrlViewStatus.normal;
                    updateAddressBar(v, hasFocus);
                    AddressSearchController.getInstance().dismiss();
                } else {
                    if (mSmartBoxManager != null) {
                        mSmartBoxManager.reset();
                    }
                }
            }
        });

        mUrl.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                if (ToolBar.getInstance() != null) {
                    ToolBar.getInstance().hideMoreMenu();
                }
                // Classifies only in editing layout (go visible) and not after a programmatic
                // title update; for example typing a word with spaces gives search, a host name
                // gives site, and empty text gives cancel.
                if (mGo.getVisibility() == View.VISIBLE && mLastStatus != PAGE_STATUS_LOADING) {
                    mLastStatus = STATUS_NORMAL;
                    String url = null;
                    if (mUrl.getText() != null) {
                        url = mUrl.getText().toString();
                    }
                    int ret =  getStatus(url);
                    // Site mode: go reads enter, the URL icon is shown and close is offered to
                    // clear the text.
                    if(ret == STATUS_SITE ){
                        mGo.setText("进入");
                        mUrl.setTextColor(0xff333333);
                        mGo.setTextColor(MidPageUtils.createColorStateList(
                                0xFF4C9AFA,
                                0xFF63C3FF,
                                0xFF63C3FF,
                                0xFF4C9AFA));
                        mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_url_icon"));
                        mClose.setVisibility(View.VISIBLE);

                    }
                    else if(ret == STATUS_SEARCH){
                        mGo.setText("搜索");
                        mUrl.setTextColor(0xff333333);
                        mGo.setTextColor(MidPageUtils.createColorStateList(
                                0xFF4C9AFA,
                                0xFF63C3FF,
                                0xFF63C3FF,
                                0xFF4C9AFA));
                        mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_search_icon"));
                        mClose.setVisibility(View.VISIBLE);
                    }
                    else{
                        mGo.setText("取消");
                        mGo.setTextColor(MidPageUtils.createColorStateList(
                                0xFF333333,
                                0xFF4C9AFA,
                                0xFF4C9AFA,
                                0xFF4C9AFA));
                        mClose.setVisibility(View.GONE);
                    }
                    // Stored so the go button acts on the latest classification.
                    mAddressMode = ret;
                } else if (mLastStatus == PAGE_STATUS_LOADING) {
                    mGo.setVisibility(View.GONE);
                    mClose.setVisibility(View.GONE);
                    mRefresh.setVisibility(View.VISIBLE);
                    mBackToThirdContainer.setVisibility(View.VISIBLE);
                }

                // Suggestions are fetched only once the user has edited or the selection is a bare
                // cursor, so the select-all right after opening the field sends no request.
                if(mUrl.getText() != null && (mUrlViewS == UrlViewStatus.touched || mUrl.getSelectionEnd() == mUrl.getSelectionStart())) {
                    if (AddressSearchController.getInstance().isShowing()) {
                        int normalItem = 0;
                        // Up to 4 local site matches are counted and the network is asked for the
                        // rest of 10, so 3 local matches give a request size of 7.
                        ArrayList<SearchDataItem> result = MidPageController.getInstance().mMidPage.getSites(mUrl.getText().toString(), 4);
                        if(result != null){
                            normalItem = result.size();
                        }
                        if (mUrl.getText().toString().length() > 0) {
                            getKeyWordFromNetWork(mUrl.getText().toString(), (10 - normalItem));
                        } else  {
                            AddressSearchController.getInstance().removeAllSearchItem();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(mUrl != null){
                    mUrl.setTextColor(Color.parseColor("#ff333333"));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first change in selectall state moves to touched and shows the cursor.
                if(mUrlViewS == UrlViewStatus.selectall) {
                    mUrlViewS = UrlViewStatus.touched;
                    mUrl.setCursorVisible(true);
                }
            }
        });

        mUrl.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Records the long press for the finger-up handler; returning false lets the
                // default long-press selection behaviour run.
                isLongClick = true;
                return false;
            }
        });

        mUrl.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final  int touchAction = event.getAction();
                switch (touchAction) {
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture clears the long-press flag so only the current touch
                    // counts.
                    isLongClick = false;
                    break;

                case MotionEvent.ACTION_UP:
                    mLastStatus = STATUS_NORMAL;

                    // A tap in normal state opens the editing layout, then falls through to show
                    // or hide the panel below.
                    if (mUrlViewS == UrlViewStatus.normal) {
                        updateAddressBar(v, true);
                    } else if (mUrlViewS == UrlViewStatus.selectall) {
                        if (!isLongClick) {
                            mUrlViewS = UrlViewStatus.touched;
                            if(mUrl.getText() != null) {
                                mUrl.setText(mUrl.getText().toString());
                            }
                            mUrl.setTextColor(0xff333333);
                        }
                        // Both selectall and touched return here, so only a tap from normal state
                        // reaches the panel code.
                        return false;
                    } else if (mUrlViewS == UrlViewStatus.touched) {
                        return false;
                    }

                    // Acts as a toggle: an open panel is closed, otherwise it is opened.
                    if (AddressSearchController.getInstance().isShowing()) {
                        AddressSearchController.getInstance().dismiss();
                    } else if (MidPageController.mMidPage != null) {
                        // On the home page or the simple home page the panel is opened in its
                        // non-normal-page form and the title is cleared with the search icon.
                        int isNormalPage = View.VISIBLE;
                        if (MidPageController.mMidPage.isHomePage()) {
                            isNormalPage = View.GONE;
                            MidPageController.mMidPage.updateAddressTitle("", TESResources.getDrawable("x5_midpage_search_icon"));
                        } else  if (!TextUtils.isEmpty(MidPageController.mMidPage.getMainWebUrl()) && MidPageController.mMidPage.getMainWebUrl().equals("http://res.midpage.example/home/simple_page.html")) {
                            isNormalPage = View.GONE;
                            MidPageController.mMidPage.updateAddressTitle("", TESResources.getDrawable("x5_midpage_search_icon"));
                        }
                        String text = null;
                        MidPageWebView view = MidPageController.getInstance().getWindowManager().getCurrentWebView();
                        if (view != null) {
                            text = view.getUrl();
                        }
                        // An empty field passes a null URL to the panel, so it is not offered the
                        // current page address.
                        if (mUrl.getText() == null || mUrl.getText() != null && TextUtils.isEmpty(mUrl.getText().toString())) {
                            text = null;
                        }
                        AddressSearchController.getInstance().showPanel(mContext, mUrlViewS, isNormalPage == View.VISIBLE, text);
                    }
                    break;
                }
                return false;
            }
        });

        mUrl.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the delete key is handled; returning false below lets the field also
                // process it.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    MidPageWebView view = MidPageController.getInstance().getWindowManager().getCurrentWebView();
                    String text = null;
                    if (view != null) {
                        text = view.getUrl();
                    }
                    // A missing page URL becomes empty, which stops the first delete from clearing
                    // the field.
                    if (text == null) {
                        text = "";
                    }
                    // The first delete in selectall state clears the whole field in one step,
                    // except when the current page URL is empty or the internal home URL, and
                    // hides close.
                    if( mUrlViewS == UrlViewStatus.selectall) {
                        mUrlViewS = UrlViewStatus.touched;
                        if (mUrl != null) {
                            if (!TextUtils.isEmpty(text) && !text.equalsIgnoreCase("miniqb://home")) {
                                mUrl.setText("");
                            }
                        }
                        if (mClose != null) {
                            mClose.setVisibility(View.GONE);
                        }
                    }
                    // Once the field is empty the direct search entry is removed from the panel.
                    if ((mUrl.getText() == null) || (mUrl.getText() != null && TextUtils.isEmpty(mUrl.getText().toString()))) {
                        AddressSearchController.getInstance().removeDirectSearchItem();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Forwards the key, the fixed value 10, the caller's size and this instance's sequence number
     * to the suggestion manager; nothing is sent when there is no manager.
     */
    private void getKeyWordFromNetWork(String key, int size) {
        if (mSmartBoxManager != null) {
            mSmartBoxManager.request(key, 10, size, 0, mSeqNo);
        }
    }

    /**
     * Clearing the field's focus triggers its blur handler, which restores the title layout; the
     * suggestion manager is then disconnected.
     */
    public void clearFocus() {
        mUrl.clearFocus();
        if (mSmartBoxManager != null) {
            mSmartBoxManager.disConnect();
        }
    }

    /**
     * No action is taken when search is dismissed.
     */
    @Override
    public void onDismiss() {
    }

    /**
     * Returns a new EditableInputConnection, kept in the field, only when this view reports itself
     * as an enabled text editor, otherwise null; the super call still fills outAttrs.
     */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        EditableInputConnection mEditableInputConnection = null;
        if (onCheckIsTextEditor() && isEnabled()){
            this.mEditableInputConnection = new EditableInputConnection(this);
            mEditableInputConnection = this.mEditableInputConnection;
            super.onCreateInputConnection(outAttrs);
        }
        return mEditableInputConnection;
    }

    /**
     * Losing focus drops the stored connection so a fresh one is made the next time input starts.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if(!focused && mEditableInputConnection != null) {
            mEditableInputConnection = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Every control except close disconnects the suggestion manager after acting; close keeps
        // it so suggestions continue for new input.
        boolean disconnect = true;
        mLastStatus = STATUS_NORMAL;
        // Back hides the more menu, closes the middle page when one exists, and records a usage
        // statistic either way.
        if (v == mBackToThirdContainer) {
            if (MidPageController.mMidPage != null) {
                if (ToolBar.getInstance() != null) {
                    ToolBar.getInstance().hideMoreMenu();
                }
                MidPageController.getInstance().closeMiddlePage();
            }
            TBSStatManager.getInstance().userBehaviorStatistics("AATQB30");
        } else if (v == mRefresh) {
            if (MidPageController.mMidPage != null) {
                if (ToolBar.getInstance() != null) {
                    ToolBar.getInstance().hideMoreMenu();
                }
                MidPageController.mMidPage.doRefresh();
            }
        } else if (v == mGo) {
            if (ToolBar.getInstance() != null) {
                ToolBar.getInstance().hideMoreMenu();
            }
            String url = null;
            if(mUrl != null && mUrl.getText() != null) {
                url = mUrl.getText().toString();
            }
            // Typing the internal home URL enters the home page directly when the home view is
            // active, returning before the disconnect step.
            if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase("miniqb://home")) {
                MidPageWebView webview = MidPageController.getInstance().getWindowManager().getHomeView();
                if (webview.isActive() && MidPageController.mMidPage != null) {
                    MidPageController.mMidPage.enterHomePage(false);
                    return;
                }
                url = "miniqb://home";
            }
            // Site mode loads the resolved URL, or the raw text when it cannot be resolved.
            if (mAddressMode == STATUS_SITE) {
                String  recUrl = QBUrlUtils.resolvValidUrl(url);
                if ( recUrl != null) {
                    url = recUrl;
                }
                if (MidPageController.mMidPage != null && url != null) {
                    MidPageController.mMidPage.loadUrl(url);
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB29");
            } else if (mAddressMode == STATUS_SEARCH) {
                if (MidPageController.mMidPage != null && url != null) {
                    String key = MidPageUtils.getValidSearchKey(url);
                    MidPageController.mMidPage.loadUrl(MidPageUtils.MIDPAGE_SEARCH_ENGINE + key);
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AATQB28");
            }

            // Moving focus to the mid page blurs the field, which restores the title layout
            // through its focus handler.
            if (MidPageController.mMidPage != null) {
                MidPageController.mMidPage.requestFocus();
            }
        } else if(v == mClose) {
            if (ToolBar.getInstance() != null) {
                ToolBar.getInstance().hideMoreMenu();
            }
            // Close clears the text only in editing layout; the empty text then sends the text
            // watcher to cancel mode.
            if (mGo != null && mGo.getVisibility() == View.VISIBLE) {
                mUrlViewS = UrlViewStatus.touched;
                if(mUrl != null) {
                    mUrl.setText("");
                }
                if (mClose != null) {
                    mClose.setVisibility(View.GONE);
                }
            }
            disconnect = false;
            AddressSearchController.getInstance().removeDirectSearchItem();
        }
        if (mSmartBoxManager != null && disconnect) {
            mSmartBoxManager.disConnect();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Switches between editing layout (isfocus true) and title layout (false); the focus and touch
     * handlers call it.
     */
    private void updateAddressBar(View v, boolean isfocus) {
        if (isfocus == true) {
            mGo.setVisibility(View.VISIBLE);
            mClose.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.GONE);
            // On a main page the field gets the page URL selected in full and drawn white over the
            // blue highlight colour set in initUI, and the state becomes selectall; an empty URL
            // returns early with back still visible.
            if (MidPageController.mMidPage != null && MidPageController.mMidPage.isMainPage()) {
                String currUrl = MidPageController.mMidPage.getMainWebUrl();
                if (TextUtils.isEmpty(currUrl)) {
                    return;
                }
                SpannableString string = new SpannableString(currUrl);
                int start = 0;
                int end = currUrl.length();
                BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(0xFF5DB0FF);
                string.setSpan(backgroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mUrl.setText(currUrl);
                mGo.setText("进入");
                mGo.setTextColor(MidPageUtils.createColorStateList(
                                                0xFF4C9AFA,
                                                0xFF63C3FF,
                                                0xFF63C3FF,
                                                0xFF4C9AFA));
                if(mUrl.getText() != null && !TextUtils.isEmpty(mUrl.getText().toString())) {
                    mUrl.selectAll();
                }
                mUrlViewS = UrlViewStatus.selectall;
                mUrl.setTextColor(Color.parseColor("#ffffffff"));
            } else if (MidPageController.mMidPage != null && MidPageController.mMidPage.isHomePage()) {
                if( MidPageController.mMidPage.getHomeWebUrl() == null )
                     return;
                mGo.setText("进入");
                mUrl.setTextColor(0xFF333333);
                mGo.setTextColor(MidPageUtils.createColorStateList(
                                0xFF4C9AFA,
                                0xFF63C3FF,
                                0xFF63C3FF,
                                0xFF4C9AFA));
                mUrlViewS = UrlViewStatus.selectall;
            }
            mBackToThirdContainer.setVisibility(View.GONE);
        } else {
            // Title layout: go and close hide, back and refresh show, the title of the current
            // page is restored and the keyboard is hidden.
            InputMethodManager imm  = (InputMethodManager) mContext
                                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mGo.setVisibility(View.GONE);
            mClose.setVisibility(View.GONE);
            mBackToThirdContainer.setVisibility(View.VISIBLE);
            mRefresh.setVisibility(View.VISIBLE);

            mUrl.setTextColor(0xFF333333);
            String title = null;
            // Main page shows its title with the URL icon; home page shows empty text with the
            // search icon; when neither holds the title stays null and the field is cleared.
            if (MidPageController.mMidPage != null && MidPageController.mMidPage.isMainPage()) {
                title = MidPageController.mMidPage.getMainWebTitle();
                mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_url_icon"));
            } else if (MidPageController.mMidPage != null && MidPageController.mMidPage.isHomePage()) {
                title = "";
                mIcon.setImageDrawable(TESResources.getDrawable("x5_midpage_search_icon"));
            }
            try {
                if(!TextUtils.isEmpty(title))
                {
                    // A 20-character title, for example, becomes its first 14 characters followed
                    // by three dots, 17 characters in all.
                    if (title.length() > MAX_LENGTH)
                    {
                        mUrl.setText(title.subSequence(0, MAX_LENGTH) + "...");
                    }
                    else
                    {
                         mUrl.setText(title);
                    }
                }else{
                    mUrl.setText("");
                }
            } catch (Exception e) {
                mUrl.setText("");
            }
            mUrl.setTextColor(0xFF333333);
            // The keyboard is closed using the window token of the view that lost focus.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            mUrlViewS = UrlViewStatus.normal;
        }
    }

    /**
     * Classifies field text as site, search or cancel: empty gives cancel; special URLs give site;
     * text of only digits and dots is a site only when UrlUtils accepts it as an IP address;
     * otherwise the text defaults to search and must pass the domain and host checks below to
     * become a site.
     */
    private int getStatus(String keyWord) {
        int ret = 0;
        if (TextUtils.isEmpty(keyWord)) {
            ret = STATUS_CANCEL;
        } else {
            // The ideographic full stop is treated as a dot, so a domain typed with a Chinese
            // keyboard is still recognised.
            keyWord = keyWord.replace("。", ".");
            String lowerCaseKeyWord = keyWord.toLowerCase();
            if (QBUrlUtils.isSpecialUrl(lowerCaseKeyWord)) {
                ret = STATUS_SITE;
            } else {
                int indexOfSlash = keyWord.indexOf('/');
                if (indexOfSlash == -1 && keyWord.endsWith("\\.")) {
                    ret = STATUS_SEARCH;
                } else {
                    ret = STATUS_SEARCH;
                    // Removing dots leaves only digits for inputs such as an IP address, which
                    // selects the numeric path.
                    String temp = keyWord.replaceAll("\\.", "");
                    if (!TextUtils.isEmpty(temp)
                            && StringUtils.isNumeric(temp)) {
                        try {
                            if (UrlUtils.isIpUrl(keyWord)) {
                                return STATUS_SITE;
                            } else {
                                ret = STATUS_SEARCH;
                            }
                        } catch (Exception e) {
                            ret = STATUS_SEARCH;
                        }
                    } else {
                        // Domain checks apply only to text with no slash.
                        if (indexOfSlash == -1) {
                            int len = lowerCaseKeyWord.length();
                            int dotLen = 0;
                            // Two or more trailing dots mean search, for example abc.. ; a single
                            // trailing dot is allowed.
                            for (int it = len - 1; it >= 0; it--) {
                                if (lowerCaseKeyWord.charAt(it) != '.') {
                                    break;
                                }
                                dotLen += 1;
                                if (dotLen > 1) {
                                    return (ret = STATUS_SEARCH);
                                }
                            }

                            String[] seg = lowerCaseKeyWord.split("\\.");
                            // Splitting text made only of dots, such as a single dot, yields no
                            // segments, so it is a search.
                            if (seg.length == 0) {
                                return (ret = STATUS_SEARCH);
                            }
                            if (seg != null && seg.length > 1) {
                                String lastSegment = seg[seg.length - 1];
                                // A Chinese last segment is a site only when it is one of the four
                                // words isChineseDomain accepts.
                                if (StringUtils.haveChineseChar(lastSegment)) {
                                    return isChineseDomain(lastSegment) ? STATUS_SITE
                                            : STATUS_SEARCH;
                                }
                                // A last segment of one character, as in a.b, or all digits, as in
                                // abc.12, cannot be a top-level domain, so the text is a search.
                                if (lastSegment.length() < 2) {
                                    return (ret = STATUS_SEARCH);
                                }
                                if ((StringUtils.isNumeric(lastSegment) == true)) {
                                    return (ret = STATUS_SEARCH);
                                }
                            }
                        }

                        String host = UrlUtils.stripPath(keyWord);
                        if (!StringUtils.isEmpty(host) && (host.indexOf(' ') != -1 || host.indexOf('@') != -1)) {
                            ret= STATUS_SEARCH;
                        } else {
                            String  recUrl = QBUrlUtils.resolvValidUrl(keyWord);
                            if ("http:".equals(lowerCaseKeyWord)
                                    || "http:/".equals(lowerCaseKeyWord)
                                    || keyWord.startsWith("http://")
                                    || recUrl != null) {
                                ret = STATUS_SITE;
                            }
                            // A leading colon forces search even after the site checks.
                            if (keyWord.startsWith(":")) {
                                ret = STATUS_SEARCH;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Exact match against four fixed Chinese top-level domain words; an empty or null string is
     * never accepted.
     */
    private static boolean isChineseDomain(String domain) {
        if (!StringUtils.isEmpty(domain) &&
                ("中国".equals(domain)
                        || "网络".equals(domain)
                        || "公司".equals(domain) || "世界".equals(domain))) {
            return true;
        }
        return false;
    }

    /**
     * In selectall state the text under the req key of the command bundle replaces the field and
     * the state returns to normal; other states ignore the command.
     */
    private boolean onPrivateIMECommand(String action, Bundle data) {
        if(mUrlViewS == UrlViewStatus.selectall) {
            String word = data.getString("req");
            mUrl.setText(word);
            mUrlViewS = UrlViewStatus.normal;
        }
        return false;
    }

    /**
     * Read by the input connection to decide whether committed text replaces the whole field.
     */
    public UrlViewStatus getEditTextStatus() {
        return mUrlViewS;
    }

    /**
     * Posts all panel updates to the main thread: direct suggestions are inserted when the keyword
     * is non-empty, then up to 4 local site matches are merged with the current field state.
     */
    @Override
    public void onGetSmartBoxListSuccess(final String keyWord,
            final ArrayList<AssociationalWordInfo> list,
            final ArrayList<AssociationalWordInfo> moreList,
            final int maxnum) {
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                if (!TextUtils.isEmpty(keyWord) && AddressSearchController.getInstance() != null) {
                    AddressSearchController.getInstance().insertDirectorySearchItem(mContext, keyWord, list,
                                                                                 moreList, maxnum);
                }

                if (keyWord != null && AddressSearchController.getInstance() != null && MidPageController.getInstance().mMidPage != null) {
                    ArrayList<SearchDataItem> result = MidPageController.getInstance().mMidPage.getSites(keyWord, 4);
                    AddressSearchController.getInstance().updateSearchItemData(mContext, keyWord, mUrlViewS, result);
                }

            }
        });
    }

    @Override
    public void onGetSmartBoxListFailed() {
    }
}
