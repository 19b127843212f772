/*
 * Stand-in for the web engine core's compile-time text selection listener (an outside web
 * engine): told what is selected while a host web view is in selection mode.
 */
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Rect;

public interface ISelectionInterface {

    /**
     * The selection changed; the rectangles are those of its first and last character in the
     * web view's own coordinates.
     */
    void onSelectionChange(Rect startHandle, Rect endHandle, String selectedText);

    /** Selection mode was left. */
    void onSelectCancel();
}
