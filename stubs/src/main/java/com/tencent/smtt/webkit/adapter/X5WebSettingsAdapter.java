/*
 * Stand-in for the web engine core's settings object (an outside web engine): the settings of a
 * host web view, passed on to android.webkit.WebSettings. Settings the Android web view no longer
 * has (app cache, plug-ins, render priority, saved passwords) are kept here and read back.
 */
package com.tencent.smtt.webkit.adapter;

import android.webkit.WebSettings;

import com.tencent.smtt.export.external.interfaces.IX5WebSettings;

public class X5WebSettingsAdapter implements IX5WebSettings {

    private final WebSettings mSettings;
    private boolean mAppCacheEnabled;
    private long mAppCacheMaxSize;
    private boolean mSavePassword;
    private PluginState mPluginState = PluginState.OFF;
    private RenderPriority mRenderPriority = RenderPriority.NORMAL;

    public X5WebSettingsAdapter(WebSettings settings) {
        mSettings = settings;
    }

    @Override
    public String getUserAgentString() {
        return mSettings.getUserAgentString();
    }

    @Override
    public void setUserAgentString(String ua) {
        mSettings.setUserAgentString(ua);
    }

    @Override
    public void setSupportZoom(boolean support) {
        mSettings.setSupportZoom(support);
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        mSettings.setBuiltInZoomControls(enabled);
        // The engine's own zoom controls are gestures only.
        mSettings.setDisplayZoomControls(false);
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        mSettings.setUseWideViewPort(use);
    }

    @Override
    public void setSupportMultipleWindows(boolean support) {
        mSettings.setSupportMultipleWindows(support);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        mSettings.setLoadWithOverviewMode(overview);
    }

    /**
     * Only stored: unlike the save-password flag, the app cache flag and size, the plug-in state
     * and the render priority have no getter here, and nothing passes them to the Android web
     * view.
     */
    @Override
    public void setAppCacheEnabled(boolean enabled) {
        mAppCacheEnabled = enabled;
    }

    @Override
    public void setDatabaseEnabled(boolean enabled) {
        mSettings.setDatabaseEnabled(enabled);
    }

    @Override
    public void setDomStorageEnabled(boolean enabled) {
        mSettings.setDomStorageEnabled(enabled);
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        mSettings.setJavaScriptEnabled(enabled);
    }

    @Override
    public boolean getJavaScriptEnabled() {
        return mSettings.getJavaScriptEnabled();
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        mSettings.setAllowFileAccess(allow);
    }

    @Override
    public boolean getAllowFileAccess() {
        return mSettings.getAllowFileAccess();
    }

    @Override
    public void setGeolocationEnabled(boolean enabled) {
        mSettings.setGeolocationEnabled(enabled);
    }

    @Override
    public void setSavePassword(boolean save) {
        mSavePassword = save;
    }

    @Override
    public boolean getSavePassword() {
        return mSavePassword;
    }

    @Override
    public void setAppCacheMaxSize(long size) {
        mAppCacheMaxSize = size;
    }

    @Override
    public void setPluginState(PluginState state) {
        mPluginState = state;
    }

    @Override
    public void setRenderPriority(RenderPriority priority) {
        mRenderPriority = priority;
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        mSettings.setLoadsImagesAutomatically(flag);
    }

    @Override
    public boolean getLoadsImagesAutomatically() {
        return mSettings.getLoadsImagesAutomatically();
    }

    @Override
    public void setTextSize(TextSize size) {
        mSettings.setTextZoom(size.value);
    }
}
