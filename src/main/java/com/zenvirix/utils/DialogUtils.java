/*
 * Builds and shows platform AlertDialogs whose buttons report back through one
 * IDialogClickListener, tagged POSITIVE or NEGATIVE. Each call creates a new dialog and shows it
 * at once; nothing is kept between calls.
 */
package com.zenvirix.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.dorsavik.nuanweishi.R;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;

/**
 * 常用对话框
 */
public class DialogUtils {

    /**
     * 对话框按钮点击
     */
    public interface IDialogClickListener {
        /**
         * @param dialog 当前对话框
         * @param action 点击的按钮
         */
        void onClick(Dialog dialog, HHSoftDialogActionEnum action);
    }

    /**
     * 确定/取消对话框
     */
    public static void showOptionDialog(Context context, String message, IDialogClickListener listener) {
        // The dialog is created before the buttons are set, so the click lambdas can hand the
        // listener this same AlertDialog instead of the DialogInterface argument d.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .create();
        // The label comes from a string resource. The platform dismisses an AlertDialog after any
        // of its buttons is clicked, so the listener does not need to close it. A null listener
        // only closes the dialog.
        dialog.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.zenvirix_utils_sure),
                (d, which) -> {
                    if (listener != null) {
                        listener.onClick(dialog, HHSoftDialogActionEnum.POSITIVE);
                    }
                });
        dialog.setButton(Dialog.BUTTON_NEGATIVE, context.getString(R.string.zenvirix_utils_cancel),
                (d, which) -> {
                    if (listener != null) {
                        listener.onClick(dialog, HHSoftDialogActionEnum.NEGATIVE);
                    }
                });
        // The context must be able to show a window, such as an Activity that is still alive;
        // show() is the last step, so all buttons exist before it appears.
        dialog.show();
    }

    /**
     * 只有一个按钮的提示对话框
     */
    public static void showTipDialog(Context context, String title, String content, IDialogClickListener listener) {
        // Same pattern as the option dialog, but with a title and only the positive button, so the
        // listener only ever sees POSITIVE.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .create();
        dialog.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.zenvirix_utils_sure),
                (d, which) -> {
                    if (listener != null) {
                        listener.onClick(dialog, HHSoftDialogActionEnum.POSITIVE);
                    }
                });
        dialog.show();
    }
}
