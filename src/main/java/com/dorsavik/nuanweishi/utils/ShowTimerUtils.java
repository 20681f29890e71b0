/*
 * A lazily created single instance runs countdowns on a TextView. On each tick the view is
 * disabled and shows the seconds left. When the countdown finishes, the view is re-enabled with a
 * resend label.
 */
package com.dorsavik.nuanweishi.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dorsavik.nuanweishi.R;


public class ShowTimerUtils {

    private static ShowTimerUtils timerUtils;

    public static ShowTimerUtils getInstence() {
        if (null == timerUtils) {
            timerUtils = new ShowTimerUtils();
        }
        return timerUtils;
    }


    public void showTimer(final TextView view, int latterTime, final Context context) {
        // Every call starts its own timer, and none is kept or cancelled here.
        new CountDownTimer(latterTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setEnabled(false);
                // The seconds are truncated. For example, 59400 ms shows 59.
                view.setText(String.format(context.getString(R.string.get_code_latter), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                view.setText(R.string.send_verification_code_again);
                view.setEnabled(true);
            }
        }.start();
    }

}
