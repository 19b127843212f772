package com.tencent.mtt.miniqb.basemodule.baseinfo;

import java.util.ArrayList;

/**
 * qb wap模块提供给core service的接口
 * @see ITesSmttServiceCallback
 *
 */

public interface IServiceManager {
    /**
     * 该接口由SMTTService触发的，也就是由SDK核心触发的，这个接口要保证在主界面还没有打开的时候也要工作，不能耦合任何UI相关的处理
     * @param strSpdyList spdy的服务器IP列表
     */
    public void onGetPushServerList(ArrayList<String> strSpdyList);
	
}
