/*
 * A single gotofinish callback that takes no arguments; nothing else is declared.
 */
package com.cyrofen.ruifu.view;

public interface ISignPhotoView {
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();
}
