/*
 * Shows a local document full-screen inside a transparent dialog: a top bar, an embedded
 * TbsReaderView, and in the default style a bottom bar with share and open buttons. The
 * constructor parses optional style data, builds the views, hands a parameter Bundle to the reader
 * view, and then adds the bottom bar. The path string may be a plain path or a JSON object with
 * "path", "ext" and "token" fields, which the getFile* helpers unpack. The reader reports back
 * through onCallBackAction, which can hide or show the bars or open the file late. Closing runs
 * through a flip animation, then dismiss, which stops the reader and may send an exit broadcast.
 */
package com.tencent.mtt.filereader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.ui.popup.QBPopupMenu;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.IntentFilterCallback;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSActivityPicker;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.MttFileUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ViewFlipperAnimationListener;
import com.tencent.mtt.miniqb.utils.FileUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FileReaderView extends Dialog implements
		TbsReaderView.ReaderCallback {
	private static final String TAG = "FileReaderView";

	/**
	 * Height in pixels of both the top bar and the bottom bar. It must be set before
	 * handleOpenFile and initToolBar, which read it.
	 */
	int mBarHeight;
	/**
	 * Set by the first doBackAnimation so that a second back press during the flip animation does
	 * not start it again.
	 */
	private boolean mExiting;
	/**
	 * Records the state asked for by the last setBarHidden call. The animation end listeners read
	 * it to decide whether to make the bars INVISIBLE.
	 */
	private boolean mIsHidden;
	/**
	 * Guards setBarHidden against overlapping animations. Action 5000 also reports it to the
	 * reader.
	 */
	private boolean mIsAnimating;

	private String KEY_FEATRUE_ID = "REQ_FEATURE_ID";

	private TbsReaderView mTbsReaderView;

	/**
	 * Static, and written by initUI from mPath. Every later helper reads the path from here rather
	 * than from mPath.
	 */
	private static String mFilePath;

	private static final String ext = null;

	private final String DIR_READER_TEMP = "TbsReaderTemp";

	/**
	 * Temp root on external storage. getReaderTemp uses it only when MttFileUtils reports an SD
	 * card.
	 */
	private final String SDCARD_TBS_READER_TEMP_DIR = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "tencent"
			+ File.separator
			+ "tbs"; // 存放临时文件的目录

	/**
	 * This field is never read; dismiss declares its own local token from getFileToken.
	 */
	private String token = "";

	Context mContext;
	ReaderTopBar mTopBar; // 顶部栏
	ReaderToolBar mToolBar; // 底部工具栏

	LinearLayout mContainView;
	FrameLayout mRootView;

	private GestureViewFlipper mFliper;
	Bitmap mBackgroundScreenShot;

	/**
	 * Ordinal of MINIQB_FILEREADER_STYLE, and 0 (default) unless the style data gives a parseable
	 * integer. Any non-zero value selects the alternate top bar class and leaves out the bottom
	 * bar.
	 */
	int mStyle;
	int mTopBarBackgroundColor;

	/**
	 * Stays null when no style data is passed, in which case the top bar never gets setData.
	 */
	Map<String, String> mStyleData;

	/**
	 * Map keys read by prepareUIStyleData: "style" holds an integer ordinal, "topBarBgColor" holds
	 * a string accepted by Color.parseColor.
	 */
	public static final String FILERADER_STYLE = "style";

	public static final String FILERADER_TOPBAR_BG_COLOR = "topBarBgColor";

	public static enum MINIQB_FILEREADER_STYLE {
		MINIQB_FILEREADER_DEFAULT_STYLE, MINIQB_FILEREADER_WECHAT_STYLE
	}

	/**
	 * The extra key, permission and action used by dismiss for the exit broadcast. Only receivers
	 * holding that permission get it.
	 */
	private String FILEREADER_EXIT_BROADCAST_DATA = "filereader_exit_broadcast_data";

	private String FILEREADER_EXIT_BROADCAST_PERMISSION_DESC = "com.tencent.mm.permission.MM_MESSAGE";
	private String FILEREADER_EXIT_BROADCAST_ACTION_DESC = "com.tencent.mm.ui.ACTION_MINIQB_CALLBACK";

	/**
	 * Saved by handleOpenFile so that callback 5012 can open the same parameters again once the
	 * reader reports it is ready.
	 */
	Bundle mFileBundle = null;

	private String mPath = null;

	/**
	 * The order matters: style data is parsed first because initUI picks the top bar class and
	 * toolbar visibility from mStyle.
	 */
	public FileReaderView(Context context, String path, Map<String, String> data) {
		super(context, TESResources.loadIdentifierResource(
				"x5_dialogTheme", "style"));
		mPath = path;
		mExiting = false;
		mIsHidden = false;
		mIsAnimating = false;
		mFliper = null;
		mBackgroundScreenShot = null;

		mStyle = 0;
		mTopBarBackgroundColor = -1;
		mStyleData = null;
		prepareUIStyleData(data);
		initUI(context);

	}

	/**
	 * Each parse failure is swallowed, so bad input falls back to the defaults. For example, style
	 * "x" leaves mStyle 0 and colour -1, while style "1" gives colour -13223363. An explicit
	 * topBarBgColor such as "#FF0000" then overrides either value.
	 */
	private void prepareUIStyleData(Map<String, String> data) {
		if (data != null) {
			try {
				if (data != null && data.containsKey(FILERADER_STYLE)) {
					String style = data.get(FILERADER_STYLE);
					if (!TextUtils.isEmpty(style)) {
						mStyle = Integer.parseInt(style);
					}
				}
			} catch (Exception e) {
				;
			}

			// A style other than 0 or 1 keeps the colour at -1 here.
			if (mStyle == MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_DEFAULT_STYLE
					.ordinal()) {
				mTopBarBackgroundColor = -1;
			} else if (mStyle == MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_WECHAT_STYLE
					.ordinal()) {
				mTopBarBackgroundColor = -13223363;
			}
			try {
				if (data != null && data.containsKey(FILERADER_TOPBAR_BG_COLOR)) {
					String backcolor = data.get(FILERADER_TOPBAR_BG_COLOR);
					if (!TextUtils.isEmpty(backcolor)) {
						mTopBarBackgroundColor = Color.parseColor(backcolor);
					}
				}
			} catch (Exception e) {
				;
			}
			// The colour goes into the map as a decimal string, for example "-1" for the default,
			// not as the original hex text.
			mStyleData = new HashMap<String, String>();
			mStyleData.put(FILERADER_TOPBAR_BG_COLOR,
					Integer.toString(mTopBarBackgroundColor));
		}
	}

	/**
	 * The steps are ordered. mRootView has to exist before handleOpenFile adds the reader view to
	 * it. The toolbar is added last, so it sits above the reader in the FrameLayout's drawing
	 * order.
	 */
	private void initUI(Context cx) {
		mContext = cx;
		mFilePath = mPath;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		// No dim behind and focus allowed, so the full-screen transparent dialog looks like a page
		// and still receives keys.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		WindowManager.LayoutParams windowLP = window.getAttributes();
		windowLP.gravity = Gravity.LEFT | Gravity.TOP;
		windowLP.y = 0;

		window.setAttributes(windowLP);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 去除黑色边框

		super.setCanceledOnTouchOutside(true);

		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		mContainView = new ContainLinearLayout(getContext());
		LinearLayout.LayoutParams containlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		mContainView.setOrientation(LinearLayout.VERTICAL);
		mContainView.setLayoutParams(containlp);

		// Read later by the reader height in handleOpenFile and by the toolbar layout, so it must
		// be set before both.
		mBarHeight = MidPageUtils.dp2px(48);

		if (mStyle == MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_DEFAULT_STYLE
				.ordinal()) {
			mTopBar = new ReaderTopBar(getContext());
		} else {
			mTopBar = new ReaderTopBarWeChat(getContext());
		}
		if (mStyleData != null) {
			mTopBar.setData(mStyleData);
		}
		mTopBar.init(mBarHeight);

		// 设置回退按钮的点击事件
		mTopBar.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TBSStatManager.getInstance().userBehaviorStatistics("AHNG712");
				doBackAnimation();
			}
		});

		String title = getFileName(mFilePath);
		if (TextUtils.isEmpty(title)) {
			// Fallback title when the path is empty or JSON without a usable "path".
			title = "文件名";
		}
		mTopBar.setTitle(title);

		// 设置右侧按钮可点击，点击弹出菜单
		mTopBar.setRightBtnCanPressed(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TBSStatManager.getInstance().userBehaviorStatistics("AHNG703");
				doShowPopupMenu();
			}
		});

		mContainView.addView(mTopBar);

		mRootView = new FrameLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mRootView.setLayoutParams(lp);
		mContainView.addView(mRootView);

		// 手势翻滚，关闭清理操作
		mFliper = new GestureViewFlipper(cx);

		mFliper.setFunctionWindowNeedGesture(false);

		mFliper.addView(mContainView, 0);

		LinearLayout.LayoutParams lp_flip = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mFliper.setLayoutParams(lp_flip);
		
		mFliper.setAnimationListener(new ViewFlipperAnimationListener(){

			@Override
			public void onAnimationStart(int flipType) {
			}

			@Override
			public void onAnimationEnd(int flipType, boolean isSwitch) {
				// Flip types 0 and 2 both end in close, which dismisses the dialog. Other types
				// are ignored.
				switch (flipType) {
                case 0:
                {
                	close();
                	TBSStatManager.getInstance().userBehaviorStatistics("AHNG705");
                }
                break;
                case 2:
                	close();
                	TBSStatManager.getInstance().userBehaviorStatistics("AHNG705");
                	break;
				}
			}

			@Override
			public void onAnimation(float rate, int flipType) {
			}

			@Override
			public void isTouchMoveStart() {
			}
			
		});
		
		super.setContentView(mFliper);

		// Passes mPath, but the helpers inside read the static mFilePath, which initUI has already
		// set to the same value.
		handleOpenFile(cx, mPath);

		TbsReaderView.getResDrawable(getContext(), 5016);

		initToolBar();
	}

	// 判断一个文件是否在当前支持的ext类型之中
	public static boolean isSupportExt(Context context, String filepath) {
		boolean isSupportByPlatform = ReaderWizard
				.isSupportCurrentPlatform(context);

		boolean isSupportByExt = ReaderWizard.isSupportExt(getFileExt(filepath));

		if (!isSupportByExt) {
			TBSStatManager.getInstance().userBehaviorStatistics(
					"AHNG711" + getFileExt(filepath));
		}

		return isSupportByPlatform && isSupportByExt;
	}

	/**
	 * 此函数处理文件
	 */
	private boolean handleOpenFile(Context context, String filepath) {
		boolean ret = true;
		Bundle fileParam = new Bundle();

		// 文件路径
		fileParam.putString("filePath",
				getFilePath(mFilePath));

		// 是否显示菜单
		fileParam.putBoolean("menu_show", false);

		fileParam.putString("fileExt", getFileExt(filepath));

		// 临时文件目录
		fileParam.putString("tempPath",
				this.getReaderTemp(context));

		try {
			WindowManager wm = (WindowManager) context
					.getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
			// Content height is the screen height minus one bar and the status bar. For example,
			// 1920 - 96 - 50 = 1774 px. Any failure just leaves the key out.
			int height = wm.getDefaultDisplay().getHeight()
					- mBarHeight - DeviceUtils.getStatusBarHeight();
			fileParam
					.putInt("set_content_view_height", height);
		} catch (Throwable e) {

		}
		// Saved before preOpen, so a 5012 callback that arrives during or after preOpen finds the
		// bundle ready.
		mFileBundle = fileParam;
		if (mTbsReaderView == null) {
			mTbsReaderView = new TbsReaderView(context, this);
		}

		boolean ideaRet = mTbsReaderView.preOpen(
				getFileExt(mFilePath), false);

		if (ideaRet) {
			mTbsReaderView.openFile(fileParam);
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// The reader view goes under the toolbar, which initToolBar adds to the same FrameLayout
		// afterwards.
		mRootView.addView(mTbsReaderView, lp);
		return ret;

	}

	/**
	 * The screenshot view goes in at index 0, in front of the content container, and becomes the
	 * page that showPrevious reveals when leaving. A null bitmap adds nothing.
	 */
	public void setScreenShot(Bitmap bm) {
		if (bm != null) {
			try {
				mBackgroundScreenShot = bm;
				View bgview = new View(mContext);
				bgview.setBackgroundDrawable(new BitmapDrawable(
						mBackgroundScreenShot));

				mFliper.addView(bgview, 0);

			} catch (Exception e) {

			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBackAnimation();
			handle = true;
		} else {
			handle = super.onKeyUp(keyCode, event);
		}
		return handle;
	}

	@Override
	public void show() {

		super.show();

	}

	public void doEnterAnimation() {
	}

	/**
	 * Only starts the flip; the actual close happens in the flipper's onAnimationEnd.
	 */
	public void doBackAnimation() {
		if (!mExiting) {
			mExiting = true;
			mFliper.showPrevious(true);
		}
	}

	/**
	 * Returns the non-empty "token" field of a JSON path string. It returns null for empty input,
	 * input that is not JSON, or a missing or empty token.
	 */
	public String getFileToken(String oriFilePath) {
		String token = null;
		if (TextUtils.isEmpty(oriFilePath)) {
			token = null;
		} else {
			JSONObject json = null;
			try {
				json = new JSONObject(oriFilePath);
			} catch (Exception e) {
				return token;
			}

			if (json != null) {

				if (!json.isNull("token")) {
					token = json.optString("token");
					if (!TextUtils.isEmpty(token)) {
						return token;
					}
				}
			}
			token = null;
		}
		return token;
	}

	// 获取文件路径
	public String getFilePath(String oriFilePath) {
		String filepath = oriFilePath;
		if (TextUtils.isEmpty(oriFilePath)) {
			filepath = null;
		} else {
			boolean isPathUseExt = false;
			JSONObject json = null;
			String filePath = oriFilePath;
			try {
				json = new JSONObject(oriFilePath);
			} catch (Exception e) {
				return oriFilePath;
			}

			if (json != null) {
				if (!json.isNull("ext")
						&& !TextUtils.isEmpty(json.optString("ext"))) {
					isPathUseExt = true;
				}
				if (!json.isNull("path")) {
					filePath = json.optString("path");
				}
			}
			if (isPathUseExt) {
				filepath = filePath;
			}
		}
		return filepath;
	}

	// 获取文件名称
	public String getFileName(String oriFilePath) {
		String name = null;
		if (TextUtils.isEmpty(oriFilePath)) {
			name = null;
		} else {
			boolean isNameUseExt = false;
			JSONObject json = null;
			String filePath = oriFilePath;
			try {
				json = new JSONObject(oriFilePath);
			} catch (Exception e) {
				return FileUtils.getFileName(oriFilePath);
			}

			if (json != null) {
				if (!json.isNull("ext")
						&& !TextUtils.isEmpty(json.optString("ext"))) {
					isNameUseExt = true;
				}
				if (!json.isNull("path")) {
					filePath = json.optString("path");
				}
			}
			if (isNameUseExt == true) {
				if (!TextUtils.isEmpty(filePath)) {
					name = FileUtils.getFileName(filePath);
				}
			} else {
				name = FileUtils.getFileName(oriFilePath);
			}
		}
		return name;
	}

	/**
	 * Prefers the suffix after the last dot of the path, falling back to the JSON "ext" field. For
	 * example "/a/b.doc" gives "doc", and {"path":"/a/b","ext":"pdf"} gives "pdf". Input that is
	 * not JSON is treated as a plain path.
	 */
	public static String getFileExt(String oriFilePath) {
		String exe = null;
		if (TextUtils.isEmpty(oriFilePath)) {
			exe = null;
		} else {
			JSONObject json = null;
			String extName = null;
			String filePath = oriFilePath;
			try {
				json = new JSONObject(oriFilePath);
			} catch (Exception e) {

			}

			if (json != null) {
				if (!json.isNull("ext")) {
					extName = json.optString("ext");
				}
				if (!json.isNull("path")) {
					filePath = json.optString("path");
				}
			}

			if (!TextUtils.isEmpty(filePath)) {
				oriFilePath = filePath;
			}

			// A trailing dot, as in "/a/b.", gives no suffix. A dot in a directory name, as in
			// "/a.d/b", gives "d/b", which holds a separator and is rejected in favour of extName
			// (null for plain paths).
			int spoint = oriFilePath.lastIndexOf('.');
			if (spoint > -1 && spoint < oriFilePath.length() - 1) {
				String tempext = oriFilePath.substring(spoint + 1);
				if (tempext.indexOf(File.separatorChar) > -1) {
					exe = extName;
				} else {
					exe = tempext;
				}
			} else {
				exe = extName;
			}
		}
		return exe;
	}

	// 文件析构
	@Override
	public void dismiss() {
		// The reader is stopped after the window goes away. onBackPressed, the flip end and close
		// all end up here.
		super.dismiss();
		if (mTbsReaderView != null) {
			mTbsReaderView.onStop();
		}

		boolean isMMProcess = false;
		Context context = getContext();
		if (context != null) {
			try {
				String packagename = null;
				if (context != null) {
					packagename = context.getPackageName();
				}
				// The broadcast is sent only when the host process has this exact package name,
				// and only to that same package.
				if (!TextUtils.isEmpty(packagename)
						&& packagename.equals("com.tencent.mm")) {
					isMMProcess = true;
				}
				if (isMMProcess) {
					Intent intent = new Intent(
							FILEREADER_EXIT_BROADCAST_ACTION_DESC);
					intent.setPackage(packagename);

					if (context != null) {

						// The token is taken from the JSON path. A missing token is sent as "" so
						// the extra is always present.
						String token = getFileToken(mFilePath);
						if (TextUtils.isEmpty(token)) {
							token = "";
						}
						intent.putExtra(FILEREADER_EXIT_BROADCAST_DATA, token);
					}
					context.sendBroadcast(intent,
							FILEREADER_EXIT_BROADCAST_PERMISSION_DESC);
				}
			} catch (Exception e) {
				;
			}
		}
	}

	public void close() {
		dismiss();
	}

	/**
	 * The toolbar object is always created, because setBarHidden animates it, but it is attached
	 * only in the default style.
	 */
	private void initToolBar() {
		mToolBar = new ReaderToolBar(getContext());
		if (mStyle == MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_DEFAULT_STYLE
				.ordinal()) {
			mRootView.addView(mToolBar);
		}

	}

	private void onMenuClick() {
		mTbsReaderView.doCommand(new Integer(5015), null, null);
	}

	@Override
	public void onCallBackAction(Integer actionType, Object args, Object result) {
		switch (actionType) {
		case 12:
		case 19: {
			if (args instanceof Bundle) {
				Bundle argsBundle = (Bundle) args;
				argsBundle.getBoolean("more_menu");
			}
			break;
		}
		case 5000: {
			Bundle rst;
			if (result instanceof Bundle) {
				rst = (Bundle) result;
			} else {
				rst = new Bundle();
			}
			rst.putBoolean("is_bar_animating", mIsAnimating);
			break;
		}
		case 5001: {
			setBarHidden(true);
			break;
		}
		case 5002: {
			setBarHidden(false);
			break;
		}
		case 5008: {
			Bundle extrals = new Bundle();
			extrals.putInt(KEY_FEATRUE_ID, 4011);
			((Bundle) args).getString("docpath");
			Parcelable[] outlinedata = ((Bundle) args)
					.getParcelableArray("outlinedata");
			extrals.putParcelableArray("outlinedata", outlinedata);
			break;
		}
		case 5009: {
			Bundle extrals = new Bundle();
			extrals.putInt(KEY_FEATRUE_ID, 4012);
			String featurename = (String) args;
			break;
		}
		case 5010: {
			Bundle extrals = new Bundle();
			extrals.putInt(KEY_FEATRUE_ID, 4013);
			String featurename = (String) args;
			break;
		}
		case 5012: {
			// Casts without a check, so the reader must pass an Integer for this action.
			int initCore = ((Integer) args).intValue();
			if (initCore == 0) {
				mTbsReaderView.openFile(mFileBundle);
			}
			break;
		}
		}
	}

	/**
	 * Hiding slides the top bar up by mBarHeight and the bottom bar down by the same amount over
	 * 200 ms. Showing reverses the movement. For example, with a 96 px bar, hiding moves top 0 to
	 * -96 and bottom 0 to 96.
	 */
	private void setBarHidden(final boolean isHidden) {
		if (mIsAnimating) {
			return;
		}
		mIsAnimating = true;

		float startTop, endTop;
		float startBottom, endBottom;
		if (isHidden) {
			startTop = 0;
			endTop = -mBarHeight;
			startBottom = 0;
			endBottom = mBarHeight;
		} else {
			startTop = -mBarHeight;
			endTop = 0;
			startBottom = mBarHeight;
			endBottom = 0;
		}
		mIsAnimating = true;

		TranslateAnimation taTop = new TranslateAnimation(0, 0, startTop, endTop);
		taTop.setDuration(200);
		taTop.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mIsHidden) {
					mTopBar.setVisibility(View.INVISIBLE);
				}
				mIsAnimating = false;
			}
		});
		TranslateAnimation taBottom = new TranslateAnimation(0, 0, startBottom,
				endBottom);
		taBottom.setDuration(200);
		taBottom.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mIsHidden) {
					mToolBar.setVisibility(View.INVISIBLE);
				}
				mIsAnimating = false;
			}
		});

		// When showing, both bars are made visible before the animation starts; otherwise they
		// would slide in while still invisible.
		if (!isHidden) {
			mTopBar.setVisibility(View.VISIBLE);
			mToolBar.setVisibility(View.VISIBLE);
		}

		// Set before the animations start, so their end listeners see the new state.
		mIsHidden = isHidden;

		mTopBar.startAnimation(taTop);
		mToolBar.startAnimation(taBottom);
	}

	/**
	 * Vertical container holding the top bar and the content frame. Its dispatchDraw only
	 * delegates to super, and mMask and firstLaytout are not used by the shown code.
	 */
	class ContainLinearLayout extends LinearLayout {
		Drawable mMask;
		boolean firstLaytout = false;

		ContainLinearLayout(Context context) {
			super(context);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
		}

	}

	/**
	 * Bottom bar with a share button on the left and an open-with button on the right. It is a
	 * FrameLayout of bar height, placed at the bottom of the content frame.
	 */
	class ReaderToolBar extends FrameLayout {

		private ImageView mShare;
		private ImageView mMore;

		public ReaderToolBar(Context context) {
			super(context);
			this.initReaderBar();
		}

		@SuppressLint("NewApi")
		public void initReaderBar() {
			// A 0.33 dp grey line with bottom gravity, pushed up by the bar height minus its own
			// height, so it sits at the bar's top edge.
			FrameLayout line = new FrameLayout(getContext());
			LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT,
					MidPageUtils.dp2px((float) (0.33)));
			lineLp.gravity = Gravity.BOTTOM;
			lineLp.setMargins(0, 0, 0,
					mBarHeight - MidPageUtils.dp2px((float) (0.33)));
			line.setBackgroundColor(0xFFCCCCCC);
			this.addView(line, lineLp);

			LayoutParams parms = new LayoutParams(LayoutParams.MATCH_PARENT,
					mBarHeight);
			parms.gravity = Gravity.BOTTOM;
			this.setLayoutParams(parms);
			this.setBackgroundColor(0xffffffff);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.setAlpha((float) 0.94);
			}
			mShare = new ImageView(getContext());
			mShare.setScaleType(ImageView.ScaleType.CENTER);
			mShare.setImageDrawable(UIUtils.addStateDrawable(
					"x5_midpage_filereader_share_normal",
					"x5_midpage_filereader_share_press",
					"x5_midpage_filereader_share_press"));
			FrameLayout.LayoutParams lpshare = new FrameLayout.LayoutParams(
					MidPageUtils.dp2px(48), LayoutParams.MATCH_PARENT);
			lpshare.gravity = Gravity.LEFT;
			lpshare.setMargins(MidPageUtils.dp2px(8), 0, 0, 0);
			mShare.setLayoutParams(lpshare);
			this.addView(mShare);

			mShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doShare();
				}
			});

			mMore = new ImageView(getContext());
			mMore.setScaleType(ImageView.ScaleType.CENTER);
			mMore.setImageDrawable(UIUtils.addStateDrawable(
					"x5_midpage_filereader_more_normal",
					"x5_midpage_filereader_more_press",
					"x5_midpage_filereader_more_press"));
			FrameLayout.LayoutParams morelp = new FrameLayout.LayoutParams(
					MidPageUtils.dp2px(48), LayoutParams.MATCH_PARENT);
			morelp.gravity = Gravity.RIGHT;
			morelp.setMargins(0, 0, MidPageUtils.dp2px(8), 0);
			mMore.setLayoutParams(morelp);
			this.addView(mMore);

			mMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doOpenMore();
				}
			});
		}

		private void doShare() {
			if (!TextUtils.isEmpty(mFilePath)) {
				File file = new File(getFilePath(mFilePath));

				if (file != null) {
					boolean isFileExist = file.exists();

					// only share when the file exist.
					if (isFileExist) {

						try {
							Intent share = new Intent(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_STREAM,
									Uri.fromFile(file));
							String mimetype = getMIMEType(getFilePath(mFilePath));
							share.setType(mimetype);
							if (getContext() != null) {
								getContext().startActivity(
										Intent.createChooser(share, "分享文件"));
							}
						} catch (Exception e) {
							;
						}
					}
				}
			}
		}

		/**
		 * Opens the resolved file in an external viewer with ACTION_VIEW in a new task, only when
		 * it exists. Errors, such as no matching activity, are swallowed.
		 */
		private void doOpenMore() {
			if (!TextUtils.isEmpty(getFilePath(mFilePath))) {
				try {

					File file = new File(getFilePath(mFilePath));
					if (file != null) {
						boolean isFileExist = file.exists();

						// only open when the file exist.
						if (isFileExist) {
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(android.content.Intent.ACTION_VIEW);

							String mimetype = getMIMEType(getFilePath(mFilePath));

							intent.setDataAndType(Uri.fromFile(file), mimetype);

							if (getContext() != null) {
								getContext().startActivity(intent);
							}
						}
					}
				} catch (Exception e) {
					;
				}

			}

		}

	}

	/**
	 * Builds a popup menu anchored under the top bar's right edge. Only item 102 is added; its
	 * handler tries a remembered app for the extension first and otherwise shows an activity
	 * picker.
	 */
	private void doShowPopupMenu() {
		final Context mContext = getContext();

		final QBPopupMenu contextMenu = new QBPopupMenu(mContext);
		contextMenu.setStyle(210);
		contextMenu.disableDimAmout();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contextMenu.dismiss();
				switch (v.getId()) {
				// Ids 100 and 101 send the file to a fixed activity class in another package
				// through ShareUtils. No menu item with these ids is added below.
				case 100: {
					try {
						String[] filelist = new String[1];
						filelist[0] = getFilePath(mFilePath);
						Intent intent = ShareUtils
								.createFileSendIntent(filelist);
						// 指定发送到微信分享页面
						intent.setClassName("com.tencent.mm",
								"com.tencent.mm.ui.tools.ShareImgUI");
						mContext.startActivity(intent);
					} catch (Exception e) {
						;
					}
					break;
				}
				case 101: {
					try {
						// 指定发送到微信收藏页面
						String[] filelist = new String[1];
						filelist[0] = getFilePath(mFilePath);
						Intent intent = ShareUtils
								.createFileSendIntent(filelist);
						intent.setClassName("com.tencent.mm",
								"com.tencent.mm.ui.tools.AddFavoriteUI");
						mContext.startActivity(intent);
					} catch (Exception e) {
						;
					}
					break;
				}
				case 102: {
					TBSStatManager.getInstance().userBehaviorStatistics(
							"AHNG704");
					String fileExt = getFileExt(mFilePath);
					// A remembered package is tried first, and success leaves the switch. If the
					// launch throws, the remembered package is forgotten and the picker below is
					// shown instead.
					String packageName = FileOpenManager.getInstance()
							.getDefaultOpenAppPackgeName(fileExt);
					if (packageName != null) {
						try {
							Intent intent = setOpenFileThirdParty(mFilePath,
									fileExt);
							intent.setPackage(packageName);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							break;
						} catch (Exception e) {
							FileOpenManager.getInstance()
									.removeDefaultOpenAppPackgeName(fileExt);
						}
					}
					final Intent intent = setOpenFileThirdParty(mFilePath,
							fileExt);
					if (intent != null) {
						final String extension = fileExt;
						TBSActivityPicker dialog = new TBSActivityPicker(
								mContext, new IntentFilterCallback() {
									boolean mIsDownloadStarted = false;
									QBDownloadListener mDownloadListener = null;

									@Override
									public File getDownloadedPackage() {
										return null;
									}

									@Override
									public boolean isDownloadIntercept() {
										return false;
									}

									@Override
									public boolean isDownloadStarted() {
										return mIsDownloadStarted;
									}

									@Override
									public boolean isDownloadingPaused() {
										return false;
									}

									@Override
									public void onDialogDismissed() {
										if (mDownloadListener != null)
											QBDownloadManager
													.getInstance()
													.unregisterQBDownloadListener(
															mDownloadListener);
									}

									@Override
									public void onPauseDownload() {
									}

									@Override
									public void onResumeDownload() {
									}

									@Override
									public void onSendingIntent(
											Intent intent,
											ResolveInfo info,
											boolean cancelAsDefault) {
										try {
											// Targets the exact activity when the picker has a
											// name, and otherwise just the package. The package is
											// stored as the default for this extension only when
											// cancelAsDefault is false.
											ActivityInfo ai = info.activityInfo;
											if (ai.name != null)
												intent.setClassName(
														ai.packageName, ai.name);
											else
												intent.setPackage(ai.packageName);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											mContext.startActivity(intent);
											if (!cancelAsDefault)
												FileOpenManager
														.getInstance()
														.saveDefaultOpenAppPackgeName(
																extension,
																ai.packageName);
										} catch (Exception e) {
										}
									}

									@Override
									public void onStartDownload(
											String feature,
											QBDownloadListener l) {
										mIsDownloadStarted = true;
										mDownloadListener = l;
										QBDownloadManager
												.getInstance()
												.startDownload(
														mContext,
														"AHNG707",
														"AHNG709",
														null, l, new Bundle());
									}
								}, intent);
						dialog.show();
						if (QBDownloadManager.getInstance().isQBDownloaded()) {
							TBSStatManager.getInstance().userBehaviorStatistics(
									"AHNG708");
						} else {
							TBSStatManager.getInstance().userBehaviorStatistics(
									"AHNG706");
						}
					}
					break;
				}
				}
			}
		};

		QBImageTextView item = contextMenu.addMenuItem(102,
				"reader_popup_thirdparty_wechat", listener);
		item.setTextColorNormalPressDisableIds("frequent_visit_text_normal_wechat","frequent_visit_text_normal_wechat",QBViewResourceManager.UNDEFINED,255);

		int x;
		int y;
		y = mTopBar.getVisisableHeight(); // 弹出座标：Y在visisableHeight之下
		// Right-aligns the menu with the bar's visible width. For example, a width of 1080 and a
		// menu width of 400 gives x = 680.
		x = mTopBar.getVisisableWidth() - contextMenu.getContentView().getWidth();

		contextMenu.setLongClickPoint(new Point(x, y));
		contextMenu.show();

	}

	private String getMIMEType(String localPath) {
		String type = "*/*";
		String fileExt = getFileExt(localPath);

		if (!TextUtils.isEmpty(fileExt)) {
			fileExt = "." + fileExt;
			for (int i = 0; i < FileReaderUtils.MIME_MapTable.length; i++) {
				if (fileExt.equals(FileReaderUtils.MIME_MapTable[i][0])) {
					type = FileReaderUtils.MIME_MapTable[i][1];
				}
			}

		}
		return type;
	}

	/**
	 * Returns null when the path is empty or the resolved file does not exist; a missing file also
	 * shows a short "no file" toast. Otherwise it returns an ACTION_VIEW intent in a new task,
	 * with NO_HISTORY added for anything not ending in ".apk".
	 */
	private Intent setOpenFileThirdParty(String filePath, String fileExt) {
		Intent intent = null;
		if (!TextUtils.isEmpty(filePath)) {

			String temp_filePath = getFilePath(filePath);

			boolean ret = true;
			File file = new File(temp_filePath);
			if (file == null || file.exists() == false) {
				MttToaster.show("no file", Toast.LENGTH_SHORT);
				ret = false;
			}
			if (ret) {
				intent = new Intent("android.intent.action.VIEW");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (temp_filePath.endsWith(".apk") == false) {
					// 非apk文件不保留在历史栈中
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				}
				try {
					String type = null;
					// Passes the raw path, which may be JSON; getMIMEType handles that through
					// getFileExt.
					type = getMIMEType(filePath);
					if (type == null && fileExt.equals("epub")) {
						type = "application/epub+zip";
					}
					intent.setDataAndType(Uri.fromFile(file), type);

				} catch (Exception e) {
				}

			}
		}
		return intent;

	}

	/**
	 * Uses the external temp root when an SD card is present, and otherwise the share directory
	 * from the base FileUtils. It then creates the TbsReaderTemp subdirectory and returns its
	 * absolute path, or null if anything fails.
	 */
	private String getReaderTemp(Context context) {
		String appFolder = null;
		File appFileDir = null;

		if (MttFileUtils.hasSdcard(context)) {
			appFileDir = new File(SDCARD_TBS_READER_TEMP_DIR);
		} else {
			appFileDir = com.tencent.mtt.miniqb.basemodule.utils.FileUtils
					.getTesShareDir(context);
		}

		if (appFileDir != null) {
			try {
				if (appFileDir.exists() == false) {
					// mkdir creates only the last path level, so this assumes the parent of the
					// temp root already exists.
					appFileDir.mkdir();
				}
				File readerTempDir = com.tencent.mtt.miniqb.basemodule.utils.FileUtils
						.createDir(appFileDir, DIR_READER_TEMP);
				appFolder = readerTempDir.getAbsolutePath();
			} catch (Exception e) {

			}
		}

		return appFolder;
	}

	@Override
	public void onBackPressed() {
		close();
	}
}
