/*
 * Error listener that FallbackMediaPlayer installs on its inner player, so recovery is tried
 * before the caller's listener is reached.
 */
package com.tencent.mtt.video.internal.media;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

class PlayerErrorListener implements IMediaPlayer.OnErrorListener {
	
	final FallbackMediaPlayer owner;
	
	PlayerErrorListener(FallbackMediaPlayer fallback) {
		owner = fallback;
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		boolean handled = false;
		// Recovery is tried only while the owner's stateFlags is 0 and the failing player is not
		// the system player. A positive extra is passed on less one, so extra 3 becomes subErrCode
		// 2.
		if (owner.stateFlags == 0 && mp.getPlayerType() != IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
			if (what == -10203) {
				handled = owner.tryRecoverPlayer(mp, what, -1);
			} else if (extra > 0) {
				handled = owner.tryRecoverPlayer(mp, what, extra - 1);
			}
			else {
				if (mp.getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER && 
						owner.decodeType == IMediaPlayer.DecodeType.HARDWARE) {
					if (what != -10206) {
						handled = owner.tryRecoverPlayer(mp, what, -1);
					}
			    } else {
					switch(what){
						case -10202:
						case -10201:
						case -10012:
							handled = owner.switchToSystemPlayer(what);
							break;
					}
				}
				
			}
		}
		
		// An unhandled error reaches the caller with the owner's inner player rather than mp. True
		// is returned in every case.
		if (owner.errorListener != null && !handled) { 
			owner.errorListener.onError(owner.player, what, extra);
		}
		return true;
	}

}
