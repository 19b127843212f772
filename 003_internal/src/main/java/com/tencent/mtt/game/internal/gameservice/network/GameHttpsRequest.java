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
  /**
   * Only stored here. GameHttpsTaskProxy sets the task's own trust flag to false regardless of
   * this value.
   */
  private boolean trustCertificate = false;
  
  public int getHttpRspCode()
  {
    return this.httpRspCode;
  }
  
  public IGameHttpsRequestCallBack getHttpsCallBack()
  {
    return this.httpsCallBack;
  }
  
  /**
   * Null when no JSON body was put. GameHttpsTaskProxy.send then records error -1002 and sends
   * nothing.
   */
  @Override
  public byte[] getPostData()
  {
    byte[] arrayOfByte = null;
    if (this.mRequestData != null) {
      try
      {
        arrayOfByte = this.mRequestData.toString().getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException) {}
    }
    return arrayOfByte;
  }
  
  public boolean getTrustCertificate()
  {
    return this.trustCertificate;
  }
  
  /**
   * Recomputed on every call and written into mUrl. Signing needs mIsSigned and a non-empty key,
   * and then mRequestData must be non-null.
   */
  @Override
  public String getUrl()
  {
    if ((this.mIsSigned) && (!TextUtils.isEmpty(this.mSignKey))) {
      this.mUrl = GameUtils.getSignedUrl(this.mRequestData.toString(), this.mSignKey);
    } else {
      this.mUrl = GameUtils.getUrl();
    }
    return this.mUrl;
  }
  
  public void put(JSONObject paramJSONObject)
  {
    this.mRequestData = paramJSONObject;
  }
  
  public void setHttpRspCode(int paramInt)
  {
    this.httpRspCode = paramInt;
  }
  
  public void setHttpsCallBack(IGameHttpsRequestCallBack paramIGameHttpsRequestCallBack)
  {
    this.httpsCallBack = paramIGameHttpsRequestCallBack;
  }
  
  public void setIsSigned(boolean paramBoolean)
  {
    this.mIsSigned = paramBoolean;
  }
  
  public void setSignKey(String paramString)
  {
    this.mSignKey = paramString;
  }
  
  public void setTrustCertificate(boolean paramBoolean)
  {
    this.trustCertificate = paramBoolean;
  }
}
