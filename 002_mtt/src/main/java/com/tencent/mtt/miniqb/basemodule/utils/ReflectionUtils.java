package com.tencent.mtt.miniqb.basemodule.utils;

import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIReflectionUtils;

/**
 * Calls public methods by name; the result of the call, or null when it cannot be made.
 */
public class ReflectionUtils {

    public static Object invokeInstance(Object instance, String methodName) {
        return UIReflectionUtils.invokeInstance(instance, methodName);
    }

    public static Object invokeInstance(Object instance, String methodName, Class<?>[] argTypes, Object... args) {
        return UIReflectionUtils.invokeInstance(instance, methodName, argTypes, args);
    }
}
