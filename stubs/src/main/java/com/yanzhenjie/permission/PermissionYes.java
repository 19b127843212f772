/*
 * Stand-in for AndPermission's PermissionYes (the library is not served by any registry here):
 * marks the no-arg method that AndPermission calls when the permissions of requestCode value()
 * are granted.
 */
package com.yanzhenjie.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionYes {
    int value();
}
