package com.tencent.mtt.miniqb.basemodule.ui;

import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIFrameworkUtil;

/**
 * The drawing helpers of UIFrameworkUtil (drawText with y at the text's top, drawImage at x, y)
 * under the name basemodule's callers use.
 */
public class UIUtil extends UIFrameworkUtil {
}
