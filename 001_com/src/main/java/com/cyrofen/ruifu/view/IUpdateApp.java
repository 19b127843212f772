/*
 * One updateApp callback without arguments; how the update happens is up to the implementer.
 */
package com.cyrofen.ruifu.view;

public interface IUpdateApp {
    //更新App
    void updateApp();
}
