/*
 * Handles a failed request for the UI by always dismissing the progress dialog, then showing a
 * network error toast unless the call was canceled.
 */
package com.zenvirix.utils;

import android.content.Context;

import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.dorsavik.nuanweishi.R;

import retrofit2.Call;

public class ResponseUtils {
    public static void defaultFailureCallBack(Context context, Call<String> call) {
        HHSoftTipUtils.getInstance().dismissProgressDialog();
        // A null call counts as a real failure, so the toast still shows.
        if (call == null) {
            HHSoftTipUtils.getInstance().showToast(context, context.getString(R.string.zenvirix_net_error));
            return;
        }

        if (!call.isCanceled()) {
            HHSoftTipUtils.getInstance().showToast(context, context.getString(R.string.zenvirix_net_error));
        }
    }
}
