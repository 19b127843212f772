/*
 * Stand-in for AndPermission's RationaleListener (the library is not served by any registry
 * here): called instead of the request when the user refused the permission before.
 */
package com.yanzhenjie.permission;

public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
