/*
 * Shows toasts and a single modal waiting dialog through one lazily created shared instance. Each
 * new toast cancels the previous one. Each new dialog first dismisses the old one, so only the
 * latest of each is ever visible. The dialog is built in code as a dark rounded panel with a
 * spinner above a message.
 */
package com.zenvirix.hhsoftsdkkit.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsavik.nuanweishi.R;

/**
 * 提示：Toast 与等待对话框
 */
public class HHSoftTipUtils {

    /**
     * Created on the first getInstance() call and kept for the process, so the current toast and
     * dialog are tracked across screens.
     */
    private static HHSoftTipUtils mInstance;

    private Toast mToast;
    /**
     * Sole reference to the dialog on screen; dismissProgressDialog clears it.
     */
    private Dialog mProgressDialog;

    private HHSoftTipUtils() {
    }

    public static HHSoftTipUtils getInstance() {
        if (mInstance == null) {
            mInstance = new HHSoftTipUtils();
        }
        return mInstance;
    }

    public void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * 短时 Toast；新的提示会替换还在显示的旧提示
     */
    public void showToast(Context context, String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        // Built with the application context, so the toast does not keep a reference to the
        // calling Activity.
        mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * 可取消的等待对话框
     */
    public void showProgressDialog(Context context, int msgResId) {
        showProgressDialog(context, msgResId, true);
    }

    /**
     * 等待对话框，同一时间只显示一个
     */
    public void showProgressDialog(Context context, int msgResId, boolean cancelable) {
        // Runs first, so an older dialog is closed even when this call returns early for a
        // finishing Activity.
        dismissProgressDialog();
        // A finishing Activity can no longer host a new dialog window, so nothing is shown and
        // mProgressDialog stays null.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        int padding = HHSoftDensityUtils.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(HHSoftDensityUtils.dip2px(context, 120));
        GradientDrawable background = new GradientDrawable();
        // Black at alpha 0xCC gives the dark translucent panel behind the white text.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(HHSoftDensityUtils.dip2px(context, 8));
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView msgTextView = new TextView(context);
        msgTextView.setText(msgResId);
        msgTextView.setTextColor(Color.WHITE);
        msgTextView.setTextSize(14);
        msgTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        msgParams.topMargin = HHSoftDensityUtils.dip2px(context, 10);
        layout.addView(msgTextView, msgParams);

        // Unlike the toast, the dialog uses the given context directly, since a Dialog needs an
        // Activity window to attach to.
        Dialog dialog = new Dialog(context, R.style.ZenviRix_Dialog_Base);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Touches outside never close it. With cancelable true only the back key can, and with
        // false the dialog stays until dismissProgressDialog.
        dialog.setCanceledOnTouchOutside(false);
        mProgressDialog = dialog;
        dialog.show();
    }

    /**
     * 关闭等待对话框，没有显示时什么都不做
     */
    public void dismissProgressDialog() {
        // The field is cleared before dismissing, so a repeated call finds null and never
        // dismisses the same dialog twice.
        Dialog dialog = mProgressDialog;
        mProgressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                // dismiss() throws IllegalArgumentException when the dialog's view is no longer
                // attached to the window manager; that case is swallowed.
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 宿主页面已经关闭
            }
        }
    }
}
