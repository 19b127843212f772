/*
 * Stand-in for the JPush push SDK's logger; its callers (ui.*) pass it nothing, so it does nothing.
 */
package cn.jpush.android.util;

public class x {

    public static void b() {
    }

    public static void c() {
    }

    public static void d() {
    }

    public static void f() {
    }
}
