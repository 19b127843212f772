package com.tencent.mtt.miniqb.basemodule.ui.widget;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

/**
 * 扩展Android原生控件时实现的接口：通过 getQBViewResourceManager 获取其
 * QBViewResourceManager，并通过以下函数设置普通态、按压态、不可用态下的背景图片/颜色。
 */
public interface QBViewInterface {
    /**
     * 获取 QBViewResourceManager
     *
     * @return : QBViewResourceManager
     */
    QBViewResourceManager getQBViewResourceManager();

    /**
     * 设置正常状态下的背景图片/颜色ID。
     *
     * @param backgroundNormalId      正常状态背景ID
     * @param backgroundNormalColorId 正常状态背景色ID
     */
    public void setBackgroundNormalIds(String backgroundNormalId, String backgroundNormalColorId);

    /**
     * 设置 正常/按压 两个状态下的背景ID。
     *
     * @param backgroundNormalId      正常状态背景ID
     * @param backgroundNormalColorId 正常状态颜色ID
     * @param backgroundPressId       按压状态背景ID
     * @param backgroundPressColorId  按压状态的背景色ID
     */
    public void setBackgroundNormalPressIds(String backgroundNormalId, String backgroundNormalColorId,
                                            String backgroundPressId, String backgroundPressColorId);

    /**
     * 设置三个背景图片/色调ID，分别为普通、按压态、不可用态
     *
     * @param backgroundNormalId      正常状态背景ID
     * @param backgroundNormalColorId 正常状态颜色ID
     * @param backgroundPressId       按压状态背景ID
     * @param backgroundPressColorId  按压状态的背景色ID
     * @param backgroundDisableId     不可点击状态背景ID
     * @param backgroundDisableAlpha  不可点击状态背景Alpha
     */
    public void setBackgroundNormalPressDisableIds(String backgroundNormalId, String backgroundNormalColorId,
                                                   String backgroundPressId, String backgroundPressColorId,
                                                   String backgroundDisableId, int backgroundDisableAlpha);
}
