package com.tencent.mtt.miniqb.basemodule.baseinfo;

import java.util.ArrayList;

/**
 * 提供给SmttService的回调接口
 *
 */

public interface ITesSmttServiceCallback
{
    /**
     * 获取qproxy的地址列表
     */
    public ArrayList<String> getQProxyAddressList();
    
    /**
     * 将spdy地址列表缓存更新到sdk中
     */
    public void setSpdyListToSDK();
    
    /**
     * 设置是否需要进行自动登录
     * @param isNeed 是否需要自动登录
     */
    public void setNeedWIFILogin(boolean isNeed);
    
    /**
     * 设置是否需要检查qproxy
     * @param isNeed 是否需要检查
     */
    public void setNeedCheckQProxy(boolean isNeed);
}
