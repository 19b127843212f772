/*
 * Stand-in for the web engine core's compile-time settings extension (an outside web engine): the
 * day/night display of a host web view.
 */
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebSettingsExtension {

    /** Whether the page may be shown darkened at night. */
    void setPageSolarEnableFlag(boolean enable);

    boolean getPageSolarEnableFlag();

    /** true for day, false for night. */
    void setDayOrNight(boolean day);
}
