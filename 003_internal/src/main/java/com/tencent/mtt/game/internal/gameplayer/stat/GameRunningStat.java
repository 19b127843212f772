/*
 * Measures a game's loading phases and play time and reports them through GamePlayerStatistics and
 * GameStatUtils. statResourceLoad is driven by event codes: 2 opens a load segment, 4 closes it
 * and reports the summed load time as phase 1 while starting a phase-2 clock, 5 reports phase 2, 8
 * reports time since startGameEngine as phase 3, 3 and 7 record progress, and negative codes
 * report errors. pause, resume and exit add running time into totalRunningTime. The static
 * gameRunningTimeStat sends one play-time record per startGameEngine call.
 */
package com.tencent.mtt.game.internal.gameplayer.stat;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.game.export.stat.GamePlayerStatistics;
import com.tencent.mtt.game.export.utils.GameStatUtils;
import com.tencent.mtt.game.export.utils.info.GameStatEventInfo;
import com.tencent.mtt.game.export.utils.info.GameStatRuningInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏状态的统计
 */
public class GameRunningStat {

    /**
     * Zero means no segment is open; markSegmentStart only sets it when zero, so repeated code 2
     * events keep the earliest start.
     */
    private long segmentStart = 0; // 记录当前加载阶段的开始时间
    /**
     * Cleared only by reportError, so successive code 4 events report growing totals: segments of
     * 300 ms and 200 ms give 300, then 500.
     */
    private long accumulatedTime = 0; // 累积耗时总和
    private long stepStartTime = 0; // 资源加载结束的时间,用于统计首次运行耗时

    /**
     * Set at construction, so running time counts from object creation until the first pause.
     */
    private long resumeTime = System.currentTimeMillis(); // 最后一次resume的时间

    private long engineStartTime = 0; // 竞速,游戏引擎启动时间
    private int progress = 0; // 资源下载的进度
    private long totalRunningTime = 0; /* 游戏运行的总时长 */

    private boolean needsRunningTimeStat = false; /* 是否需要进行游戏时长的统计 */

    /**
     * Joins the non-empty parts with commas; oldExpand "a", stepStatus "1-2" and progress 40 give
     * "oldExpand:a,stepStatus:1-2,progress:40". Progress of zero or below is omitted.
     */
    private String buildExpand(String oldExpand, String stepStatus, int progress) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(oldExpand)) {
            sb.append("oldExpand:" + oldExpand);
        }

        if (!TextUtils.isEmpty(stepStatus)) {
            if (sb.length() > 0) {
                sb.append(",");
            }

            sb.append("stepStatus:" + stepStatus);
        }

        if (progress > 0) {
            if (sb.length() > 0) {
                sb.append(",");
            }

            sb.append("progress:" + progress);
        }

        return sb.toString();
    }

    // 记录加载阶段的开始时间
    private void markSegmentStart() {
        if (segmentStart == 0) {
            segmentStart = System.currentTimeMillis();
        }
    }

    /**
     * Clears every load timer so the next load is measured from scratch, then reports result 1
     * with the given codes.
     */
    private void reportError(int error, int extraErr, String expand) {
        segmentStart = 0;
        accumulatedTime = 0;
        stepStartTime = 0;

        GameStatEventInfo info = new GameStatEventInfo();
        info.eventType = 10;
        info.eventResult = 1;
        info.errorCode = error;
        info.extraErrCode = extraErr;
        info.expand = expand;

        GamePlayerStatistics.getInstance().statGameQuality(info);
    }

    // 竞速阶段耗时统计事件-耗时上报
    private void reportPhaseCost(int phase, long cost, String expand) {
        // A zero cost is not sent, as when code 4 arrives without any segment ever opened.
        if (cost != 0) {
            GameStatEventInfo info = new GameStatEventInfo();
            info.eventType = 10;
            info.eventResult = 3;
            info.phase = phase;
            info.cost = cost;
            info.expand = expand;
            GamePlayerStatistics.getInstance().statGameQuality(info);
        }
    }

    /**
     * Adds the open segment's elapsed time and closes it; does nothing when no segment is open.
     */
    private void accumulateSegment() {
        if (segmentStart > 0) {
            long end = System.currentTimeMillis();
            long cost = end - segmentStart;
            accumulatedTime += cost;
            segmentStart = 0;
        }
    }

    public static void gameRunningTimeStat(Context context, GameStatRuningInfo gameStatRuningInfo,
            GameRunningStat gameRunningStat) {
        // Clearing the flag after sending means a second call sends nothing until startGameEngine
        // runs again.
        if (gameRunningStat != null && gameRunningStat.needsRunningTimeStat
                && gameStatRuningInfo != null) {
            List lst = new ArrayList<GameStatUtils.PieceStaticInfo>();
            lst.add(new GameStatUtils.PieceStaticInfo("appid", gameStatRuningInfo.appid));
            lst.add(new GameStatUtils.PieceStaticInfo("qbopenid", gameStatRuningInfo.qbopenid));
            lst.add(new GameStatUtils.PieceStaticInfo("channel", gameStatRuningInfo.channel));
            if (GameStatUtils.needQuaInfo()) {
                lst.add(new GameStatUtils.PieceStaticInfo("qua", gameStatRuningInfo.qua));
            }
            // Integer division truncates, so a logintime of 125999 is sent as "125".
            lst.add(new GameStatUtils.PieceStaticInfo("playtime", String.valueOf(gameStatRuningInfo.logintime
                    / (long) 1000)));
            GameStatUtils.doStat("MTT_STAT_H5_PLAY_TIME", lst, true);
            gameRunningStat.needsRunningTimeStat = false;
        }
    }

    // 获取游戏重要步骤的状态信息
    public static String getGamePlayerStepStatus(ArrayList<Integer> stepStatus) {
        // Non-null entries are joined with "-", so [1, 2, 3] gives "1-2-3"; a null or empty list
        // gives "".
        String ret = "";
        if (stepStatus != null && stepStatus.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < stepStatus.size(); ++i) {
                Integer t = stepStatus.get(i);
                if (t != null) {
                    if (i != 0) {
                        builder.append("-");
                    }
                    builder.append(t);
                }
            }
            ret = builder.toString();
        }
        return ret;
    }

    /**
     * 结束统计游戏运行时间
     */
    public void exit() {
        // When paused (resumeTime 0), nothing is added.
        if (resumeTime > 0) totalRunningTime += (System.currentTimeMillis() - resumeTime);
    }

    /**
     * 获取游戏运行的时长
     */
    public long getGameRunningTime() {
        return totalRunningTime;
    }

    /**
     * 暂停统计游戏运行时间
     */
    public void pause() {
        // Resumed at 1000 and paused at 4000 adds 3000.
        if (resumeTime > 0) totalRunningTime += (System.currentTimeMillis() - resumeTime);
        resumeTime = 0; // 0 = paused: nothing runs until resume
    }

    /**
     * 恢复统计游戏运行时间
     */
    public void resume() {
        resumeTime = System.currentTimeMillis();
    }

    /**
     * 开始记录游戏引擎启动耗时
     */
    public void startGameEngine() {
        engineStartTime = System.currentTimeMillis();
        // Resetting progress keeps the previous run's value out of this run's expand strings.
        progress = 0;
        needsRunningTimeStat = true; // 表示当前正式进行游戏
    }

    /**
     * 统计游戏资源加载情况(竞速)
     */
    public void statResourceLoad(int code, int extraCode, String oldExpand, String stepStatus) {
        switch (code) {
            case 2:
                markSegmentStart();
                break;
            case 4:
                accumulateSegment();
                reportPhaseCost(1, accumulatedTime,
                        buildExpand(oldExpand, stepStatus, progress));
                // Only the first code 4 starts the phase-2 clock; later code 4 events before a
                // code 5 leave it alone.
                if (stepStartTime == 0) {
                    stepStartTime = System.currentTimeMillis();
                }
                break;
            case 5:
                // Reports only if code 4 started the clock, and clears it so a repeated code 5
                // reports nothing.
                if (stepStartTime > 0) {
                    long nowStart = System.currentTimeMillis();
                    long cost = nowStart - stepStartTime;
                    stepStartTime = 0;
                    reportPhaseCost(2, cost,
                            buildExpand(oldExpand, stepStatus, progress));
                }
                break;
            case 8: {
                // Sent directly rather than through reportPhaseCost, so even a zero cost is
                // reported.
                long cost = System.currentTimeMillis() - engineStartTime;
                GameStatEventInfo info = new GameStatEventInfo();
                info.eventType = 10;
                info.eventResult = 3;
                info.phase = 3;
                info.cost = cost;
                info.expand = buildExpand(oldExpand, stepStatus, progress);
                GamePlayerStatistics.getInstance().statGameQuality(info);
            }
                break;
            case 3:
            case 7:
                // Both codes store extraCode, which later appears as progress in expand strings.
                this.progress = extraCode;
                break;

            // 错误统计
            case -2: {
                GameStatEventInfo info = new GameStatEventInfo();
                info.eventType = 10;
                info.eventResult = 1;
                info.errorCode = 130;
                info.expand = buildExpand(oldExpand, stepStatus, progress);
                GamePlayerStatistics.getInstance().statGameQuality(info);
            }
                break;
            case -1:
                // The other negative codes map -1 to 110 and -3 to 113 with extraCode, and -5 to
                // 112 and -6 to 121 with zero; each resets the load timers.
                reportError(110, extraCode, buildExpand(oldExpand, stepStatus, progress));
                break;
            case -5:
                reportError(112, 0, buildExpand(oldExpand, stepStatus, progress));
                break;
            case -3:
                reportError(113, extraCode, buildExpand(oldExpand, stepStatus, progress));
                break;
            case -6:
                reportError(121, 0, buildExpand(oldExpand, stepStatus, progress));
                break;
        }
    }
}
