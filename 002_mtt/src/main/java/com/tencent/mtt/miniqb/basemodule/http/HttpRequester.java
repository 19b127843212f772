/*
 * Builds the User-Agent headers on mMttRequest for the plain requester.
 */
package com.tencent.mtt.miniqb.basemodule.http;

import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

public class HttpRequester extends HttpRequesterBase {
   protected void fillUserAgent() {
      // The request's own agent is added only when it is set and header removal is off. For type
      // 104 the mini-QB agent is then also added, whatever the value of mIsX5.
      if(this.mMttRequest.getUserAgent() != null && !this.mIsRemoveHeader) {
         this.mMttRequest.addHeader("User-Agent", this.mMttRequest.getUserAgent());
      }

      if(this.mMttRequest.getRequestType() == 104) {
         if(mIsX5) {
            this.mMttRequest.addHeader("User-Agent", MiniQbInfoUtils.getMiniQBUA());
         } else {
            this.mMttRequest.addHeader("User-Agent", MiniQbInfoUtils.getMiniQBUA());
         }
      }

   }
}
