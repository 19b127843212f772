/*
 * Callbacks that one engine load reports, each carrying the engine info; the manager forwards them
 * to every listener registered for that engine name.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.webkit.ValueCallback;

import com.tencent.mtt.game.internal.gameplayer.GameEngineInfo;
import com.tencent.smtt.gameengine.IGameEngine;

/**
 * GameEngine加载进度监听器，此接口定义在每次启动GameEngine动作中，会在发生一些事件时进行回调
 */
public interface IGamePlayerEngineLoadListener
{
    public void onDownloadStart(GameEngineInfo info);     //开始下载
    public void onDownloadProgress(GameEngineInfo info, int progress);  //下载进度0-100
    public void onDownloadStop(GameEngineInfo info);      //停止下载
    public void onDownloadSuccess(GameEngineInfo info);   //下载成功
    public void onDownloadFail(GameEngineInfo info, int errorCode);     //下载失败，errorCode为出错码

    public void onInstallStart(GameEngineInfo info);  //开始安装
    public void onInstallSuccess(GameEngineInfo info, IGameEngine pEngine);   //安装成功
    public void onInstallFail(GameEngineInfo info, int errorCode);    //安装失败

    public void onPrepair(GameEngineInfo info);   //准备加载

    //询问本次网络操作是否需要等待，不需要则直接返回false即可
    public boolean shouldWaitBeforeDownload(GamePlayerEngineDownloader.GameEngineDownloadInfo info, ValueCallback<Boolean> callback);
}
