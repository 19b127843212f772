package com.tencent.mtt.miniqb.uifw2.base.resource;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

/**
 * A skinnable QB view: its QBViewResourceManager builds its backgrounds from resource names for
 * the normal, pressed and disabled states, and the view rebuilds them when the skin (day or night)
 * changes.
 */
public interface QBViewInterface {

    QBViewResourceManager getQBViewResourceManager();

    /**
     * @param backgroundNormalId      drawable name of the normal background
     * @param backgroundNormalColorId colour name of the normal background
     */
    void setBackgroundNormalIds(String backgroundNormalId, String backgroundNormalColorId);

    void setBackgroundNormalPressIds(String backgroundNormalId, String backgroundNormalColorId,
            String backgroundPressId, String backgroundPressColorId);

    /**
     * @param backgroundDisableId    drawable name of the disabled background
     * @param backgroundDisableAlpha alpha of the background while disabled, 0-255
     */
    void setBackgroundNormalPressDisableIds(String backgroundNormalId, String backgroundNormalColorId,
            String backgroundPressId, String backgroundPressColorId, String backgroundDisableId,
            int backgroundDisableAlpha);

    /** Loads the view's resources again for the current skin. */
    void switchSkin();

    /** In night mode, darkens the view with a half-transparent black mask. */
    void setUseMaskForNightMode(boolean useMask);

    /** Fades in from the theme's background colour. */
    void startShowAnimation();

    /** Fades in from an opaque colour (0: the theme's background) over duration ms. */
    void startShowAnimation(long duration, int color);

    void saveDrawingCacheStatus();

    void restoreDrawingCacheStatus();
}
