/*
 * Wraps one IMediaPlayer and listens to it. createPlayer builds the player through
 * MediaPlayerFactory from the current decode type and player type. setDataSource stores the URI
 * and request headers. attachListeners binds the output surface, registers this object for the
 * completion, prepare, error, info and seek callbacks, and starts asynchronous preparation. mState
 * tracks progress: -1 before a player exists, 0 once created, 1 after prepareAsync, 2 in
 * onPrepared. Callbacks are forwarded to the IH5VideoProxy in mProxy and to the PlayerContainer,
 * so mProxy must be set before the player reports events.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.FallbackMediaPlayer;
import com.tencent.mtt.video.internal.media.MediaPlayerFactory;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.player.ui.PlayerContainer;

import java.util.HashMap;
import java.util.Map;

public class MediaPlayerController implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoStartShowingListener
{
  protected int mVideoHeight;
  protected int mVideoWidth;
  protected Uri mUri;
  protected Map<String, String> mHeaders;
  protected Object mSurfaceTexture;
  protected IMediaPlayer.DecodeType decodeType;
  protected boolean mSurfaceMode;
  public IH5VideoProxy mProxy;
  protected int mState = -1;
  protected IMediaPlayer mPlayer = null;
  protected PlayerContainer mViewPresenter;
  IMediaPlayer.PlayerType mPlayerType = IMediaPlayer.PlayerType.WONDER_PLAYER;
  protected String mUserAgent;
  protected String mReferer = null;
  boolean mHideUrls = false;
  
  /**
   * Returns a WonderPlayer only when the given player is a FallbackMediaPlayer whose inner player
   * is a WonderPlayer; any player that is not a FallbackMediaPlayer, and null, gives null.
   */
  public static WonderPlayer getWonderPlayer(IMediaPlayer player)
  {
    if ((player instanceof FallbackMediaPlayer))
    {
      IMediaPlayer instance = ((FallbackMediaPlayer)player).getPlayer();
      if ((instance != null) && ((instance instanceof WonderPlayer))) {
        return (WonderPlayer)instance;
      }
    }
    return null;
  }
  
  /**
   * Only the application context is kept, so the controller holds no reference to an Activity.
   */
  public MediaPlayerController(Context context, IH5VideoProxy proxy)
  {
    this.mContext = context.getApplicationContext();
  }
  
  public boolean isSurfaceMode()
  {
    return this.mSurfaceMode;
  }
  
  /**
   * A null decode type is ignored. In surface mode the proxy is asked to create a SurfaceTexture;
   * otherwise the presenter applies the type, so mViewPresenter must be set in that case.
   */
  public void setDecodeType(IMediaPlayer.DecodeType decodeType, boolean forceInitial)
  {
    if (decodeType != null)
    {
      this.decodeType = decodeType;
      if (isSurfaceMode()) {
        this.mProxy.createSurfaceTexture();
      } else {
        this.mViewPresenter.applyDecodeType(decodeType, forceInitial);
      }
    }
  }
  
  /**
   * Set once a Surface or SurfaceHolder has been given to the player; in surface mode it stops the
   * same player from getting a second Surface.
   */
  public boolean mSurfaceBound = false;
  public String mPlayerTag = "";
  
  public boolean hasWonderPlayer()
  {
    return getWonderPlayer(this.mPlayer) != null;
  }
  
  /**
   * Creates the player only once, so a second call keeps the existing player and returns true. If
   * the factory gives null, the method returns false and mState is unchanged. A WonderPlayer
   * inside the new player gets the host's video cache directory before mState moves to 0.
   */
  public boolean createPlayer()
  {
    if (this.mPlayer == null)
    {
      this.mPlayer = MediaPlayerFactory.createPlayer(mContext, this.decodeType, this.mPlayerType, 0, 0, this.mPlayerTag, this);
      if (this.mPlayer == null) {
        return false;
      }
      WonderPlayer player = getWonderPlayer(this.mPlayer);
      if (player != null) {
        player.setVideoCacheDir(VideoManager.getInstance().getVideoHost().getVideoCacheDir());
      }
      this.mState = 0;
    }
    return true;
  }
  
  /**
   * In surface mode mSurfaceTexture must be a SurfaceTexture; otherwise the presenter's
   * SurfaceHolder is used only if it exists. Any exception, including a failed cast, goes to
   * onError with what and extra both 0, which notifies the proxy.
   */
  public void bindSurface()
  {
    try
    {
      if (isSurfaceMode())
      {
        if ((this.mPlayer != null) && (!this.mSurfaceBound))
        {
          this.mPlayer.setSurface(new Surface((SurfaceTexture)this.mSurfaceTexture));
          this.mSurfaceBound = true;
        }
      }
      else if ((this.mViewPresenter != null) && (this.mViewPresenter.getSurfaceHolder() != null) && (this.mPlayer != null))
      {
        this.mPlayer.setDisplay(this.mViewPresenter.getSurfaceHolder());
        this.mSurfaceBound = true;
      }
    }
    catch (Exception e)
    {
      onError(this.mPlayer, 0, 0);
    }
  }
  
  /**
   * A null URL leaves the previous URI and headers in place. Headers are built now, so a later
   * change to the user agent, referer or mHideUrls only counts after this is called again.
   */
  public void setDataSource(String url, int varIndex)
  {
    if (url != null)
    {
      this.mUri = Uri.parse(url);
      this.mHeaders = buildHeaders(url, varIndex);
    }
  }
  
  /**
   * Each header is added only when it has a value. Example: a cookie, mHideUrls true, an empty
   * user agent and referer, and varIndex 2 give Cookie, x-hide-urls-from-log=true and varIndex=2.
   * A negative varIndex adds no varIndex entry.
   */
  protected Map<String, String> buildHeaders(String url, int varIndex)
  {
    Map<String, String> map = new HashMap();
    
    String cookie = VideoManager.getInstance().getVideoHost().getCookie(url, this.mHideUrls);
    if (cookie != null) {
      map.put("Cookie", cookie);
    }
    if (this.mHideUrls) {
      map.put("x-hide-urls-from-log", "true");
    }
    if (!TextUtils.isEmpty(this.mUserAgent)) {
      map.put("user-agent", this.mUserAgent);
    }
    if (!TextUtils.isEmpty(this.mReferer)) {
      map.put("Referer", this.mReferer);
    }
    if (varIndex >= 0) {
      map.put("varIndex", Integer.toString(varIndex));
    }
    return map;
  }
  
  public View getVideoView2()
  {
    return null;
  }
  
  private Context mContext;
  
  void release2() {}
  
  @Override
  public void onCompletion(IMediaPlayer mp) {}
  
  @Override
  public boolean onError(IMediaPlayer mp, int what, int extra)
  {
    this.mProxy.onError();
    return false;
  }
  
  @Override
  public boolean onInfo(IMediaPlayer mp, int what, int extra)
  {
    return false;
  }
  
  @Override
  public void onPrepared(IMediaPlayer mp)
  {
    // The presenter, if any, gets the video size before the proxy gets the duration and size.
    this.mState = 2;
    this.mPrepared = true;
    if (this.mViewPresenter != null) {
      this.mViewPresenter.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
    }
    this.mProxy.onPrepared(mp.getDuration(), mp.getVideoWidth(), mp.getVideoHeight());
  }
  
  @Override
  public void onSeekComplete(IMediaPlayer mp)
  {
    this.mProxy.onSeekComplete(mp.getCurrentPosition());
  }
  
  @Override
  public void onVideoStartShowing(IMediaPlayer mp)
  {
    if (this.mViewPresenter != null) {
      this.mViewPresenter.clearBackground();
    }
  }
  
  /**
   * The surface is bound before preparation starts. The listeners are registered before
   * prepareSource, so the prepared and error callbacks of this preparation reach this object.
   */
  public void attachListeners()
  {
    bindSurface();
    
    if (this.mPlayer != null)
    {
      this.mPlayer.setOnCompletionListener(this);
      this.mPlayer.setOnPreparedListener(this);
      this.mPlayer.setOnErrorListener(this);
      this.mPlayer.setOnInfoListener(this);
      this.mPlayer.setOnSeekCompleteListener(this);
      prepareSource();
    }
  }
  
  /**
   * Does nothing without a non-empty URI. It assumes mPlayer is set; attachListeners checks that
   * before calling. prepareAsync returns at once, and onPrepared later moves mState from 1 to 2.
   */
  public void prepareSource()
  {
    if ((this.mUri != null) && (!TextUtils.isEmpty(this.mUri.toString())))
    {
      try
      {
        this.mPlayer.setDataSource(VideoManager.getInstance().getApplicationContext(), this.mUri, this.mHeaders);
      }
      // A source that cannot be set is not prepared: the failure goes to the caller, whose error
      // path (H5VideoPlayer's ErrorRecoverTask) runs once opening is over.
      catch (Exception e) { throw new IllegalStateException(e); }
      this.mPlayer.prepareAsync();
      
      this.mState = 1;
    }
  }
  
  protected boolean mPrepared = false;

  /**
   * False when no player has been created yet.
   */
  public boolean isFallbackPlayer()
  {
    return this.mPlayer instanceof FallbackMediaPlayer;
  }
}
