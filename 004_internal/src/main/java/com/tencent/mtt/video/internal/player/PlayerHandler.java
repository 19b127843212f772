/*
 * Handles the messages of one H5VideoPlayer on the given looper, updating its state code,
 * statistics, UI and episode manager. Code 130 reaches the episode manager even after release;
 * every other code is dropped once player.released is set. The buffering and end codes keep
 * stateCode and the PlayerState statistic equal, then call notifyState. Codes 211 and 213 choose a
 * new decode type or move from the WonderPlayer to the system player, reporting statistics before
 * the switch.
 */
package com.tencent.mtt.video.internal.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.engine.EngineSettings;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.FallbackMediaPlayer;
import com.tencent.mtt.video.internal.media.MediaPlayerFactory;

class PlayerHandler extends Handler {
	
	final H5VideoPlayer player;
	
	PlayerHandler(H5VideoPlayer videoPlayer, Looper looper) {
		super(looper);
		this.player = videoPlayer;
	}
	
	@Override
	public void handleMessage(final Message msg)
	{
		if(msg.what == 130) {
			player.episodeManager.handleEvent();
		}
		
		if(player.released) {
			return;
		}
		
		switch(msg.what)
		{
		case 109: {
			player.stateCode = 1;
			player.statistics.putState("PlayerState", 1);
			player.notifyState();
			player.uiController.setBufferingProgress(0);
			break;
		}
		
		case 110: {
			// Progress is applied on every message, but state 1 is set and notified only when it
			// is not already current, so repeated updates do not renotify.
			if(player.stateCode != 1) {
				player.stateCode = 1;
				player.statistics.putState("PlayerState", 1);
				player.notifyState();
			}
			player.uiController.setBufferingProgress(msg.arg1);
			break;
		}
		
		case 111: {
			player.stateCode = 7;
			player.statistics.putState("PlayerState", 7);
			// State 7 also records when it was entered.
			player.lastStateTime = SystemClock.elapsedRealtime();
			player.notifyState();
			break;
		}
		
		case 113: {
			player.stateCode = 9;
			player.statistics.putState("PlayerState", 9);
			player.notifyState();
			break;
		}
		
		case 114: {
			VideoManager.getInstance().requestActive(player);
			break;
		}
		
		case 117: {
			// Playback is exited before the URL is opened. A missing or non-string obj passes null
			// to openUrl, and a backgrounded app is brought to the foreground first.
			player.doExitPlay(true);
			String url = null;
			if(msg.obj != null && msg.obj instanceof String) {
				url = (String)msg.obj;
			}
			if(player.isAppBackground())
			{
				player.playerEnv.reqMoveTaskForeground();
			}
			VideoManager.getInstance().getVideoHost().openUrl(url, false);
			break;
		}
		
		case 118: {
			if(msg.obj != null && msg.obj instanceof String) {
				player.loadUrl((String)msg.obj);
			}
			break;
		}
		
		case 124: {
			player.uiController.onPlayerEvent(msg.arg1);
			break;
		}
		
		case 125: {
			if(msg.obj != null && msg.obj instanceof String) {
				player.episodeManager.jumpToEpisode((String)msg.obj);
			}
			break;
		}
		
		case 126: {
			int state = msg.arg1;
			int extra = msg.arg2;
			// && binds tighter than ||, so a failed prepare alone forces state 207. Otherwise all
			// of these are needed: system player available, a decode helper without hardware
			// decode, the system player type and a local URL. Either way, fallback is then
			// disabled.
			if(player.prepareFailed || MediaPlayerFactory.isSystemPlayerAvailable() 
					&& player.decodeHelper != null 
					&& !player.decodeHelper.isHardwareDecodeSupported()
					&& player.mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER 
					&& player.isLocalUrl(player.videoUrl))
			{
				state = 207;
				player.fallbackDisabled = true;
			}
			player.uiController.showPlayerState(state, extra, H5VideoPlayer.mapErrorExtra(extra));
			break;
		}
		
		case 128: {
			if(player.subtitleController != null 
					&& msg.obj != null 
						&& msg.obj instanceof String)
			{
				player.subtitleController.showTextSubtitle((String)msg.obj);
			}
			break;
		}
		
		case 129: {
			if(player.uiController != null) {
			}
			break;
		}
		
		case 131: {
			// Retries only when retry is enabled and no data has been buffered yet.
			if(player.retryOnError && !player.hasBufferData)
			{
				player.resetAndRetry();
			}
			break;
		}
		
		case 132: {
			if(player.subtitleController != null) {
				player.subtitleController.addSubtitleView();
			}
			break;
		}
		
		case 133: {
			if(player.isPlaying()) {
				player.uiController.showControls();
			}
			// Always seeks back by 10000; the controls are shown first only while playing.
			player.backward(10000);
			break;
		}
		
		/** 切换解码 */
		case 211: {
			player.reportStatistics();
			// Stays UNKNOW unless the player type is WONDER_PLAYER. Then the FallbackMediaPlayer
			// choice is used, replaced by SOFTWARE in surface mode when the decode helper asks for
			// software in the current play mode.
			IMediaPlayer.DecodeType newDecodeType = IMediaPlayer.DecodeType.UNKNOW;
			if(player.mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
				newDecodeType = FallbackMediaPlayer.selectDecodeType(player.appContext);
				if(player.isSurfaceMode() && player.decodeHelper.shouldUseSoftware(player.playMode)) {
					newDecodeType = IMediaPlayer.DecodeType.SOFTWARE;
				}
			}
			player.setDecodeType(newDecodeType, true);
			break;
		}
		
		case 213: {
			// Player environment type 6 never falls back to the system player.
			if(player.playerEnv.getPlayerEnvType() == 6) {
				player.fallbackDisabled = true;
			}
			if(player.mViewPresenter != null && player.playMode == DecodeHelper.PLAY_MODE_NORMAL && !player.fallbackDisabled) {
				player.errorCode = -10300;
				// Example: arg2 5 gives -10305; arg2 0 or 17 keeps -10300; arg2 -10299 is kept as
				// -10299.
				if(msg.arg2 >= 1 && msg.arg2 <= 16) {
					player.errorCode = -10300 - msg.arg2;
				}
				if(msg.arg2 == -10299) {
					player.errorCode = -10299;
				}
				// With system-player fallback off in EngineSettings, only local URLs may fall
				// back; a remote URL ends here with error -10110 and extra 3012.
				if(!EngineSettings.getInstance().isSystemPlayerFallbackEnabled() 
						&& !player.isLocalUrl(player.videoUrl))
				{
					player.errorOccurred = true;
					player.errorCode = -10110;
					player.onPlayStateChanged(msg.arg1, 3012);
					break;
				}
				/** 由WonderPlayer==>SystemPlayer*/
				player.mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
				player.reportStatistics();
				player.setDecodeType(IMediaPlayer.DecodeType.UNKNOW, true);
				// Keeps the last digit and sets the tens to 1: 21 becomes 11, 3 becomes 13.
				player.statistics.playerTypeCode = player.statistics.playerTypeCode % 10 + 10;
				break;
			}
			player.errorOccurred = true;
			// A failed prepare reported with extra 3014 becomes error -10117, and prepareFailed is
			// cleared so that mapping happens once.
			if(player.prepareFailed && msg.arg2 == 3014) {
				player.prepareFailed = false;
				player.errorCode = -10117;
			}
			player.onPlayStateChanged(msg.arg1, msg.arg2);
			break;
		}
		
		case 216: {
			if(player.mViewPresenter != null) {
				player.mViewPresenter.showLoading();
			}
			player.onPlayStateChanged(201, 1);
			player.errorOccurred = true;
			break;
		}
		
		case 217: {
			player.handleUrlEvent((String)msg.obj);
			break;
		}
		
		case 218: {
			H5VideoEpisodeInfo episodeInfo = player.getEpisodeInfo();
			if(null != episodeInfo) 
			{
				// obj must be an Integer or null, or the cast throws. Its value is stored as the
				// quality for this video id before the episode is replayed.
				Integer episodeId = (Integer)msg.obj;
				if(null != episodeId) 
				{
					VideoManager
						.getInstance()
						.getH5VideoDataManager()
						.setVideoQuality(episodeInfo.mVideoId, episodeId.intValue());
					/** 记忆HD的播放状态*/
					episodeInfo.mExtraData = new Bundle();
					episodeInfo.mExtraData.putBoolean("switchHD", true);
					/** 重新跳转播放带HD标志的视频*/
					player.switchEpisode(episodeInfo, false);
				}
			}
			break;
		}
		
		case 300: {
			if (player.statistics.recordServerIp) {
				Bundle bundle = msg.getData();
				String url = bundle.getString("key_get_ip_url");
				String ip = bundle.getString("key_url_ip");
				// The IP is kept only when it belongs to the URL now playing, so a lookup that
				// finishes for an older URL is ignored.
				if (TextUtils.equals(url, player.getPlayUrl())) {
					player.statistics.serverIp = ip;
				}
			}
			break;
		}
		
		case 302: {
			player.changeVideoUrl((String)msg.obj);
			break;
		}
		
		default:
			break;
		}
	}
	
}
