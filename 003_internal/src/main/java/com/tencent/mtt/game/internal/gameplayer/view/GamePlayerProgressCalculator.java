/*
 * Simulates a loading percentage on the main looper. Each tick adds a step to the progress,
 * reports the new value to the listener, and then picks the tick speed from the progress band and
 * from the load status set by the caller. Progress runs fast through bands whose status is already
 * past, at normal speed through the band of the current status, and slowly while it waits for a
 * status not yet reached. The tick loop starts on the first setStatus call, stops once the status
 * is STATUS_FINISH, and can be paused and resumed.
 */
package com.tencent.mtt.game.internal.gameplayer.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class GamePlayerProgressCalculator implements Handler.Callback
{
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_PREPAIR = 1;
	public static final int STATUS_ENGINE = 3;
	public static final int STATUS_RESOURCE = 5;
	public static final int STATUS_INITGAME = 7;
	public static final int STATUS_FINISH = 9;
	
	private int progress = 0; // 当前进度
	private int interval = 10; // 刷新间隔
	private int step = 1; // 进度条每次增加多少个单位
	private Handler handler = null;
	private int status = STATUS_NORMAL; // 当前初始化的状态
	private int phase = 3; // 当前进度条的时相
	private boolean paused = false; // 是否暂停了刷新
	private IGamePlayerProgressCalculatorListener listener = null;
	
	public GamePlayerProgressCalculator()
	{
		handler = new Handler(Looper.getMainLooper(), this);
	}
	
	private void tick()
	{
		// Below 15 the pacing set by the last phase stays in effect; at the start this is one unit
		// every 10 ms.
		progress += step;
		if (listener != null) {
			listener.onProgressUpdate(progress);
		}
		
		// Example at progress 40: status PREPAIR gives one unit per second, ENGINE one unit per
		// 100 ms, and RESOURCE or later two units per 10 ms. From 95 to 99 the progress always
		// waits at one unit per second.
		if (progress >= 15 && progress < 70) {
			if (status < STATUS_ENGINE) {
				applyPhase(2);
			} else if (status == STATUS_ENGINE) {
				applyPhase(3);
			} else {
				applyPhase(1);
			}
		} else if (progress >= 70 && progress < 95) {
			if (status < STATUS_RESOURCE) {
				applyPhase(2);
			} else if (status == STATUS_RESOURCE) {
				applyPhase(3);
			} else {
				applyPhase(1);
			}
		} else if (progress >= 95 && progress < 100) {
			applyPhase(2);
		} else if (progress >= 100) {
			// A fast step of 2 from 99 overshoots to 101, so the value is clamped. Step 0 then
			// holds it at 100 while ticks continue each second until STATUS_FINISH.
			progress = 100;
			applyPhase(4);
		}
		
		if (status != STATUS_FINISH) {
			handler.sendEmptyMessageDelayed(0, interval);
		}
	}
	
	private void applyPhase(int p)
	{
		switch(p) {
		case 1: // 快速
			interval = 10;
			step = 2;
			break;
		case 3: // 正常
			interval = 100;
			step = 1;
			break;
		case 2: // 等待
			interval = 1000;
			step = 1;
			break;
		case 4: // 完成
			interval = 1000;
			step = 0;
			break;
		}
		this.phase = p;
	}
	
	public int getProgress()
	{
		return progress;
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		boolean handled = false;
		if (msg.what == 0) {
			tick();
			handled = true;
		}
		return handled;
	}
	
	public void pause()
	{
		// Only the first pause cancels the pending tick; repeated calls change nothing.
		if (!paused) {
			handler.removeMessages(0);
		}
		paused = true;
	}
	
	public void restoreProgress()
	{
		// Resets progress to the start of the current status band; STATUS_FINISH and unknown
		// values leave it unchanged.
		switch (status) {
		case STATUS_NORMAL:
			progress = 0;
			break;
		case STATUS_PREPAIR:
			progress = 15;
			break;
		case STATUS_ENGINE:
			progress = 30;
			break;
		case STATUS_RESOURCE:
			progress = 80;
			break;
		case STATUS_INITGAME:
			progress = 95;
			break;
		}
	}
	
	public void resume()
	{
		// Restarts only if it was paused while the loop was running; the removal keeps two loops
		// from running when a tick is still queued.
		if (paused && status != STATUS_NORMAL && status != STATUS_FINISH) {
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}
		paused = false;
	}
	
	public void setListener(IGamePlayerProgressCalculatorListener l)
	{
		listener = l;
	}
	
	public void setStatus(int s) 
	{
		// The test uses the old status, so only the first change away from STATUS_NORMAL starts
		// the loop; if the calculator is paused then, resume starts it instead.
		if (status == STATUS_NORMAL && !paused) {
			handler.sendEmptyMessage(0);
		}
		status = s;
	}
	
	public static interface IGamePlayerProgressCalculatorListener
	{
		public void onProgressUpdate(int progress);
	}
}
