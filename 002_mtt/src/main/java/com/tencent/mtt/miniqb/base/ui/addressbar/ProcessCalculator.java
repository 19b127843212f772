/*
 * Simulates page-loading progress from elapsed time rather than from real byte counts, and also
 * moves a highlight along the bar. A load runs through part 1 (up to 20), part 2 (up to 80),
 * slowed wait phases that stop near 98, and then an accelerate phase that either fills the bar or
 * fades it out. An upload instead maps a reported percentage onto the width left over. refreshUI
 * is the tick: each call advances the current state by clamped elapsed time and, until the state
 * returns to finished, posts itself again on the main looper. FinishTimeGenerator learns per-phase
 * durations that set the speed of parts 1 and 2.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.http.Apn;

public class ProcessCalculator
{
	public final static byte STATUS_LOADING = 0;
	public final static byte STATUS_NORMAL = 1;
	public final static byte STATUS_PART1_FINISH = 2;
	public final static byte STATUS_UPLOADING_START = 3;
	public final static byte STATUS_UPLOADING_FINISH = 4;
	
	public final static int  MSG_PROGRESS_ANIMATION = 100;
	public final static int  ACCELERATE_FINISH_TIME = 300;
	
	/**
	 * Static, so every instance shares it; this is the delay in ms between ticks that refreshUI
	 * schedules.
	 */
	public static int mRefreshTime = 20;
	
	private static final String TAG = "ProcessCalculator";
	/** 高亮区起始位置 */
	private final static float HIGHTLIGHT_START_RATE = -60;
	/** 高亮点从左至右时间 */
	private final static float HIGHTLIGHT_TIME = 6000;
	/** 加速阶段时间 */
	private final static float ACCELERATE_TIME = 300;
	/** 加速度(匀加速) */  
	private final static float ACCELERATE_RATE = 0.5f;
	/** 加速阶段最大速度 */
	private final static float ACCELERATE_MAX_RATE = 40;
	/** 结束消解alpha */
	private final static float END_ALPHA = 10;
	/** 初始缺省状态，100%完成消隐 */
	public final static byte LOADING_STATE_FINISH = 6;
	
	/** 第一阶段的等待结束 */
	private final static byte LOADING_STATE_PART1_WAIT = 1;
	/** 第二阶段 */
	private static final byte LOADING_STATE_PART2 = 2;
	/** 第二阶段的等待结束 */
	private final static byte LOADING_STATE_PART2_WAIT = 3;
	/** 第一阶段 */
	private final static byte LOADING_STATE_PART1 = 0;
	/** 等待结束 */
	private final static byte LOADING_STATE_WAIT_FINISH = 4;
	/** 进入加速状态 */
	private final static byte LOADING_STATE_ACCELERATE = 5;
	/** 开始上传状态 */
	private final static byte LOADING_STATE_UPLOAD_START = 7;
	/** 进入上传状态 */
	private final static byte LOADING_STATE_UPLOADING = 8;
	/** 结束上传状态 */
	private final static byte LOADING_STATE_UPLOAD_FINISH = 9;
	
	/** 高光当前位置 */
	private float mHightLightX;
	/**
	 * Measured in percent of bar width per ms; 100 / 6000 gives one full sweep in about 6 seconds.
	 */
	private float mHightLightRate;
	private long  mHightLightStartTime;
	/** 控制高光位置 */
	private float mHightLightShowX;
	
	/** 单位时间增量 */
	private float mCurrProcessRate;
	/**
	 * Simulated progress in percent; once it reaches 100, the next refreshUI calls reset and
	 * ticking stops.
	 */
	private float mCurrProcess;
	/** 控制加载进度宽度 */
	private float mCurrWidth;
	/** 进度条宽度 */
	private int mWidth = 0;
	private float mStartWidth;
	/**
	 * Timestamp of the previous tick; each state measures elapsed time from it and then moves it
	 * to the current time.
	 */
	private long mStartLoadingTime;
	private Handler mHandler = new MttCtrlProgressBarHandler();
	/** 设置进度条状态 */
	private byte mStatus = -1;
	/**
	 * Amount of alpha removed per ms during the fading accelerate phase.
	 */
	private float mCurrAlphaRate;
	private boolean mFinishAllWidth = false;
    /** 上传进度值, 用于定时器向上传进度移动 */
	private int mUploadProgress = 0;
	/**
	 * Width captured when an upload begins; the upload width is interpolated from here to full
	 * width.
	 */
	private float mKeepCurrWidth;
	/** 起始进度 */
	private int mStartRate = 0;
	/** 第一阶段完成时缺省值 */
	private float mPart1FinishProgress = 20;;
	/** 第一阶段完成之后，缺省降低的速度百分比，数值越大则速度越慢 */
	private int mPart1SpeedReduceRate =  5;
	/** 第二阶段完成时缺省值 */
	private float mPart2FinishProgress = 80;
	/** 第二阶段完成之后，缺省降低的速度百分比，数值越大则速度越慢 */
	private int mPart2SpeedReduceRate =  20;
	/** 最后一阶段完成时缺省值 */
	private int mLastFinishWaitProgress = 98;
	
	private int mAlpha = 255;
	/** 预估加载完成时间, 开始加载为启动完成时间，进入第二阶段，则是预估的页面载入时间 */
	private int mExpectedFinishTime = 2000;
	private ProcessBarView mProcessBar;
	/**
	 * Starts as finished, so refreshUI only invalidates the view until a load or upload begins.
	 */
	private byte mLoadingState = LOADING_STATE_FINISH;

	public void setFinishAllWidth(boolean finishAllWidth)
	{
		mFinishAllWidth = finishAllWidth;
	}
	
	public int getCurrtHightLightX()
	{
		return (int) mHightLightShowX;
	}

	public byte getLoadingState()
	{
		return mLoadingState;
	}

	public float getCurrWidth()
	{
		return mCurrWidth;
	}

	public int getAlpha()
	{
		return mAlpha;
	}

	public void setProcessBar(ProcessBarView processBar)
	{
		mProcessBar = processBar;
	}

	/**
	 * If a load is running, entering normal status switches it to the accelerate phase, so the bar
	 * finishes even while hidden.
	 */
	public void stopCalculator()
	{
		if(mProcessBar != null)
		{
			mProcessBar.setVisibility(View.GONE);
		}
		enterStatusNormal();
	}

	public void setProcessBarWidth(int width)
	{
		mWidth  = width;	
	}
	
	public void setUploadProgress(int progress) {
		mUploadProgress = progress;
	}
	
	/**
	 * Any value that is not one of the STATUS_ constants is ignored.
	 */
	public void enterStatus(byte status)
	{
		switch (status)
		{
			case STATUS_LOADING:
				enterStatusLoading();
				break;
			case STATUS_NORMAL:
				enterStatusNormal();
				break;
			case STATUS_PART1_FINISH:
				finishPart1Loading();
				break;
			case STATUS_UPLOADING_START:
				enterUploading();
				break;
			case STATUS_UPLOADING_FINISH:
				stopUploading();
				break;
		}
	}

	/**
	 * After reset the state is finished, so this refreshUI only invalidates and no further tick is
	 * posted.
	 */
	private void stopUploading() {
		mUploadProgress = 0;
		reset();
		refreshUI();
	}

	/**
	 * The following refreshUI handles UPLOAD_START, which records the current width as the upload
	 * base.
	 */
	private void enterUploading() {
		mStatus = STATUS_UPLOADING_START;
		mLoadingState = LOADING_STATE_UPLOAD_START;
		mAlpha = 255;
		mStartLoadingTime = System.currentTimeMillis();
		refreshUI();
	}

	public void setStatus(byte status)
	{
		mStatus = status;
	}
	
	public byte getCurStatus()
	{
		return mStatus;
	}
	
	
	/**
	 * Repeated loading requests do not restart a bar that is already in loading status.
	 */
	private void enterStatusLoading()
	{
		if(mStatus != STATUS_LOADING)
		{
			mStatus = STATUS_LOADING;
			startLoading();
		}
	}

	/**
	 * finishLoading runs only while a load is in progress; otherwise the status is simply marked
	 * normal.
	 */
	private void enterStatusNormal()
	{
		if(mStatus == STATUS_LOADING || mStatus == STATUS_PART1_FINISH)
		{
			finishLoading();
		}
		mStatus = STATUS_NORMAL;
	}
	
	/**
	 * 设置预估完成时间
	 * @param time
	 */
	public void setExpectedFinishTime(int time)
	{
		mExpectedFinishTime = time;
	}
	
	public int getCurRate()
	{
		return  (int)mCurrProcess;
	}
	
	/**
	 * 设置加载或上传进度
	 * @param process
	 * @param isUpload
	 */
	public void setProgress(int process, boolean isUpload)
	{
		// For uploads, 0 starts the upload, 100 or more ends it, and any other value only moves
		// the target width.
		if(isUpload){
			if(process == 0){
				enterStatus(STATUS_UPLOADING_START);
			}else if(process >=100){
				enterStatus(STATUS_UPLOADING_FINISH);
			}else{
				setUploadProgress(process);
			}
		}else{
			// Intermediate loading values are ignored because load progress is simulated; only
			// completion is acted on.
			if(process >=100)
			{
				enterStatus(STATUS_NORMAL);
				refreshUI();
			}
		}
	}
	
	/**
	 * Asks the phase-one generator for an expected duration and keeps the current value when it
	 * returns 0.
	 */
	public void startLoading()
	{
		int expectedTime = FinishTimeGenerator.getInstance(
			FinishTimeGenerator.PHASE_TYPE_BEFORE_COMMIT_LOAD).start();
		if(expectedTime > 0)
		{
			mExpectedFinishTime = expectedTime;
		}
		
		if(mExpectedFinishTime <= 0)
		{
			mExpectedFinishTime = FinishTimeGenerator.getInstance(
				FinishTimeGenerator.PHASE_TYPE_BEFORE_COMMIT_LOAD)
				.getDefaultExpectedFinishTime();
		}
		
		// Does nothing while an upload is active, so an upload is not replaced by a load.
		if(mLoadingState != LOADING_STATE_UPLOAD_START &&
		   mLoadingState != LOADING_STATE_UPLOADING &&
		   mLoadingState != LOADING_STATE_UPLOAD_FINISH)
		{
			// Speed chosen so that progress reaches 20 in the expected time; with the 1800 ms
			// default that is 20/1800, about 0.011 per ms.
			mCurrProcessRate = mPart1FinishProgress/mExpectedFinishTime;
			/** 高光初始位置 */
			mHightLightX = -END_ALPHA;
			/** 高光运动速率 */
			mHightLightRate = 100 / HIGHTLIGHT_TIME;
			
			mCurrProcess = mStartRate;
			if(mLoadingState != LOADING_STATE_FINISH)
			{
				
			}
			//开始加载
			mLoadingState = LOADING_STATE_PART1;
			// mStartWidth is only set by reset, so it stays 0 until reset has run with a known
			// width.
			mCurrWidth = mStartWidth;
			mAlpha = 255;
			// Both clocks restart now, so the first tick measures close to zero elapsed time.
			mHightLightStartTime = System.currentTimeMillis();
			mStartLoadingTime = System.currentTimeMillis();
			
			if(mProcessBar != null)
			{
				mProcessBar.setVisibility(View.VISIBLE);
			}
			
			refreshUI();
		}
	}
	
	/**
	 * Closes phase-one timing, which records a sample, and starts phase-two timing; the new speed
	 * covers 20 to 80, for example 60/1200 = 0.05 per ms.
	 */
	public void finishPart1Loading()
	{
		FinishTimeGenerator.getInstance(FinishTimeGenerator.PHASE_TYPE_BEFORE_COMMIT_LOAD).finish();
		int expectedTime = FinishTimeGenerator.getInstance(
			FinishTimeGenerator.PHASE_TYPE_AFTER_COMMIT_LOAD).start();
		if(expectedTime > 0)
		{
			mExpectedFinishTime = expectedTime;
		}
		
		if(mExpectedFinishTime <= 0)
		{
			mExpectedFinishTime = FinishTimeGenerator.getInstance(
				FinishTimeGenerator.PHASE_TYPE_AFTER_COMMIT_LOAD).
				getDefaultExpectedFinishTime();
		}
		
		mCurrProcessRate = (mPart2FinishProgress 
				- mPart1FinishProgress)/mExpectedFinishTime;
		mStartLoadingTime = System.currentTimeMillis();
		// Jumps to part 2 from whatever part-1 state is current, including the wait phase.
		mLoadingState = LOADING_STATE_PART2;
		mStatus = STATUS_PART1_FINISH;
		refreshUI();
	}
	
	/**
	 * Records the phase-two sample and enters the accelerate phase; the base speed is 40/300,
	 * about 0.133 per ms.
	 */
	public void finishLoading()
	{
		FinishTimeGenerator.getInstance(FinishTimeGenerator.PHASE_TYPE_AFTER_COMMIT_LOAD).finish();
		mStartLoadingTime = System.currentTimeMillis();
		mLoadingState = LOADING_STATE_ACCELERATE;
		mCurrProcessRate = ACCELERATE_MAX_RATE / ACCELERATE_TIME;
		
		/** 高光运行速度为 *3 */
		mHightLightRate *= 3;
		
		// At progress 20 the speed becomes (40 + 0.5*40)/300 = 0.2 per ms, and alpha fades by 245
		// over 300 ms. Above 60, the fade is scaled to the distance left: at 80 it is
		// 245*0.133/20, about 1.63 per ms.
		if(mCurrProcess <= 60)
		{
			/** 进度不超过60时，按剩余进度提高速度 */
			mCurrProcessRate = (ACCELERATE_MAX_RATE + ACCELERATE_RATE *(60 - mCurrProcess))/ACCELERATE_TIME;
			mCurrAlphaRate = (255 - END_ALPHA) / ACCELERATE_TIME;
		}else
		{
			mCurrAlphaRate = (255 - END_ALPHA)* mCurrProcessRate/((100 - mCurrProcess));
		}
	
		refreshUI();
	}
	
	
	/**
	 * Returns to the finished state, so the next tick neither advances nor reposts; the start
	 * width comes from mStartRate, which is 0 here.
	 */
	public void reset()
	{
		mLoadingState = LOADING_STATE_FINISH;
		mCurrProcess = mStartRate;
		mStartWidth = (int)(mCurrProcess * mWidth/100);
		mAlpha = 255;
		mStartLoadingTime = System.currentTimeMillis();
	}
	
	protected void refreshUI()
	{
		if(mLoadingState != LOADING_STATE_FINISH)
		{
			long currTime = System.currentTimeMillis();
			//根据当前状态进行处理
			if(mCurrProcess >= 100)
			{
				reset();
			}else
			{
				switch(mLoadingState)
				{	
					/** 第一阶段加载 */
					case LOADING_STATE_PART1:
						{
							// Clamping elapsed time means a long gap between ticks advances
							// progress by at most 30 ms of motion.
							long useTime = smoothUseTime(currTime - mStartLoadingTime);
							
							mCurrProcess += useTime * mCurrProcessRate;
							mStartLoadingTime = currTime;
							// When progress crosses 20, the speed is divided by 5 (0.011 becomes
							// about 0.0022), and the bar creeps toward 98.
							if(mCurrProcess >= mPart1FinishProgress)
							{
								mStartLoadingTime = currTime;
								mLoadingState = LOADING_STATE_PART1_WAIT;
								mCurrProcessRate /= mPart1SpeedReduceRate;
							}
							mCurrWidth = mWidth * mCurrProcess/100;
						}
						break;
					case LOADING_STATE_PART1_WAIT:
						{
							long useTime = smoothUseTime(currTime - mStartLoadingTime);
							
							mCurrProcess += useTime * mCurrProcessRate;
							mStartLoadingTime = currTime;
							// Progress is pinned at 98 with zero speed, so the bar holds until
							// finishLoading.
							if(mCurrProcess >= mLastFinishWaitProgress)
							{
								mStartLoadingTime = currTime;
								mLoadingState = LOADING_STATE_WAIT_FINISH;
								mCurrProcess = mLastFinishWaitProgress;
								mCurrProcessRate = 0;
							}
							mCurrWidth = mWidth * mCurrProcess/100;
						}
						break;
					/** 第二阶段加载 */
					case LOADING_STATE_PART2:
						{
							long useTime = smoothUseTime(currTime - mStartLoadingTime);
							
							mCurrProcess += useTime * mCurrProcessRate;
							mStartLoadingTime = currTime;
							// When progress crosses 80, the speed is divided by 20 (0.05 becomes
							// 0.0025 per ms).
							if(mCurrProcess >= mPart2FinishProgress)
							{
								mStartLoadingTime = currTime;
								mLoadingState = LOADING_STATE_PART2_WAIT;
								mCurrProcessRate /= mPart2SpeedReduceRate;
							}
							mCurrWidth = mWidth * mCurrProcess/100;
						}
						break;
					case LOADING_STATE_PART2_WAIT:
						{
							long useTime = smoothUseTime(currTime - mStartLoadingTime);
							
							mCurrProcess += useTime * mCurrProcessRate;
							mStartLoadingTime = currTime;
							// Unlike the part-1 wait, progress is not pinned here; it keeps the
							// value that crossed 98.
							if(mCurrProcess >= mLastFinishWaitProgress)
							{
								mStartLoadingTime = currTime;
								mLoadingState = LOADING_STATE_WAIT_FINISH;
								mCurrProcessRate = 0;
							}
							mCurrWidth = mWidth * mCurrProcess/100;
						}
						break;
					case LOADING_STATE_WAIT_FINISH:
						mCurrWidth = mWidth * mCurrProcess/100;
						break;
					case LOADING_STATE_ACCELERATE:
						{
							long useTime = smoothUseTime(currTime - mStartLoadingTime);
							mCurrProcess += useTime * mCurrProcessRate;
							mStartLoadingTime = currTime;
							mCurrWidth = mWidth * mCurrProcess/100;
							
							// With full-width finishing, the width is capped and alpha is
							// unchanged until progress reaches 100 and a later tick resets.
							// Otherwise alpha falls, and at zero it is forced back to 0 after
							// reset, because reset restores 255.
							if(mFinishAllWidth)
							{
								if(mCurrWidth >= mWidth)
								{
									mCurrWidth = mWidth;
								}
							}else
							{
								mAlpha -= (int) (useTime * mCurrAlphaRate);
								if(mAlpha <= 0)
								{
									reset();
									mAlpha = 0;
								}
							}
						}
						break;
					/** 处理上传逻辑 */
					case LOADING_STATE_UPLOAD_START:
						//转入上传
						mLoadingState = LOADING_STATE_UPLOADING;
						mUploadProgress = 0;
						mKeepCurrWidth = mCurrWidth;
						break;
					case LOADING_STATE_UPLOADING:
						//处理上传逻辑
						mCurrWidth = mKeepCurrWidth + (mWidth - mKeepCurrWidth) * mUploadProgress / 100;
						break;
						
					default:
						break;
				}
			}
			
			// The highlight moves on its own clock in every active state, and its percent position
			// is converted to pixels.
			long useTime = smoothUseTime(currTime - mHightLightStartTime);
			mHightLightX += mHightLightRate * useTime;
			mHightLightStartTime = currTime;
			/** 高光x值 */
			mHightLightShowX = mHightLightX * mWidth / 100 ;
			//进行调度
			if(mHightLightX > mCurrProcess + END_ALPHA)
			{
				mHightLightX = mCurrProcess + HIGHTLIGHT_START_RATE;
			}
			// Removing the pending message first keeps at most one tick queued.
			mHandler.removeMessages(MSG_PROGRESS_ANIMATION);
			mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_ANIMATION , mRefreshTime);
		}
		
		if(mProcessBar != null)
		{
			mProcessBar.invalidate();
		}
	}
	
	/**
	 * Caps elapsed time at 30 ms; smaller or negative values pass through unchanged.
	 */
	private long smoothUseTime(long useTime)
	{
		if(useTime > 30)
		{
			useTime = 30;
		}
		return useTime;
	}
	
	/**
	 * Two lazily created static instances, one per phase, are shared by all calculators; each
	 * keeps the last three scaled durations and predicts their average.
	 */
	private static class FinishTimeGenerator {

		public static final int PHASE_TYPE_BEFORE_COMMIT_LOAD = 0;
		public static final int PHASE_TYPE_AFTER_COMMIT_LOAD = 1;

		private static FinishTimeGenerator mInstancePhaseOne = null;
		private static FinishTimeGenerator mInstancePhaseTwo = null;

		// 计算上次完成时间的最大值，最大为计算基数的3倍
		private static final int FINISHED_TIME_MAX_FACTOR = 3;
		// 最大的统计次数
		private static final int MAX_STATISTICS_COUNT = 3;
		// 最小值
		private static final int MIN_EXPECTED_FINISH_TIME = 100;
		// 默认预估完成时间
		private static final int DEFAULT_EXPECTED_FINISH_TIME_FOR_2GMODE_PHASEONE = 9 * 1000;
		private static final int DEFAULT_EXPECTED_FINISH_TIME_FOR_OTHERMODE_PHASEONE = 1800;

		private static final int DEFAULT_EXPECTED_FINISH_TIME_FOR_2GMODE_PHASETWO = 6 * 1000;
		private static final int DEFAULT_EXPECTED_FINISH_TIME_FOR_OTHERMODE_PHASETWO = 1200;
		// 网络模式
		private static final int APN_MODE_UNKNOWN = 0;
		private static final int APN_MODE_2G = 1;
		private static final int APN_MODE_OTHER = 2;

		private int mApnMode = APN_MODE_UNKNOWN;

		private long mStartingTime;
		private int mPhaseType = PHASE_TYPE_BEFORE_COMMIT_LOAD;

		// 统计完成时间
		private int [] mFinishedTimes = new int[MAX_STATISTICS_COUNT];
		// 最后一次统计的完成时间的下标
		private int mLastFinishedTimeIdx;

		private int mDefaultExpectedFinishTimeFor2GMode = DEFAULT_EXPECTED_FINISH_TIME_FOR_2GMODE_PHASEONE;
		private int mDefaultExpectedFinishTimeForOtherMode = DEFAULT_EXPECTED_FINISH_TIME_FOR_OTHERMODE_PHASEONE;

		/**
		 * Any phaseType other than PHASE_TYPE_BEFORE_COMMIT_LOAD returns the phase-two instance.
		 */
		public static FinishTimeGenerator getInstance(int phaseType) {
			if (phaseType == PHASE_TYPE_BEFORE_COMMIT_LOAD) {
				if (null == mInstancePhaseOne) {
					mInstancePhaseOne = new FinishTimeGenerator(PHASE_TYPE_BEFORE_COMMIT_LOAD);
				}
				return mInstancePhaseOne;
			} else {
				if (null == mInstancePhaseTwo) {
					mInstancePhaseTwo = new FinishTimeGenerator(PHASE_TYPE_AFTER_COMMIT_LOAD);
				}
				return mInstancePhaseTwo;
			}
		}

		private FinishTimeGenerator(int phaseType) {
			// Unknown mode never matches a detected mode, so the first start() always returns the
			// default and clears samples.
			mApnMode = 0;
			this.mPhaseType = phaseType;
			if (mPhaseType == PHASE_TYPE_BEFORE_COMMIT_LOAD) {
				mDefaultExpectedFinishTimeFor2GMode = DEFAULT_EXPECTED_FINISH_TIME_FOR_2GMODE_PHASEONE;
				mDefaultExpectedFinishTimeForOtherMode = DEFAULT_EXPECTED_FINISH_TIME_FOR_OTHERMODE_PHASEONE;
			} else {
				mDefaultExpectedFinishTimeFor2GMode = DEFAULT_EXPECTED_FINISH_TIME_FOR_2GMODE_PHASETWO;
				mDefaultExpectedFinishTimeForOtherMode = DEFAULT_EXPECTED_FINISH_TIME_FOR_OTHERMODE_PHASETWO;
			}
			this.mStartingTime = 0;
			mLastFinishedTimeIdx = 0;
			mFinishedTimes = new int[MAX_STATISTICS_COUNT];
			for (int i = 0; i < MAX_STATISTICS_COUNT; i++) {
				mFinishedTimes[i] = 0;
			}
		}

		/**
		 * 返回缺省的最终完成时间
		 * 
		 * @return 最终完成时间 单位:毫秒
		 */
		public int getDefaultExpectedFinishTime() {
			// Unknown mode and non-2G mode both get the non-2G default.
			if (APN_MODE_2G == mApnMode) {
				return mDefaultExpectedFinishTimeFor2GMode;
			} else {
				return mDefaultExpectedFinishTimeForOtherMode;
			}
		}

		/**
		 * 返回统计的网页完成平均时间。
		 * 
		 * @return 如果有计算结果有统计值返回平均值；没有统计结果返回0; 单位毫秒
		 */
		private int getAverageFinishedTime() {
			// Only positive slots count; for example, samples of 2160 and 1440 average to 1800,
			// and no samples give 0.
			int ave = 0;
			int count = 0;
			int sum = 0;
			for (int i = 0; i < MAX_STATISTICS_COUNT; i++) {
				if (mFinishedTimes[i] > 0) {
					count++;
					sum += mFinishedTimes[i];
				}
			}

			if (count > 0) {
				ave = sum / count;
			}

			return ave;
		}

		/***
		 * clear the statistic times.
		 * */
		private void clearFinishedTimes() {
			for (int i = 0; i < MAX_STATISTICS_COUNT; i++)
				mFinishedTimes[i] = 0;
			mLastFinishedTimeIdx = 0;
		}

		/**
		 * 开始一次完成时间计算
		 * 
		 * @return 预估完成时间，单位毫秒 若返回0则代表需要使用getDefaultExpectedFinishTime()获得缺省预估时间
		 */
		int start() {
			// When the network mode changes, start returns the new mode's default and discards old
			// samples. Otherwise it returns the average, or 0 so that the caller falls back to the
			// default.
			mStartingTime = System.currentTimeMillis();
			int ret = 0;
			int apnMode = Apn.is2GMode() ? APN_MODE_2G : APN_MODE_OTHER;
			boolean isApnChanged = (mApnMode != apnMode);
			mApnMode = apnMode;
			if (isApnChanged) {
				// 重置数据
				if (mApnMode == APN_MODE_2G) {
					ret = mDefaultExpectedFinishTimeFor2GMode;
				} else {
					ret = mDefaultExpectedFinishTimeForOtherMode;
				}

				clearFinishedTimes();

				return ret;
			}

			ret = getAverageFinishedTime();
			if (ret > 0) {
				return ret;
			}

			return 0;

		}

		/**
		 * 结束完成时间计算
		 */
		void finish() {
			// A second finish without a new start does nothing, because mStartingTime is zeroed
			// below.
			if (mStartingTime == 0) {
				return;
			}
			int finishedTime = (int) (System.currentTimeMillis() - mStartingTime);
			mStartingTime = 0;

			int ave = getAverageFinishedTime();
			int defaultFinishedTime = APN_MODE_2G == mApnMode ? mDefaultExpectedFinishTimeFor2GMode
					: mDefaultExpectedFinishTimeForOtherMode;
			int criticalFinishedTime = -1;
			if (0 == ave) {
				criticalFinishedTime = defaultFinishedTime * FINISHED_TIME_MAX_FACTOR;
			} else {
				criticalFinishedTime = ave * FINISHED_TIME_MAX_FACTOR;
			}

			// Samples of 100 ms or less are discarded. Longer ones are capped at three times the
			// average (or the default), then raised by 20%; for example, 1500 ms with an average
			// of 1000 stores 1800.
			if (finishedTime > MIN_EXPECTED_FINISH_TIME) {
				if (finishedTime > criticalFinishedTime) {
					finishedTime = criticalFinishedTime;
				}
				
				finishedTime *= 1.2f;

				mFinishedTimes[mLastFinishedTimeIdx] = finishedTime;
				// The index wraps over three slots, so each new sample overwrites the oldest.
				mLastFinishedTimeIdx = (++mLastFinishedTimeIdx) % MAX_STATISTICS_COUNT;
			}
		}
	}
	
    /**
     * 
     * 进度进程消息处理器
     *
     */
    private class MttCtrlProgressBarHandler extends Handler{
    	public MttCtrlProgressBarHandler(){
			// Bound to the main looper, so ticks always run on the UI thread.
			super(Looper.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
	        switch(msg.what){
				case MSG_PROGRESS_ANIMATION:{
					refreshUI();
				}break;
			}
		}
	}

};
