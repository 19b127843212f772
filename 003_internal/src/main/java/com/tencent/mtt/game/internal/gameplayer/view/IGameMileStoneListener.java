package com.tencent.mtt.game.internal.gameplayer.view;

/**
 * 游戏加载里程碑监听：type 0 = 引擎信息(data 为 JSONObject)
 */
public interface IGameMileStoneListener
{
	public void onMileStoneHappen(int type, Object data);
}
