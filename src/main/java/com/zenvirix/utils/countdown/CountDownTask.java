/*
 * Runs one countdown at a time on a TextView through a lazily created shared instance. It
 * remembers the view and its original text, disables the view and rewrites its label each second.
 * When the timer ends, or is replaced by a newer call, restore puts the text back and re-enables
 * the view. mTimer, mTextView and mOriginalText are shared between showTimer, the timer callbacks
 * and restore.
 */
package com.zenvirix.utils.countdown;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dorsavik.nuanweishi.R;

/**
 * 获取验证码按钮的倒计时：倒计时期间按钮不可点击并显示剩余秒数，结束后恢复原文字
 */
public class CountDownTask {

    /**
     * Created on the first getInstence call and reused for all later calls, which is how a new
     * countdown can find and stop the previous one.
     */
    private static CountDownTask mInstance;

    private CountDownTimer mTimer;
    private TextView mTextView;
    private CharSequence mOriginalText;

    private CountDownTask() {
    }

    public static CountDownTask getInstence() {
        if (mInstance == null) {
            mInstance = new CountDownTask();
        }
        return mInstance;
    }

    /**
     * 开始倒计时；同一时间只有一个倒计时，新的会结束旧的并恢复旧按钮
     *
     * @param textView 获取验证码按钮
     * @param seconds  倒计时秒数
     */
    public void showTimer(final TextView textView, int seconds, final Context context) {
        // Cancelling before restore stops the old timer from later calling onFinish, which would
        // otherwise restore the new button early.
        if (mTimer != null) {
            mTimer.cancel();
            restore();
        }
        mTextView = textView;
        // Captured before the text is replaced, since restore writes this value back.
        mOriginalText = textView.getText();
        textView.setEnabled(false);
        // Shows the full count at once, because CountDownTimer's first onTick comes only after
        // start.
        textView.setText(context.getString(R.string.zenvirix_utils_count_down, seconds));
        mTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 向上取整，显示从 seconds 开始
                int left = (int) ((millisUntilFinished + 999) / 1000);
                textView.setText(context.getString(R.string.zenvirix_utils_count_down, left));
            }

            @Override
            public void onFinish() {
                // Cleared before restore so the next showTimer sees no running timer and skips
                // cancel.
                mTimer = null;
                restore();
            }
        };
        mTimer.start();
    }

    private void restore() {
        // The null check makes a second restore, after the view was already released, do nothing.
        if (mTextView != null) {
            mTextView.setText(mOriginalText);
            mTextView.setEnabled(true);
            mTextView = null;
            mOriginalText = null;
        }
    }
}
