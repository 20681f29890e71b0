/*
 * Popup window that keeps a SendCallBack and the context it was built with, and inflates a
 * top-screen layout in its constructor; its click handler takes no action.
 */
package com.dorsavik.nuanweishi.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.dorsavik.nuanweishi.R;

public class ManagerOrderWindow extends PopupWindow implements View.OnClickListener{

    private SendCallBack callBack;
    private Context mContext;

    public ManagerOrderWindow(int topViewHeigh, Context context, SendCallBack callBack) {
        this.callBack = callBack;
        mContext = context;

        View contentView = View.inflate(context, R.layout.include_main_index_top_screen, null);

    }

    @Override
    public void onClick(View v) {
    }


    /**
     * sendOrder receives an order number as a string.
     */
    public interface SendCallBack {

        void sendOrder(String orderSn);
    }
}
