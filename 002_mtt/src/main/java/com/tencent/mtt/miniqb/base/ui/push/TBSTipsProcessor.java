/*
 * Turns push "tip" requests into heads-up notifications and, when one is clicked, opens the tip's
 * URL in an external browser app, or in an in-app mid page if that fails. A request arrives either
 * as an Intent with extras or as direct arguments, and its type string picks one of two recognised
 * kinds; any other type is dropped silently. Link tips use this object as the click listener and
 * pass no position id, while tips-type notifications use an anonymous listener that forwards
 * statKey. doGoToURL then either launches the browser package through a scheme URI carrying
 * position and channel extras or falls back to the mid page.
 */
package com.tencent.mtt.miniqb.base.ui.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.utils.StringMatcher;

import java.util.ArrayList;

public class TBSTipsProcessor implements HeadsUpHelper.HeadsUpListener {
  public static final String ACTION_VIEW_IN_VALID_WND = "com.tencent.QQBrowser.action.VIEW_IN_VALID_WND";
  private static final String POS_ID_OPEN_QB_VIA_HEASUP = "10001";
  private static final String TAG = "TBSTipsProcessor";
  private static final String TBS_CONF_FILE = "/data/data/com.tencent.mm/app_tbs/core_share/tbs.conf";
  private static final int TBS_VERSION_WITHOUT_READ_AND_CHAT = 25432;
  public static boolean mUseX5Webview = true;
  private static final String TBS_TIPS_TYPE_TBS_TIPS = "tbs_tips";
  public static final String QQBROWSER_SCHEME = "mttbrowser://url=";
  public static final String QQBROWSER_PARAMS_PD = ",product=";
  public static final String QQBROWSER_PARAMS_PACKAGENAME = ",packagename=";
  public static final String QQBROWSER_PARAMS_FROME = ",from=";
  public static final String QQBROWSER_PARAMS_VERSION = ",version=";
  private static final String TBS_TIPS_TYPE_TAOBAO_LINK = "taobao_link";

  /**
   * Backing field for getInstance; the public constructor still lets callers build separate
   * instances that bypass it.
   */
  static TBSTipsProcessor mTBSTipsProcessor = null;
  public WebView mPreLoadWebivew = null;
  private Bitmap sLargeIconUrl = null;
  private Context mContext  = null;
  public int mScrollY = 0;
  public boolean mShowing = false;
  public boolean mStartByTBSTips = false;
  public boolean mPrepareingPageFrameForPreload = false;
  private String mPreloadURL = "";
  public boolean mPreloadFailed = true;
  public String mTitle = null;
  public boolean mUseSysNotification = false;
  private boolean mCanUseReadAndChat = false;
  private boolean mReadTbsConfig = false;
  private ArrayList<String> mQBSecurityBlackList = null;
  private StringMatcher mSchemaMatcher = null;

  /**
   * Lazily creates the shared instance, so only the Context from the first call is kept; cx on
   * later calls is ignored.
   */
  public static TBSTipsProcessor getInstance(Context cx) {
    if (mTBSTipsProcessor == null) {
      mTBSTipsProcessor = new TBSTipsProcessor(cx);
    }
    return mTBSTipsProcessor;
  }

  public TBSTipsProcessor(Context cx) {
    mContext = cx;
  }

  public void processTBSTips(String type, String url, String content, String title,
      int dismissTime, final String statKey) {

    // Both overloads reach this check, so an empty type or url never shows anything.
    if (TextUtils.isEmpty(type) || TextUtils.isEmpty(url)) return;

    if (TBS_TIPS_TYPE_TAOBAO_LINK.equals(type)) {
      Drawable notificationLargeIcon = TESResources.getDrawable("x5_headsup_notification_large_icon_url");
      Drawable tickerIcon = TESResources.getDrawable("x5_headsup_ticker_logo");

      // The url serves as both the notification tag and its body text, with a fixed title; the
      // display is permanent. Because this object is the listener, a click reaches onClick and
      // then doGoToURL with a null position id.
      HeadsUpHelper.show(mContext, url, notificationLargeIcon, tickerIcon, "快速打开", url, this,
          HeadsUpHelper.DismissType.HEADSUP_DURING_PERMANENT, 2, HeadsUpHelper.HeadsUp.STYLE.COMMON_STYLE);
    } else if (TBS_TIPS_TYPE_TBS_TIPS.equals(type)) {

      // This kind also needs non-empty content and title, unlike the link kind.
      if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content) || TextUtils.isEmpty(title))
        return;

      HeadsUpHelper.DismissType disType = HeadsUpHelper.DismissType.HEADSUP_DURING_AUTO_DISMISS;
      // dismissTime is only compared with -1 and is not passed on; any other value, including the
      // Intent default of 0, gives auto-dismiss.
      if (dismissTime == -1) {
        disType = HeadsUpHelper.DismissType.HEADSUP_DURING_PERMANENT;
      }

      Drawable notificationLargeIcon = TESResources.getDrawable("x5_headsup_notification_large_icon_url");
      Drawable tickerIcon = TESResources.getDrawable("x5_headsup_ticker_logo");
      HeadsUpHelper.HeadsUp.STYLE style = HeadsUpHelper.HeadsUp.STYLE.COMMON_STYLE;
      HeadsUpHelper.show(mContext, url, notificationLargeIcon, tickerIcon, title, content,
          new HeadsUpHelper.HeadsUpListener() {

            @Override
            public void onDismiss(String tag) {
            }

            @Override
            public void onDelete(String tag) {
            }

            @Override
            public void onClick(String tag) {
              // statKey becomes the position id; a null or empty statKey falls back to the default
              // constant in doGoToURL.
              doGoToURL(tag, statKey);
            }
          }, disType, 2, style);
    }
  }

  public void processTBSTips(Intent extenalIntent) {
    String type = extenalIntent.getStringExtra("extra_action_type");
    // A null type stops here; an empty type is rejected later by the other overload.
    if (type == null)
      return;
    String url = extenalIntent.getStringExtra("extra_url");
    String content = extenalIntent.getStringExtra("extra_content");
    String title = extenalIntent.getStringExtra("extra_title");
    // A missing dismiss-time extra yields 0, which means auto-dismiss rather than permanent.
    int dismissTime = extenalIntent.getIntExtra("extra_dismiss_time", 0);
    String statkey = extenalIntent.getStringExtra("extra_stat_key");
    if (url == null || TextUtils.isEmpty(url))
      return;

    processTBSTips(type, url, content, title, dismissTime, statkey);
  }


  public void setKeepReadingNotificationShow(boolean show) {
  }

  /**
   * Dismissal and deletion are ignored; only a click leads to an action.
   */
  @Override
  public void onDismiss(String url) {
  }

  @Override
  public void onDelete(String tag) {
  }

  @Override
  public void onClick(String tag) {
    doGoToURL(tag, null);
  }

  private void doGoToURL(String url, String posID) {
    try {
      // 需要在后面跟上channelID和posID ：
      String packageName = mContext.getApplicationContext().getPackageName();
      // Presence of this package decides the path: without it the URL opens in the mid page,
      // otherwise an Intent is sent to it.
      PackageInfo mttPkg = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", mContext, 0);
      if (mttPkg == null) {
        // QQ Browser is not installed: open the url in the mid page instead
        MidPageController.getInstance().startQBWeb(mContext, url, "headsup", null);
      } else {
        StringBuilder mttUrlBuidler = new StringBuilder();
        mttUrlBuidler.append(QQBROWSER_SCHEME)
                .append(url)
                .append(QQBROWSER_PARAMS_PD).append("TBS")
                .append(QQBROWSER_PARAMS_PACKAGENAME).append("com.tencent.mm")
                .append(QQBROWSER_PARAMS_FROME).append("WE_CHAT")
                .append(QQBROWSER_PARAMS_VERSION).append("1.3");
        android.net.Uri uri=  Uri.parse(mttUrlBuidler.toString());
        Intent intent = new Intent(ACTION_VIEW_IN_VALID_WND, uri);
        // Restricting the Intent to this package means a missing matching activity makes
        // startActivity throw, which the catch below turns into the mid-page fallback.
        intent.setPackage("com.tencent.mtt");
        if (TextUtils.isEmpty(posID)) {
          intent.putExtra("PosID", POS_ID_OPEN_QB_VIA_HEASUP); // "10001"
        } else {
          intent.putExtra("PosID", posID);
        }
        // The channel extra is the host application's own package name, not the fixed package name
        // placed in the URI.
        intent.putExtra("ChannelID", packageName);
        mContext.startActivity(intent);
      }

    } catch (Exception e) {
      // Any exception from either branch ends up here, so a mid-page launch that failed in the
      // first branch is tried once more; a second failure is only logged.
      Log.e(TAG, "open url in browser failed", e);
      try {
        MidPageController.getInstance().startQBWeb(mContext, url, "headsup", null);
      } catch (Exception e2) {
        Log.e(TAG, "open url in mid page failed", e2);
      }
    }
  }
}
