// Stands in for a page's video element in the web engine core (IH5VideoProxy): it keeps the media
// events its player reports, puts the player's view into the page while the video plays in page
// (101) and takes it out for the other screen modes, makes the SurfaceTexture the player asks for,
// and passes the user's play, pause and seek back to the player as the page's calls, as a page
// does (posted on the main thread).
package stubs.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IX5VideoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoElementProxy implements IH5VideoProxy {
    private final Context context;
    private final ViewGroup page;
    private final int proxyType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> events = new ArrayList<String>();

    private IX5VideoPlayer player;
    private H5VideoInfo videoInfo;
    private View attachedView;
    private SurfaceTexture surfaceTexture;
    private int screenMode;
    private String pageUrl;
    private boolean canPagePlay = true;
    private boolean inPrefetchPage;
    private int videoCount = 1;
    private int sniffId;

    // The element's state as the page's script would read it.
    private int duration;
    private int currentTime;
    private boolean paused = true;
    private boolean ended;

    /**
     * page stands for the element's place in the page; proxyType 1 an element shown in the page,
     * 2 a video played for a page, 3 a player of the host.
     */
    public VideoElementProxy(Context context, ViewGroup page, int proxyType, String pageUrl) {
        this.context = context;
        this.page = page;
        this.proxyType = proxyType;
        this.pageUrl = pageUrl;
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    synchronized void event(String e) {
        events.add(e);
    }

    public IX5VideoPlayer getVideoPlayer() {
        return player;
    }

    public H5VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public int getScreenMode() {
        return screenMode;
    }

    public int getMediaDuration() {
        return duration;
    }

    public int getMediaCurrentTime() {
        return currentTime;
    }

    public boolean isMediaPaused() {
        return paused;
    }

    public boolean isMediaEnded() {
        return ended;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /** Whether the page lets the video play inside it (its inline-play attribute). */
    public void setCanPagePlay(boolean canPagePlay) {
        this.canPagePlay = canPagePlay;
    }

    public void setInPrefetchPage(boolean inPrefetchPage) {
        this.inPrefetchPage = inPrefetchPage;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setSniffId(int sniffId) {
        this.sniffId = sniffId;
    }

    /**
     * The page's script plays the element with the given source: type 1 an explicit play (after a
     * click), 3 a repeated call of the page.
     */
    public void playVideo(H5VideoInfo info, int type) {
        videoInfo = info;
        if (info != null && info.mWebUrl != null) {
            pageUrl = info.mWebUrl;
        }
        if (player != null && info != null) {
            player.play(info, type);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getProxyType() {
        return proxyType;
    }

    @Override
    public void setVideoPlayer(IX5VideoPlayer player) {
        this.player = player;
        event(player == null ? "player released" : "player set");
    }

    @Override
    public void setVideoInfo(H5VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        if (videoInfo != null && videoInfo.mWebUrl != null) {
            pageUrl = videoInfo.mWebUrl;
        }
        event("source " + (videoInfo != null ? videoInfo.mVideoUrl : null));
    }

    @Override
    public void setScreenMode(int screenMode) {
        this.screenMode = screenMode;
        event("screenMode " + screenMode);
    }

    @Override
    public void onAttachVideoView(View view, int state, int oldState) {
        event("attach " + state + " from " + oldState);
        if (state == 101) {
            if (view == null) {
                return;
            }
            if (view.getParent() != page) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                page.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            attachedView = view;
        } else {
            // Full screen and the floating window are the player's own windows: the page gives
            // the view up.
            if (attachedView != null && attachedView.getParent() == page) {
                page.removeView(attachedView);
            }
            if (view != null && view.getParent() == page) {
                page.removeView(view);
            }
            attachedView = null;
        }
    }

    @Override
    public void createSurfaceTexture() {
        event("createSurfaceTexture");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture == null) {
                    surfaceTexture = new SurfaceTexture(0);
                }
                if (player != null) {
                    player.onSurfaceTextureCreated(surfaceTexture);
                }
            }
        });
    }

    @Override
    public void releaseSurfaceTexture() {
        event("releaseSurfaceTexture");
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public boolean isVisible() {
        return page.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean canPagePlay() {
        return canPagePlay;
    }

    @Override
    public boolean isInPrefetchPage() {
        return inPrefetchPage;
    }

    @Override
    public int videoCountOnThePage() {
        return videoCount;
    }

    @Override
    public int getSniffVideoID() {
        return sniffId;
    }

    @Override
    public String getSniffVideoRefer() {
        return pageUrl;
    }

    /** The core's own proxy of the element: none here. */
    @Override
    public Object getActualQProxy() {
        return null;
    }

    @Override
    public IVideoWebViewProxy getH5VideoWebViewProxy() {
        return new VideoWebView(context);
    }

    /** The page navigates to url. */
    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        pageUrl = url;
        event("loadUrl " + url);
    }

    @Override
    public Object invokeWebViewClientMiscCallBackMethod(String method, Bundle data) {
        event("misc " + method);
        return null;
    }

    /** Touches the player does not use go to the page, which has no content of its own here. */
    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            event("touch");
        }
    }

    @Override
    public void dispatchPlay(final int reason) {
        event("dispatchPlay " + reason);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null && videoInfo != null) {
                    player.play(videoInfo, 1);
                }
            }
        });
    }

    @Override
    public void dispatchPause(final int reason) {
        event("dispatchPause " + reason);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.pause(reason);
                }
            }
        });
    }

    @Override
    public void dispatchSeek(final int position, int duration) {
        event("dispatchSeek " + position);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.seek(position);
                }
            }
        });
    }

    @Override
    public void onPrepared(int duration, int width, int height) {
        this.duration = duration;
        event("prepared " + duration + " " + width + "x" + height);
    }

    @Override
    public void onPlayed() {
        paused = false;
        ended = false;
        event("played");
    }

    @Override
    public void onPaused() {
        paused = true;
        event("paused");
    }

    @Override
    public void onSeekComplete(int position) {
        currentTime = position;
        event("seekComplete " + position);
    }

    @Override
    public void onCompletion() {
        paused = true;
        ended = true;
        currentTime = duration;
        event("completion");
    }

    @Override
    public void onError() {
        event("error");
    }

    @Override
    public void onBufferingUpdate(int percent) {
        event("buffering " + percent);
    }

    @Override
    public void onNetworkStateChanged(NetworkState state) {
        event("network " + state);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        event("videoSize " + width + "x" + height);
    }
}
