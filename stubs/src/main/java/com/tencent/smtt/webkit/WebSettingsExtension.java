/*
 * Stand-in for the web engine core's settings extension (an outside web engine; the hosted module
 * calls getDayOrNight on it by name): the day/night display of one host web view. At night, with
 * darkening allowed, the Android web view is asked to draw the page dark.
 */
package com.tencent.smtt.webkit;

import android.os.Build;
import android.webkit.WebSettings;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;

public class WebSettingsExtension implements IX5WebSettingsExtension {

    private final WebSettings mSettings;
    private boolean mDay = true;
    private boolean mPageSolarEnable;

    public WebSettingsExtension(WebSettings settings) {
        mSettings = settings;
    }

    @Override
    public void setPageSolarEnableFlag(boolean enable) {
        mPageSolarEnable = enable;
        apply();
    }

    @Override
    public boolean getPageSolarEnableFlag() {
        return mPageSolarEnable;
    }

    @Override
    public void setDayOrNight(boolean day) {
        mDay = day;
        apply();
    }

    /** true for day, false for night. */
    public boolean getDayOrNight() {
        return mDay;
    }

    @SuppressWarnings("deprecation")
    private void apply() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mSettings.setForceDark(!mDay && mPageSolarEnable ? WebSettings.FORCE_DARK_ON
                    : WebSettings.FORCE_DARK_OFF);
        }
    }
}
