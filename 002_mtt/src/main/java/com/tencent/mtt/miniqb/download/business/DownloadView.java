/*
 * Shows the download task list as a full-screen dialog and keeps it in step with DownloadManager.
 * The constructor registers the view with DownloadManager, and init() builds a title bar, a list
 * backed by DownloadRecyclerAdapter, and a bottom bar whose button either clears all tasks or
 * deletes the checked ones; init() also subscribes the view as a task observer. Task events go
 * through doUpdateDownload to a main-looper Handler, which limits list refreshes to about one per
 * second, and background deletions post back to the same Handler. Item taps act on a task
 * according to its status, and dismissing, cancelling or failing to show the dialog unregisters
 * the view.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.OpenFileBottomSheet;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.task.Task;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserver;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.UIUtil;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSCheckBoxDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.FileOpenUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBContentHolder;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIGdiMeasure;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBUISize;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadView extends FrameLayout implements Handler.Callback, TaskObserver, DownloadRecyclerAdapter.OnModeChangeListener, QBRecyclerAdapter.QBRecyclerViewItemListener, DownloadRecyclerAdapter.OnRefreshDataListener {

	private ImageView mBackIv;
	private TextView mClearTv;
	private QBListView mListView;
	private DownloadRecyclerAdapter mAdapter;
	private Handler mHandler;
	private TextView mTitleTv;
	public static final int MSG_EXIT_EDIT_MODE = 12;
	public static final int MSG_NOTIFY_DATA_CHANGE = 11;
	public static final int MSG_UPDATE_DOWNLOAD_DATA = 10;
	/**
	 * Time of the last refresh done in handleMessage; doUpdateDownload compares against it to
	 * decide whether to refresh now or later.
	 */
	private long mLastUpdateTime = 0;
	/**
	 * Throttle window in milliseconds, used both as the minimum gap between immediate refreshes
	 * and as the delay for a deferred one.
	 */
	private int mDownloadUpdateDelayed = 1000;
	/**
	 * Created in show(); the back button dismisses it when the list is not in mode 1.
	 */
	private DialogBase mDialog;

	public DownloadView(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#fff2f2f2"));
		DownloadManager.getInstance().setDownloadView(this);
		// Bound to the main looper so that task callbacks and the deletion thread can post here,
		// and the adapter and list are only touched on the UI thread.
		mHandler = new Handler(Looper.getMainLooper(),this);
		init();
	}

	private void init(){
		FrameLayout titleLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams titleParmas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIUtils.dp2px(48f,getContext()));
		addView(titleLayout,titleParmas);
		titleLayout.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_titlebar_bg"));

		//back
		mBackIv = new ImageView(getContext());
		mBackIv.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_back_normal", "x5_midpage_back_press", "x5_midpage_back_press"));
		FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		backParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
		backParams.leftMargin = UIUtils.dp2px(24f,getContext());
		titleLayout.addView(mBackIv,backParams);


		//title
		mTitleTv = new TextView(getContext());
		mTitleTv.setText("\u6587\u4ef6\u4e0b\u8f7d");
		mTitleTv.setTextColor(Color.parseColor("#ff333333"));
		mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIUtils.dp2px(18f,getContext()));
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER;
		titleLayout.addView(mTitleTv,titleParams);


		mClearTv = new TextView(getContext());


		//列表
		mListView = new QBListView(getContext(),true,false){
			private QBUISize mOutSize = new QBUISize();
			private Paint mPaint;
			@Override
			public void onDraw(Canvas c) {
				super.onDraw(c);
				// The first two adapter positions never hold tasks (onItemClick and deleteTask
				// both skip them), so a count of two or less means there are no task rows and the
				// placeholder text is drawn.
				if (mAdapter.getItemCount() <= 2) {
					//draw water mark
					if (mPaint == null) {
						mPaint = new Paint();
						mPaint.setColor(TESResources.getColor("theme_list_water_mark_color"));
						mPaint.setTextSize(UIResourceDimen.dimen.uifw_textsize_16);
						UIGdiMeasure gm = new UIGdiMeasure();
						gm.setFontSize(UIResourceDimen.dimen.uifw_textsize_16);
						gm.getStringWidthHeight("\u6ca1\u6709\u4e0b\u8f7d\u4efb\u52a1", mOutSize);
					}

					// Centres the text, for example in a 1080-pixel-wide list with 300-pixel-wide
					// text the x offset is (1080 - 300) / 2 = 390.
					UIUtil.drawText(c, mPaint, (getWidth() - mOutSize.mWidth) / 2, (getHeight() - mOutSize.mHeight) / 2, "\u6ca1\u6709\u4e0b\u8f7d\u4efb\u52a1");
				}
			}
		};
		mListView.setDragEnabled(false);
		mListView.setDividerEnabled(true);
		mListView.setBackgroundColor(Color.parseColor("#fff2f2f2"));
		mAdapter = new DownloadRecyclerAdapter(mListView);
		mAdapter.setOnModeChangeListener(this);
		mAdapter.setOnRefreshDataListener(this);
		mAdapter.setQBItemClickListener(this);
		mAdapter.init();
		mListView.setAdapter(mAdapter);
		// The view stays subscribed until the dialog is dismissed or cancelled, or show() fails.
		DownloadManager.getInstance().addTaskObserver(this);
		FrameLayout.LayoutParams listParmas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		listParmas.gravity = Gravity.TOP;
		// The title bar is 48dp tall, so a 58dp top margin leaves a 10dp gap above the list; the
		// 48dp bottom margin matches the toolbar height so the last row is not hidden under it.
		listParmas.topMargin = UIUtils.dp2px(58f,getContext());
		listParmas.bottomMargin = UIUtils.dp2px(48f,getContext());
		addView(mListView,listParmas);

		FrameLayout toolbarLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams toolbarParmas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIUtils.dp2px(48f,getContext()));
		toolbarParmas.gravity = Gravity.BOTTOM;
		addView(toolbarLayout,toolbarParmas);
		toolbarLayout.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_titlebar_bg"));

		FrameLayout.LayoutParams clearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		clearParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		mClearTv.setTextColor(UIUtils.createColorStateList(Color.parseColor("#ff333333"), Color.parseColor("#ff4c9afa"), Color.parseColor("#ff4c9afa"), Color.parseColor("#80333333")));
		mClearTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIUtils.dp2px(16f,getContext()));
		mClearTv.setText("\u6e05\u7a7a");
		mClearTv.setPadding(UIUtils.dp2px(24f,getContext()),0,UIUtils.dp2px(24f,getContext()),0);
		toolbarLayout.addView(mClearTv,clearParams);

		mBackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In mode 1 back only leaves that mode through exitEditMode; otherwise it closes
				// the whole dialog.
				if(mListView.mMode == 1){
					mListView.exitEditMode();
				}else{
					mDialog.dismiss();
				}
			}
		});

		mClearTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TBSStatManager.getInstance().userBehaviorStatistics("AWTQB17");

				final TBSCheckBoxDialog dialog = new TBSCheckBoxDialog(getContext(), TESResources.getResourceContext());
				// The dialog title and confirm label depend on the mode: mode 1 acts on the
				// checked tasks, any other mode on all tasks.
				dialog.setTitle(mListView.mMode == 1 ? "\u5220\u9664\u6240\u9009\u4e0b\u8f7d\u4efb\u52a1\uff1f" : "\u6e05\u7a7a\u6240\u6709\u4e0b\u8f7d\u4efb\u52a1\uff1f");
				dialog.setBoxDesc("\u540c\u65f6\u5220\u9664\u5bf9\u5e94\u6587\u4ef6");
				dialog.setLeftButtonText("\u53d6\u6d88");
				dialog.setRightButtonText(mListView.mMode == 1 ? "\u5220\u9664" : "\u6e05\u7a7a", -767945, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The checkbox state is read when the confirm button is pressed and
						// decides whether the files are removed together with the tasks.
						boolean isDeleteFile = dialog.isChecked();
						deleteTask(isDeleteFile);
						BaseUiManager.getInstance().getMidpageView().updateRedSpot();
					}
				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.setIsDayMode(BaseUiManager.getInstance().isDayMode());
				dialog.show();
			}

			private void deleteTask(final boolean isDeleteFile){
				// The tasks are selected on the main thread and deleted off it. If nothing is
				// checked, list stays null and nothing is deleted, but the refresh and exit
				// messages below are still sent.
				List<DownloadTask> list = null;
				if (mListView.mMode == 1) {
					ArrayList<Integer> currentCheckedItemIndexs = mAdapter.getCurrentCheckedItemIndexs();
					if (currentCheckedItemIndexs != null && !currentCheckedItemIndexs.isEmpty()) {
						list = new ArrayList<DownloadTask>();
						ArrayList<QBRecyclerAdapter.DataHolder> dataHolderList = mAdapter.getDataHolderList();
						if (dataHolderList != null && !dataHolderList.isEmpty()) {
							int size = dataHolderList.size();
							// Starts at index 2 because the first two holders are not tasks, so
							// every checked index in range maps to a DownloadTask holder.
							for (int i = 2; i < size; i++) {
								if (currentCheckedItemIndexs.contains(i)) {
									list.add((DownloadTask) dataHolderList.get(i).mData);
								}
							}
						}
					}
				} else {
					// Outside mode 1 every task returned by the manager is deleted, whatever is
					// checked.
					list = DownloadManager.getAllTaskList(false);
				}
				final List<DownloadTask> taskList = list;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (taskList != null && !taskList.isEmpty()) {
							for (DownloadTask task : taskList) {
								DownloadManager.getInstance().deleteTask(task.getDownloadTaskId(), isDeleteFile);
							}

						}
						// Posted only after every deletion has returned, so the refresh on the
						// main thread sees the shortened task list, and the mode is then left.
						mHandler.sendEmptyMessage(MSG_NOTIFY_DATA_CHANGE);
						mHandler.sendEmptyMessage(MSG_EXIT_EDIT_MODE);

						if (isDeleteFile) {
							TBSStatManager.getInstance().userBehaviorStatistics("AWTQB21");
						} else {
							TBSStatManager.getInstance().userBehaviorStatistics("AWTQB22");
						}
					}
				}).start();
			}
		});
	}

	public void show(){
		TBSStatManager.getInstance().userBehaviorStatistics("AWTQB24");
		Context themeContext = TESResources.getThemeContextWrapper(getContext(),"x5_dialogTheme");
		// Back in mode 1 only leaves that mode and consumes the key; any other key, or back in
		// another mode, falls through to the dialog's own handling.
		mDialog = new DialogBase(themeContext){
			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK && mListView.mMode == 1){
					mListView.exitEditMode();
				}else{
					return super.onKeyUp(keyCode, event);
				}
				return true;
			}
		};

		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		// From API 14 on the view fits system windows, so its content is inset from the status and
		// navigation bars.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			setFitsSystemWindows(true);
			setBackgroundColor(Color.parseColor("#fff2f2f2"));
		}
		// The view becomes the whole content of the dialog window, which the following attributes
		// stretch to match the screen in both directions.
		mDialog.getWindow().setContentView(this);
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mDialog.getWindow().setAttributes(lp);
		// Dismissal and cancellation both undo the registrations made in the constructor and in
		// init(), so the manager stops calling back into a closed view.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DownloadManager.getInstance().removeTaskObserver(DownloadView.this);
				DownloadManager.getInstance().setDownloadView(null);
			}
		});

		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				DownloadManager.getInstance().removeTaskObserver(DownloadView.this);
				DownloadManager.getInstance().setDownloadView(null);
			}
		});
		// If the window token is no longer valid, the dialog is not shown and the view unregisters.
		try {
			mDialog.show();
		} catch (WindowManager.BadTokenException e) {
			DownloadManager.getInstance().removeTaskObserver(DownloadView.this);
			DownloadManager.getInstance().setDownloadView(null);
		}

	}

	/**
	 * Opens a finished download at path joined with fileName. APKs are opened directly; video,
	 * reader, music, image and compressed types first offer a bottom sheet; any other type is
	 * opened only if some app can handle it, otherwise a toast is shown.
	 */
	public static void openCompleteTask(Context context,boolean isApk,String path,String fileName){
		if (isApk) {
			//apk
			TBSStatManager.getInstance().userBehaviorStatistics("AWTQB12");
			DLFileUtils.openFile(new File(path + File.separator + fileName),context);
		} else {
			TBSStatManager.getInstance().userBehaviorStatistics("AWTQB11");
			if (FileOpenUtils.isVideo(fileName, null) ||
					FileOpenUtils.isReaderFileType(fileName, null, null) ||
					FileOpenUtils.isReaderMusicType(fileName) ||
					FileOpenUtils.isOnlineImage(fileName, null) ||
					FileOpenUtils.isCompressedFileType(fileName)) {
				new OpenFileBottomSheet(context, new OpenFileBottomSheet.OnSheetItemClickListener() {
					@Override
					public void onSheetItemChick(int index) {
						// Choice 0 goes through MidPageView.downloadOrInstallQB with an intent for
						// the file and a bundle holding the current window position id plus fixed
						// feature and function tags; any other choice opens the file with the
						// system and shows a toast if that fails.
						if (index == 0) {
							Bundle extData = new Bundle();
							extData.putString("param_key_positionid", Integer.toString(MidPageController.getInstance().getWindowManager().getCurrentPositionId()));
							extData.putString("param_key_featureid", "MiniQB");
							extData.putString("param_key_functionid", "0201");
							TBSStatManager.getInstance().userBehaviorStatistics("AWTQB13");
							MidPageView.downloadOrInstallQB(context, "AWTQB14", "AWTQB15", DLFileUtils.getQBOpenFileIntent(context, new File(path + File.separator + fileName)), extData);
						} else {
							TBSStatManager.getInstance().userBehaviorStatistics("AWTQB16");
							Boolean result = DLFileUtils.openFile(new File(path + File.separator + fileName),context);
							if(!result){
								MttToaster.show("\u624b\u673a\u4e2d\u6ca1\u6709\u5e94\u7528\u53ef\u4ee5\u6253\u5f00\u6b64\u6587\u4ef6\uff0c\u5347\u7ea7QQ\u6d4f\u89c8\u5668\uff0c\u7acb\u9a6c\u67e5\u770b\u3002", Toast.LENGTH_SHORT);
							}
						}

					}
				}).show();
			} else{
				TBSStatManager.getInstance().userBehaviorStatistics("AWTQB91");
				// Checks for a handling app first, so an unsupported type gets a toast and
				// openFile is never called for it.
				boolean hasOpenApp = DLFileUtils.hasOpenApp(context, new File(path + File.separator + fileName));
				if(hasOpenApp){
					DLFileUtils.openFile(new File(path + File.separator + fileName), context);
				}else {
					MttToaster.show("\u624b\u673a\u4e2d\u6ca1\u6709\u5e94\u7528\u53ef\u4ee5\u6253\u5f00\u6b64\u6587\u4ef6\u3002", Toast.LENGTH_SHORT);
				}
			}
		}
	}

	@Override
	public void onTaskCompleted(Task task) {
		doUpdateDownload();
	}

	@Override
	public void onTaskCreated(Task task) {
		doUpdateDownload();
	}

	@Override
	public void onTaskExtEvent(Task task) {
		doUpdateDownload();
	}

	@Override
	public void onTaskFailed(Task task) {
		doUpdateDownload();
	}

	@Override
	public void onTaskProgress(Task task) {
		doUpdateDownload();
	}

	@Override
	public void onTaskStarted(Task task) {
		doUpdateDownload();
	}

	/**
	 * Keeps at most one refresh pending. Example: after a refresh at t=0, an event at t=400
	 * schedules one for t=1400; an event at t=900 cancels that and schedules t=1900; an event at
	 * or after t=1000 refreshes at once.
	 */
	public void doUpdateDownload(){
		// Dropping the pending message first stops bursts of progress events from queueing several
		// refreshes.
		mHandler.removeMessages(MSG_UPDATE_DOWNLOAD_DATA);
		long curTime = System.currentTimeMillis();
		if(curTime - mLastUpdateTime >= mDownloadUpdateDelayed){
			mHandler.sendEmptyMessage(MSG_UPDATE_DOWNLOAD_DATA);
		}else{
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DOWNLOAD_DATA,mDownloadUpdateDelayed);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// Full rebind for structural changes such as deletions or restarts.
			case MSG_NOTIFY_DATA_CHANGE:
				mLastUpdateTime = System.currentTimeMillis();
				mAdapter.refreshData();
				mAdapter.notifyDataSetChanged();
				break;
			// Used for status and progress updates, refreshing through traversal(-1) on the list
			// rather than notifyDataSetChanged.
			case MSG_UPDATE_DOWNLOAD_DATA:
				// Both refresh cases reset the throttle clock, so a refresh posted directly (from
				// a tap, deletion or restart) also delays the next event-driven one.
				mLastUpdateTime = System.currentTimeMillis();
				mAdapter.refreshData();
				mListView.traversal(-1);
				break;
			case MSG_EXIT_EDIT_MODE:
				mListView.exitEditMode();
				break;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The mask is drawn after the children so it darkens the whole view, list and bars
		// included, when not in day mode.
		super.dispatchDraw(canvas);

		if(!BaseUiManager.getInstance().isDayMode()){
			if (mMask == null) {
				mMask = new ColorDrawable(0x80000000);
			}
			// Bounds are set on every draw because the view's size can change after the drawable
			// is first created.
			mMask.setBounds(0, 0, getWidth(), getHeight());
			mMask.draw(canvas);
		}
	}

	Drawable mMask;

	@Override
	public void onItemClick(View view, int position, QBContentHolder holder) {
		// Ignores taps on positions past the end of the adapter data.
		if(position >= mAdapter.getItemCount()){
			return;
		}
		// Positions 0 and 1 are the two non-task rows; tapping either opens the upgrade prompt
		// further down.
		if (position > 1) {
			Object obj = mAdapter.getDataHolder(position).mData;
			if (obj != null) {
				final DownloadTask item = (DownloadTask) mAdapter.getDataHolder(position).mData;
				int status = item.getStatus();
				// Status values other than those listed do nothing here, but still trigger the
				// refresh after the switch.
				switch (status) {
					case 0:
						DownloadManager.getInstance().cancelTask(item.getDownloadTaskId());
						item.cancel();//强行修改task的status
						break;
					case 1:
					case 2:
					case 4:
						DownloadManager.getInstance().cancelTask(item.getDownloadTaskId());
						break;
					case 3:
						File file = new File(item.getFileFolderPath(), item.getFileName());
						// A finished task whose file is gone is offered a restart instead of being
						// opened.
						if(!file.exists()){
							final TBSCheckBoxDialog dialog = new TBSCheckBoxDialog(getContext(), TESResources.getResourceContext());
							dialog.setTitle("\u6587\u4ef6\u5df2\u5220\u9664\uff0c\u786e\u5b9a\u91cd\u65b0\u4e0b\u8f7d\uff1f");
							dialog.setLeftButtonText("\u53d6\u6d88");
							dialog.setRightButtonText("\u91cd\u65b0\u4e0b\u8f7d", -767945, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									DownloadManager.getInstance().restartTask(item.getDownloadTaskId());
									// Posted after the restart so the list is rebound with the
									// restarted task's new state.
									mHandler.sendEmptyMessage(MSG_NOTIFY_DATA_CHANGE);
								}
							});
							dialog.setCanceledOnTouchOutside(false);
							dialog.setIsDayMode(BaseUiManager.getInstance().isDayMode());
							dialog.show();
						}else{
							openCompleteTask(getContext(),item.isApkFile(),item.getFileFolderPath(),item.getFileName());
						}
						break;
					case 5:
						DownloadManager.getInstance().restartTask(item.getDownloadTaskId());
						break;
					case 6:
					case 11:
						DownloadManager.getInstance().resumeTask(item.getDownloadTaskId());
						break;
				}
				// Sent directly instead of through doUpdateDownload, so the tapped row updates at
				// once whatever the throttle state.
				mHandler.sendEmptyMessage(MSG_UPDATE_DOWNLOAD_DATA);
			}
		}else{
			com.tencent.mtt.miniqb.base.WindowManager windowManager = MidPageController.getInstance().getWindowManager();
			// Without a window manager the tap on the first two rows does nothing.
			if(windowManager != null){
				Bundle extData = new Bundle();
				extData.putString("param_key_positionid", Integer.toString(windowManager.getCurrentPositionId()));
				extData.putString("param_key_featureid", "MiniQB");
				extData.putString("param_key_functionid", "0203");
				DownloadManager.getInstance().updateQBInMidpage(getContext(), "\u5347\u7ea7\u6700\u65b0\u7248QQ\u6d4f\u89c8\u5668", "1. \u652f\u630146\u79cd\u6587\u4ef6\u683c\u5f0f\u6253\u5f00\uff1b\n2. \u672c\u5730\u6587\u4ef6\u9ad8\u6548\u5206\u7c7b\u7ba1\u7406\uff1b\n3. \u66f4\u591a\u4e0b\u8f7d\u7ba1\u7406\u80fd\u529b\uff1b", "\u7acb\u5373\u5347\u7ea7", TESResources.getDrawable("x5_midpage_file_update_dlg_banner"), true, DownloadBussinesController.AWTQB72, DownloadBussinesController.AWTQB73, DownloadBussinesController.AWTQB71, extData);
				TBSStatManager.getInstance().userBehaviorStatistics(DownloadBussinesController.AWTQB70);
			}
		}
	}

	@Override
	public void onItemClickInEditMode(View view, int index, QBContentHolder holder) {

	}

	@Override
	public void onCheckedChanged(View view, int index, boolean checked) {
		// Re-evaluated on each check change so the delete button is enabled only while at least
		// one item is checked.
		refreshClearTv(mListView.mMode);
	}

	@Override
	public boolean onItemLongClick(View v, int index) {
		return false;
	}

	@Override
	public void onEnterModeStart(int mode) {
		refreshClearTv(mode);
	}

	@Override
	public void onRefreshData(List<DownloadTask> itemDataList) {
		refreshClearTv(mListView.mMode);
	}

	/**
	 * Sets the bottom button's label and enabled state: in mode 1 it is enabled only when some
	 * item is checked, in mode 0 only when the manager has any task. Other mode values leave the
	 * button unchanged.
	 */
	private void refreshClearTv(int mode){
		if(mClearTv != null){
			if(mode == 1){
				ArrayList<Integer> currentCheckedItemIndexs = mAdapter.getCurrentCheckedItemIndexs();
				if(currentCheckedItemIndexs != null && currentCheckedItemIndexs.size() > 0){
					mClearTv.setEnabled(true);
				}else{
					mClearTv.setEnabled(false);
				}
				mClearTv.setText("\u5220\u9664");
			}else if(mode == 0){
				List<DownloadTask> list = DownloadManager.getAllTaskList(false);

				if(list != null && !list.isEmpty()){
					mClearTv.setEnabled(true);
				}else{
					mClearTv.setEnabled(false);
				}

				mClearTv.setText("\u6e05\u7a7a");
			}
		}
	}
}
