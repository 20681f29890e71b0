package com.zenvirix.hhsoftsdkkit.utils.dialog;

/**
 * 对话框中用户点击的按钮
 */
public enum HHSoftDialogActionEnum {
    /**
     * 确定
     */
    POSITIVE,
    /**
     * 取消
     */
    NEGATIVE
}
