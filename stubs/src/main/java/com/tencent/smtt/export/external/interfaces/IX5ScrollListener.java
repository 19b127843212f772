/*
 * Stand-in for the web engine core's compile-time scroll listener (an outside web engine): told
 * when a host web view is scrolled past its content.
 */
package com.tencent.smtt.export.external.interfaces;

public interface IX5ScrollListener {

    boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
}
