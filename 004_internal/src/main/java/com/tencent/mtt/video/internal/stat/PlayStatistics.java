/*
 * Collects one playback's statistics in two forms: public fields that callers and the report
 * methods set directly, and a synchronized string map filled by putState, putTime and putLog.
 * commit copies and clears the map under the lock, adds every field as text, and hands the result
 * to TBSStatManager under EVENT_ID. It then resets started, errorFlag, firstFrameTime and
 * duration. The other fields keep their values into the next record.
 */
package com.tencent.mtt.video.internal.stat;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The statistics of one playback: its source, states, timings, errors and decoder, collected
 * while it plays and committed to the host's statistics as one "video_play" record.
 */
public class PlayStatistics {

	public static final String EVENT_ID = "video_play";

	final Context context;
	public int hasProxy;
	public boolean started;
	public int sourceType = -1;
	public int networkFlag;
	public String webUrl;
	public String localIp;
	public String playUrl;
	public int videoId;
	public int playPosition;
	public long downloadedSize;
	public long downloadCostTime;
	public int httpStatus;
	public long connTime = -1;
	public int playerCode;
	public int playerTypeCode;
	public int errorFlag;
	public int sniffResult;
	public byte[] titleBytes;
	public boolean recordServerIp;
	public String serverIp;

	/**
	 * Ordered map of the keys set by the put methods. It is guarded by this object's lock and
	 * emptied by each commit.
	 */
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	/**
	 * -1 means not yet set; startTime and duration are sent as -1 when unset.
	 */
	private long startTime = -1;
	private long firstFrameTime = -1;
	private long duration = -1;

	public PlayStatistics(Context context) {
		this.context = context;
	}

	public synchronized void putState(String key, int value) {
		values.put(key, String.valueOf(value));
	}

	public synchronized void putTime(String key, String value) {
		values.put(key, value);
	}

	/**
	 * Appends to an existing value with "|": "a" then "b" gives "a|b". A missing or empty old
	 * value is simply replaced.
	 */
	public synchronized void putLog(String key, String value) {
		String old = values.get(key);
		values.put(key, old == null || old.length() == 0 ? value : old + "|" + value);
	}

	public void setStartTime(long time) {
		this.startTime = time;
	}

	public void setDecodeInfo(IMediaPlayer player, IMediaPlayer.DecodeType decodeType) {
		// Keeps the tens and higher digits and replaces the ones digit with the player type value
		// plus 1. For example, 42 with a type value of 2 gives 40 + 3 = 43.
		if (player != null)
			playerTypeCode = playerTypeCode / 10 * 10 + (player.getPlayerType().value() + 1);
		putState("decodeType", decodeType == null ? -1 : decodeType.value());
	}

	public void markFirstFrame() {
		// Only the first call counts. It stores the raw elapsedRealtime, not an offset from
		// startTime.
		if (firstFrameTime < 0)
			firstFrameTime = SystemClock.elapsedRealtime();
	}

	public void reportPrepared(H5VideoPlayer player, IMediaPlayer mp, int width, int height,
			IMediaPlayer.DecodeType decodeType) {
		putState("width", width);
		putState("height", height);
		setDecodeInfo(mp, decodeType);
		if (mp != null)
			putState("duration", mp.getDuration());
		// player must not be null; mp may be null, in which case duration and decode type are
		// skipped.
		playUrl = player.getPlayUrl();
	}

	public void reportError(H5VideoPlayer player, IMediaPlayer mp, int code, int httpStatus, String jumpUrl) {
		this.errorFlag = 1;
		this.playerCode = code;
		this.httpStatus = httpStatus;
		putState("errorCode", code);
		if (jumpUrl != null && jumpUrl.length() > 0)
			putTime("jumpUrl", jumpUrl);
		if (mp != null)
			playPosition = mp.getCurrentPosition();
	}

	/** since: when the playback began (elapsed-realtime ms). */
	public void reportDuration(long since) {
		// A since of 0 or less leaves duration unchanged. For example, since 5000 with the clock
		// now at 65000 gives 60000.
		if (since > 0)
			duration = SystemClock.elapsedRealtime() - since;
	}

	/** Sends the record to the host's statistics and starts a new one. */
	public void commit() {
		HashMap<String, String> record;
		// Copying and clearing under one lock means puts from other threads land in either this
		// record or the next, never in both.
		synchronized (this) {
			record = new HashMap<String, String>(values);
			values.clear();
		}
		record.put("hasProxy", String.valueOf(hasProxy));
		record.put("sourceType", String.valueOf(sourceType));
		record.put("networkFlag", String.valueOf(networkFlag));
		record.put("webUrl", webUrl == null ? "" : webUrl);
		record.put("playUrl", playUrl == null ? "" : playUrl);
		record.put("localIp", localIp == null ? "" : localIp);
		record.put("videoId", String.valueOf(videoId));
		record.put("playPosition", String.valueOf(playPosition));
		record.put("downloadedSize", String.valueOf(downloadedSize));
		record.put("downloadCostTime", String.valueOf(downloadCostTime));
		record.put("httpStatus", String.valueOf(httpStatus));
		record.put("connTime", String.valueOf(connTime));
		record.put("playerCode", String.valueOf(playerCode));
		record.put("playerTypeCode", String.valueOf(playerTypeCode));
		record.put("errorFlag", String.valueOf(errorFlag));
		record.put("sniffResult", String.valueOf(sniffResult));
		record.put("startTime", String.valueOf(startTime));
		record.put("duration", String.valueOf(duration));
		// firstFrame is only sent when markFirstFrame ran since the last commit.
		if (firstFrameTime > 0)
			record.put("firstFrame", String.valueOf(firstFrameTime));
		if (titleBytes != null) {
			try {
				record.put("title", new String(titleBytes, "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
			}
		}
		// serverIp is sent only when recording is enabled and an address is known.
		if (recordServerIp && serverIp != null)
			record.put("serverIp", serverIp);
		TBSStatManager.getInstance().statCommonData(EVENT_ID, record);
		started = false;
		errorFlag = 0;
		firstFrameTime = -1;
		duration = -1;
	}
}
