/*
 * Wraps the JSON parsed from a game HTTPS reply, plus exception, function and server names kept
 * for reporting. decode rebuilds the JSON from the raw bytes and encoding name held by the base
 * class, so both must be set before it is called.
 */
package com.tencent.mtt.game.internal.gameservice.network;

import org.json.JSONObject;

public class GameHttpsResponse
  extends GameNetResponseBase
{
  private JSONObject responseJson = null;
  public String mExcepion = "";
  public String mFunName = "";
  public String mServerName = "";
  
  public GameHttpsResponse(JSONObject responseJson)
  {
    this.responseJson = responseJson;
  }
  
  public void decode()
  {
    // With no raw bytes, or when decoding or parsing throws or runs out of memory, the JSON given
    // to the constructor is kept.
    if (this.mOrglResponseData == null) {
      return;
    }
    try
    {
      String text = new String(this.mOrglResponseData, this.mEncodeName);
      this.responseJson = new JSONObject(text);
      return;
    }
    catch (Exception e) {}catch (OutOfMemoryError e) {}
  }
  
  public String getException()
  {
    return this.mExcepion;
  }
  
  public String getFuncName()
  {
    return this.mFunName;
  }
  
  public JSONObject getResponseData(String key)
  {
    return this.responseJson;
  }
  
  public String getServantName()
  {
    return this.mServerName;
  }
  
  public void setException(String exception)
  {
    this.mExcepion = exception;
  }
}
