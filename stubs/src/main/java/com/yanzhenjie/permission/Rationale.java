/*
 * Stand-in for AndPermission's Rationale (the library is not served by any registry here): the
 * answer to a rationale shown by a RationaleListener.
 */
package com.yanzhenjie.permission;

public interface Rationale {

    /** Asks the system for the permissions after all. */
    void resume();

    /** Gives up; the target's @PermissionNo method is called. */
    void cancel();
}
