/*
 * Stand-in for the web engine core's compile-time web view extension API (an outside web engine):
 * the engine-specific members of a host web view (history, selection, snapshots, the extra
 * clients).
 */
package com.tencent.smtt.export.external.extension.interfaces;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.tencent.smtt.export.external.interfaces.ISelectionInterface;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

public interface IX5WebViewExtension {

    void setScrollListener(IX5ScrollListener listener);

    void setWebBackForwardListClient(IX5WebBackForwardListClient client);

    void setWebViewClientExtension(IX5WebViewClientExtension client);

    void setWebChromeClientExtension(IX5WebChromeClientExtension client);

    void setSelectListener(ISelectionInterface listener);

    IX5WebSettingsExtension getSettingsExtension();

    /** Whether the focused input field of the page is a password field. */
    boolean inputNodeIsPasswordType();

    /** The text of the focused input field of the page, or null. */
    String getFocusCandidateText();

    /** Types the text into the focused input field of the page. */
    void pasteText(CharSequence text);

    /** Selects the word at the last single press, or the whole page when selectAll is true. */
    void enterSelectionMode(boolean selectAll);

    void leaveSelectionMode();

    /** Where the page was last pressed, in the view's coordinates. */
    Point getSinglePressPoint();

    /** The history entry steps away from the current one (-1 back, 0 current, 1 forward), or null. */
    IX5WebHistoryItem getHistoryItem(int steps);

    /** Removes the history entry steps back from the current one. */
    void removeHistoryItem(int steps);

    void setVerticalTrackDrawable(Drawable drawable);

    void active();

    boolean isActive();

    void deactive();

    /** Draws the visible part of the page into the canvas. */
    void snapshotVisible(Canvas canvas, boolean invalidateContent, boolean drawScrollBars,
            boolean drawOverlays, boolean drawSelection);
}
