package com.cyrofen.ruifu.view;

import android.content.Context;
import android.os.Bundle;

public interface IBaseView {
    /**
     * 跳转到Activity
     * @param context 上下文
     * @param clazz 目标 activity
     * @param isFinish 是否关闭当前Activity
     */
    void gotoActivity(Context context, Class<?> clazz, boolean isFinish);

    /**
     * 跳转到Activity
     * @param context 上下文
     * @param clazz 目标 activity
     * @param isFinish 是否关闭当前Activity
     * @param bundle 跳转需要携带的参数
     */
    void gotoActivity(Context context, Class<?> clazz, boolean isFinish, Bundle bundle);

    /**
     * 跳转到Activity
     * @param context 上下文
     * @param clazz 目标 activity
     * @param requestCode 若跳转有返回值，返回标志
     * @param isFinish 是否关闭当前Activity
     * @param bundle 跳转需要携带的参数
     */
    void gotoActivity(Context context, Class<?> clazz, int requestCode, boolean isFinish, Bundle bundle);
    /**
     * 跳转到Activity
     * @param context 上下文
     * @param clazz 目标 activity
     * @param requestCode 若跳转有返回值，返回标志
     * @param isFinish 是否关闭当前Activity
     */
    void gotoActivity(Context context, Class<?> clazz, int requestCode, boolean isFinish);
    /**
     * 跳转到最后这一个界面
     */
    void gotofinish();

    /**
     * 显示消息
     * @param message
     */
    void showToast(String message);
}
