package com.tencent.mtt.miniqb.export;

import android.content.Context;

import java.util.Map;

/**
 * 广告中间页用的util动态加载
 */
public interface IMidPage {

	/**
	 * 处理广告点击统一接口
	 * 
	 * @param context 要启动激活页的context
	 * @param adsData 广告数据对象
	 * @param sceneid 场景id
	 */
	public void handleAdsUrl(Context context, Object adsData, String sceneid, boolean isAlwaysBrowser);

	/**
	 * 从网页启动下载
	 * 
	 * @param context 要启动激活页的context
	 * @param title 广告的名称
	 * @param imageurl 广告的图片
	 * @param adUrl 广告的链接
	 */
	public void startDownloadFromWebPage(Context context, final int adid, final String title, final String imageurl, final String adUrl);

	/**
	 * 启动MTT内核内部的轻浏览器
	 * 
	 * @param context 要启动激活页的context
	 * @param url 要打开的url
	 */
	public int startMiniQB(Context context, String url, String pageTitle, Map<String, String> windowInfo);

	/**
	 * 启动外部轻浏览器(QB)
	 * 
	 * @param context 要启动激活页的context
	 * @param url 要打开的url
	 */
	public int startQBWeb(Context context, String url);

	/**
	 * 启动外部轻浏览器(QB) 
	 * 
	 * @param context 要启动激活页的context
	 * @param url 要打开的url
	 */
	public int startQBWeb(Context context, String url, String pageTitle, int statParam);

	/**
	 * 启动外部轻浏览器(QB) 同时是夜间模式，是否全屏
	 * 
	 * @param context 要启动激活页的context
	 * @param url 要打开的url
	 */
	public int startQBWebWithNightFullscreenMode(Context context, String url, int nMode);

	/**
	 * Takes no arguments, so the implementation alone decides which window is closed.
	 */
	public void closeMiniQB();
}
