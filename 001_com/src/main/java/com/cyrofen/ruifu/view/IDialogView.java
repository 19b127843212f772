/*
 * The ok and cancel callbacks each receive an int type, so one implementer can tell its dialogs
 * apart.
 */
package com.cyrofen.ruifu.view;

public interface IDialogView {
    /**
     * 提交数据
     */
    void setDialogOnOkClickListener(int type);

    /**
     * 取消
     */
    void setDialogOnCancelClickListener(int type);
}
