/*
 * Declares double-click exit handling and an immediate app exit as two separate calls.
 */
package com.cyrofen.ruifu.view;

public interface IExitBy2Click {
    //双击退出函数
    void exit2Click();
    //退出App
    void appExit();
}
