/*
 * Declares a single gotofinish callback, the whole contract of this view.
 */
package com.cyrofen.ruifu.view;

public interface IAboutView {
    void gotofinish();
}
