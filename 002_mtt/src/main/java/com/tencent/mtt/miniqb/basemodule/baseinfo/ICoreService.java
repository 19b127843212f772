package com.tencent.mtt.miniqb.basemodule.baseinfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * qb 对qb内核的接口
 * 
 */
public interface ICoreService
{
    
    /**
     * 网络状态变化，通知NetClient
     * @param connectivityType 新的网络类型
     */
    public void onConnectivityChanged(final int connectivityType);
    
    /**
     * 通知核心，是否强制直连
     * @param bForceDirect 
     */
    public void setForceDirect(boolean bForceDirect);
    
    
    /**
     * 通知核心，安全需要保护的域名为哪些
     * @param map key为pac的网卡类型，value为该网卡需要保护的域名列表（不带http的列表，比如{"www.qq.com","www.tencent.com"}）
     */
    public void setSafeDomainList(Map<Integer, ArrayList<String>> map);
    
    /**
     * 通知核心，spdy服务端列表发生了变化 
     */
    public void refreshSpdyProxy();
}
