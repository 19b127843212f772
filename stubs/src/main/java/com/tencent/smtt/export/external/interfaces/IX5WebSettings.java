/*
 * Stand-in for the web engine core's compile-time settings API (an outside web engine): the
 * settings the hosted modules read and write on a host web view.
 */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebSettings {

    enum TextSize {
        SMALLER(75), NORMAL(100), LARGER(150), LARGEST(200);

        /** Text zoom in percent. */
        public final int value;

        TextSize(int value) {
            this.value = value;
        }
    }

    enum PluginState {
        ON, ON_DEMAND, OFF
    }

    enum RenderPriority {
        NORMAL, HIGH, LOW
    }

    String getUserAgentString();

    void setUserAgentString(String ua);

    void setSupportZoom(boolean support);

    void setBuiltInZoomControls(boolean enabled);

    void setUseWideViewPort(boolean use);

    void setSupportMultipleWindows(boolean support);

    void setLoadWithOverviewMode(boolean overview);

    void setAppCacheEnabled(boolean enabled);

    void setDatabaseEnabled(boolean enabled);

    void setDomStorageEnabled(boolean enabled);

    void setJavaScriptEnabled(boolean enabled);

    boolean getJavaScriptEnabled();

    void setAllowFileAccess(boolean allow);

    boolean getAllowFileAccess();

    void setGeolocationEnabled(boolean enabled);

    void setSavePassword(boolean save);

    boolean getSavePassword();

    void setAppCacheMaxSize(long size);

    void setPluginState(PluginState state);

    void setRenderPriority(RenderPriority priority);

    void setLoadsImagesAutomatically(boolean flag);

    boolean getLoadsImagesAutomatically();

    void setTextSize(TextSize size);
}
