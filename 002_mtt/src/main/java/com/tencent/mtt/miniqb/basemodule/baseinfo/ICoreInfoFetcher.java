package com.tencent.mtt.miniqb.basemodule.baseinfo;

/**
 * qb核心的info
 * 
 */
public interface ICoreInfoFetcher
{
    /**
     * 获取qb 渠道号
     */
    public String getQbCHID();

    /**
     * 获取ui qua1
     */
    public String getQua1FromQbUi(); 

    /**
     * 获取QB pb
     */
    public String getQbPB();
    
    /**
     * 获取 qb tbs_ve
     */
    public String getQbVE();
    
    /**
     * 获取qb的ppvn
     */
    public String getQbPPVN();
    
    /**
     * 获取QB lcid
     */
    public String getQbLCID();
    
    /**
     * 获取核心的版本号
     */
    public String getCoreVersion();
    
    /**
     * 是否应用于pad
     * @return 是否pad
     */
    public boolean getIsPad();
    
    /**
     * 获取核心类型
     */
    public byte getCoreType();
    
    /**
     * 直接获取上报的TCPIP的总次数（超过就不上报了）
     */
    public int getMaxReportNumber();

    /**
     * 获取是否应该使用qproxy进行代理
     * @param customFlags qb侧传过来的的flags
     */
   public boolean shouldUseQProxyAccordingToFlag(byte customFlags);
    
}
