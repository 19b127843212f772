/*
 * Fills the per-request headers for the client-based requester. The cookie and the Q-UA, Q-UA2 and
 * Q-GUID identity headers go onto mHttpRequest. The User-Agent goes onto mMttRequest and is picked
 * by request type and mIsX5.
 */
package com.tencent.mtt.miniqb.basemodule.http;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.CookieManager;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.baseinfo.TbsBaseModuleShell;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;
import com.tencent.mtt.miniqb.basemodule.utils.UserAgentUtils;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;

public class HttpClientRequester extends HttpClientRequesterBase {
   private static final String TAG = "HttpClientRequester";

   HttpClientRequester() {
      super();
   }

   /**
    * Sets Cookie only when cookies are enabled and the store holds a non-empty cookie for mUrl.
    */
   protected void fillCookies() {
      if(mCookieEnable) {
         String cookie = CookieManager.getInstance().getCookie(mUrl.toString());
         if(!TextUtils.isEmpty(cookie)) {
            mHttpRequest.setHeader("Cookie", cookie);
         }
      }

   }

   protected void fillQHeaders() {
      String quaString = TbsInfoUtils.getQUA();
      if(TbsBaseModuleShell.getEnableQua1() && quaString != null && quaString.length() > 0) {
         mHttpRequest.setHeader("Q-UA", quaString);
      }

      String quaString2 = TbsInfoUtils.getQUA2();
      // Unlike Q-UA, Q-UA2 needs no enable switch and is sent whenever it is non-null, even if it
      // is empty.
      if(quaString2 != null) {
         mHttpRequest.setHeader("Q-UA2", quaString2);
      }

      // The GUID goes only to URLs that the domain check accepts, and it is skipped when empty.
      if(QBUrlUtils.isQQDomain(mUrl)) {
         String guid = GUIDFactory.getInstance().getStrGuid();
         if(!TextUtils.isEmpty(guid)) {
            mHttpRequest.setHeader("Q-GUID", guid);
         }
      }

   }

   protected void fillUserAgent() {
      // Type 104 ignores the request's own agent and uses either the X5 string or the lite agent
      // built from mContext. Every other type uses the request's own agent.
      if(this.mMttRequest.getRequestType() != 104) {
         this.mMttRequest.addHeader("User-Agent", this.mMttRequest.getUserAgent());
      } else if(mIsX5) {
         this.mMttRequest.addHeader("User-Agent", UserAgentUtils.getUAString());
      } else {
         String ua = UserAgentUtils.getLiteUserAgent(mContext);
         this.mMttRequest.addHeader("User-Agent", ua);
      }

   }
}
