package com.tencent.mtt.video.internal.player;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.internal.engine.TaskExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;

/**
 * The episodes of what a player plays, from the local video data: the current episode (found by
 * the page or video URL, or given by the host), the next one (same drama, sub id + 1), played time
 * and visits. Lookups run on the engine's executor and come back to the player's looper through
 * a PlayerEventHandler.
 */
public class EpisodeManager implements IH5VideoEpisoder {

	/** What a series request asks for: the episode (sub id) of a drama. */
	static class ReqBody {
		String mDramaId;
		int mRequestSubId;
	}

	static final int STATE_IDLE = 0;
	static final int STATE_LOADING = 1;
	static final int STATE_REQUESTING = 2;

	final H5VideoPlayer player;
	final FeatureSupport featureSupport;
	final PlayerEventHandler handler;
	final int msgEpisodeInfo = 2;
	final int msgPlayCurrent = 3;
	final int msgPlayEpisode = 4;
	final int idleState = STATE_IDLE;
	String currentUrl;
	boolean crossed;
	H5VideoEpisodeInfo nextEpisode;
	private H5VideoEpisodeInfo episode;
	private final ReqBody reqBody = new ReqBody();
	private int state = STATE_IDLE;
	private boolean moreDataConfirmed;

	public EpisodeManager(H5VideoPlayer player, FeatureSupport featureSupport) {
		this.player = player;
		this.featureSupport = featureSupport;
		this.handler = new PlayerEventHandler(this, Looper.getMainLooper());
	}

	boolean isEpisodeSupported() {
		return this.featureSupport == null || this.featureSupport.support(8L);
	}

	public H5VideoEpisodeInfo getEpisodeInfo() {
		return this.episode;
	}

	public H5VideoEpisodeInfo getNextEpisode() {
		return this.nextEpisode;
	}

	H5VideoEpisodeInfo findEpisode(int subId, String dramaId) {
		return VideoManager.getInstance().getH5VideoDataManager().getEpisode(dramaId, subId);
	}

	H5VideoEpisodeInfo queryEpisodeByUrl(String url) {
		return VideoManager.getInstance().getH5VideoDataManager().getEpisodeByUrl(url);
	}

	ReqBody getReqBody() {
		return this.reqBody;
	}

	void postEpisode(H5VideoEpisodeInfo info, int what) {
		this.handler.obtainMessage(what, info).sendToTarget();
	}

	/**
	 * An episode found for what plays: it becomes the current one (remembered in the data), and
	 * the next one is looked up.
	 */
	void handleEpisodeMessage(Message msg) {
		if (!(msg.obj instanceof H5VideoEpisodeInfo))
			return;
		H5VideoEpisodeInfo found = (H5VideoEpisodeInfo) msg.obj;
		boolean changed = this.episode != found;
		this.episode = found;
		if (changed) {
			this.nextEpisode = null;
			TaskExecutor.getInstance().execute(new EpisodeSaveTask(this, found));
			TaskExecutor.getInstance().execute(new DramaInfoSaveTask(this, found));
			TaskExecutor.getInstance().execute(new NextEpisodeTask(this, found, this.currentUrl));
		}
		if (!this.player.isReleased())
			this.player.notifyState();
	}

	void updateState(int newState) {
		this.state = newState;
	}

	/** The player became active: the current page's episode is looked up in the local data. */
	void handleEvent() {
		if (!isEpisodeSupported() || TextUtils.isEmpty(this.currentUrl) || this.state != STATE_IDLE)
			return;
		updateState(STATE_LOADING);
		this.handler.sendEmptyMessage(5);
	}

	void handleRefresh() {
		refreshEpisode(this, false);
	}

	/**
	 * A replay of a video that is an episode starts it again through the player (play-current
	 * message); otherwise the player dispatches play itself.
	 */
	boolean handlesReplay() {
		if (this.episode == null || !isEpisodeSupported())
			return false;
		this.handler.sendEmptyMessage(this.msgPlayCurrent);
		return true;
	}

	boolean hasMoreDataConfirmed() {
		return this.moreDataConfirmed;
	}

	/** A TV-style jump: the id is "dramaId:subId" or a sub id of the current drama. */
	void jumpToEpisode(String id) {
		if (TextUtils.isEmpty(id))
			return;
		String dramaId = this.episode != null ? this.episode.mDramaId : null;
		String sub = id;
		int colon = id.lastIndexOf(':');
		if (colon > 0) {
			dramaId = id.substring(0, colon);
			sub = id.substring(colon + 1);
		}
		int subId;
		try {
			subId = Integer.parseInt(sub.trim());
		} catch (NumberFormatException e) {
			return;
		}
		requestEpisode(dramaId, subId);
	}

	/** The page at url starts to play: its episode is looked up. */
	void loadEpisodes(String url) {
		this.currentUrl = url;
		this.crossed = this.player.isCrossed();
		if (!isEpisodeSupported() || TextUtils.isEmpty(url))
			return;
		TaskExecutor.getInstance().execute(new EpisodeLoadTask(this));
	}

	void onPlayStart(boolean live) {
		if (live || this.episode == null)
			return;
		this.moreDataConfirmed = true;
		if (this.nextEpisode == null)
			TaskExecutor.getInstance().execute(new NextEpisodeTask(this, this.episode, this.currentUrl));
	}

	void onPlayEnd(boolean live) {
		if (!live)
			savePlayedTime();
	}

	void refreshEpisode(EpisodeManager manager, boolean force) {
		if (force || manager.episode == null)
			TaskExecutor.getInstance().execute(new EpisodeLoadTask(manager));
		else
			TaskExecutor.getInstance().execute(new NextEpisodeTask(manager, manager.episode, manager.currentUrl));
	}

	/** The current page's episode, as the player opens. */
	void requestEpisode() {
		if (TextUtils.isEmpty(this.currentUrl))
			return;
		updateState(STATE_REQUESTING);
		TaskExecutor.getInstance().execute(new EpisodeFetchTask(this, this.currentUrl));
	}

	/** Episode `episode` of series seriesId (site: the video source) plays when found. */
	void requestEpisode(String seriesId, int site, int episodeNo) {
		requestEpisode(seriesId, episodeNo);
	}

	void requestEpisode(String dramaId, int subId) {
		if (TextUtils.isEmpty(dramaId))
			return;
		this.reqBody.mDramaId = dramaId;
		this.reqBody.mRequestSubId = subId;
		updateState(STATE_REQUESTING);
		TaskExecutor.getInstance().execute(new EpisodeMessageTask(this));
	}

	void reset() {
		this.episode = null;
		this.nextEpisode = null;
		this.moreDataConfirmed = false;
		this.state = STATE_IDLE;
		this.handler.removeCallbacksAndMessages(null);
	}

	/** Remembers how far the current episode was played. */
	void savePlayedTime() {
		final H5VideoEpisodeInfo ep = this.episode;
		if (ep == null || TextUtils.isEmpty(ep.mVideoId))
			return;
		final int position = this.player.getCurrentPosition();
		if (position <= 0)
			return;
		ep.mPlayedTime = position;
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				VideoManager.getInstance().getH5VideoDataManager().savePlayedTime(ep.mVideoId, position);
			}
		});
	}

	/** Records a visit of the current episode (the url is the page it was opened from). */
	void saveVisit(String url) {
		if (this.episode == null)
			return;
		TaskExecutor.getInstance().execute(new EpisodeSaveTask(this, this.episode));
	}

	void setEpisode(H5VideoEpisodeInfo info) {
		if (info != this.episode)
			this.nextEpisode = null;
		this.episode = info;
		if (info != null) {
			if (!TextUtils.isEmpty(info.mWebUrl))
				this.currentUrl = info.mWebUrl;
			TaskExecutor.getInstance().execute(new NextEpisodeTask(this, info, this.currentUrl));
		}
	}
}
