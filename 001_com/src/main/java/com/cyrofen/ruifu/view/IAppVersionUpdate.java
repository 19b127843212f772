/*
 * A one-method contract; implementers supply versionUpdate and decide how the check runs.
 */
package com.cyrofen.ruifu.view;

public interface IAppVersionUpdate {
    /**
     * 检查apk是否更新
     */
    void versionUpdate();
}
