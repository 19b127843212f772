/*
 * Holds the JSON body, signing settings, last HTTP response code and callback for one game HTTPS
 * request. getPostData turns the JSON into UTF-8 bytes. getUrl recomputes the target URL on every
 * call from the signing flag and key, so the JSON and key must be set before the URL is read.
 */
package com.tencent.mtt.game.internal.gameservice.network;

import android.text.TextUtils;

import com.tencent.mtt.game.export.utils.GameUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class GameHttpsRequest
  extends GameNetRequestBase
{
  private int httpRspCode = 0;
  private IGameHttpsRequestCallBack httpsCallBack = null;
  public boolean mIsSigned = true;
  public JSONObject mRequestData = null;
  public String mSignKey = "";
  private boolean trustCertificate = false;
  
  public int getHttpRspCode()
  {
    return this.httpRspCode;
  }
  
  public IGameHttpsRequestCallBack getHttpsCallBack()
  {
    return this.httpsCallBack;
  }
  
  @Override
  public byte[] getPostData()
  {
    // Stays null when no JSON was put or UTF-8 encoding fails; the send path treats a null body as
    // an error and does not send.
    byte[] postData = null;
    if (this.mRequestData != null) {
      try
      {
        postData = this.mRequestData.toString().getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e) {}
    }
    return postData;
  }
  
  public boolean getTrustCertificate()
  {
    return this.trustCertificate;
  }
  
  @Override
  public String getUrl()
  {
    // Signing needs both mIsSigned and a non-empty key, so the default true flag with the default
    // empty key still yields the unsigned URL; the signed form is built from the JSON text, so
    // changing the body changes the URL.
    if ((this.mIsSigned) && (!TextUtils.isEmpty(this.mSignKey))) {
      this.mUrl = GameUtils.getSignedUrl(this.mRequestData.toString(), this.mSignKey);
    } else {
      this.mUrl = GameUtils.getUrl();
    }
    return this.mUrl;
  }
  
  public void put(JSONObject requestData)
  {
    this.mRequestData = requestData;
  }
  
  public void setHttpRspCode(int httpRspCode)
  {
    this.httpRspCode = httpRspCode;
  }
  
  public void setHttpsCallBack(IGameHttpsRequestCallBack httpsCallBack)
  {
    this.httpsCallBack = httpsCallBack;
  }
  
  public void setIsSigned(boolean isSigned)
  {
    this.mIsSigned = isSigned;
  }
  
  public void setSignKey(String signKey)
  {
    this.mSignKey = signKey;
  }
  
  public void setTrustCertificate(boolean trustCertificate)
  {
    this.trustCertificate = trustCertificate;
  }
}
