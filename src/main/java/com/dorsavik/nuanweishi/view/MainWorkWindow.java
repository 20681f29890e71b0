/*
 * Full-width popup offering two work-status choices. Tapping one reports "1" (on) or "0" (off)
 * through the callback and closes the popup, while tapping the surrounding container only closes
 * it. The constructor inflates the content, sends all three views to one click handler, and sets
 * the popup height to the screen height less 48 dp.
 */
package com.dorsavik.nuanweishi.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;
import com.dorsavik.nuanweishi.R;

public class MainWorkWindow extends PopupWindow implements View.OnClickListener{

    private WorkSelectedCallBack callBack;

    private LinearLayout workLinear;
    private TextView onTextView;
    private TextView offTextView;

    /**
     * topViewHeigh is only logged here, and the height uses a fixed 48 dp offset converted to
     * pixels instead. callBack must be non-null for the two status taps.
     */
    public MainWorkWindow(int topViewHeigh, Context context, WorkSelectedCallBack callBack) {

        Log.e("topViewHeigh: ", topViewHeigh + "");


        int contentHeight = HHSoftDensityUtils.dip2px(context, 48);


        this.callBack = callBack;
        View contentView = View.inflate(context, R.layout.include_work_layout, null);
        workLinear = contentView.findViewById(R.id.ll_main_work);
        onTextView = contentView.findViewById(R.id.tv_main_work_on);
        offTextView = contentView.findViewById(R.id.tv_main_work_off);


        //设置监听
        workLinear.setOnClickListener(this);
        onTextView.setOnClickListener(this);
        offTextView.setOnClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(HHSoftScreenUtils.screenHeight(context) - contentHeight);

        ColorDrawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.popup_window));
        setBackgroundDrawable(dw);
        //获取焦点，所有的touch和key动作都被listen；
        //如果设置false，只有touch事件被listen
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);


        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);


    }

    /**
     * Replaces the constructor's height with the screen height minus the given pixel value; a
     * PopupWindow applies this on its next show or update.
     */
    public void setupTopScreenWindowHeight(Context context, int topViewHeigh) {
        this.setHeight(HHSoftScreenUtils.screenHeight(context) - topViewHeigh);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The container around the two options acts as a close area and reports no choice.
            case R.id.ll_main_work:
                //关闭窗口
                dismiss();
                break;


            case R.id.tv_main_work_on:
                //工作
                callBack.selectedWorkStatus("1");
                //关闭窗口
                dismiss();
                break;

            case R.id.tv_main_work_off:
                //休息
                callBack.selectedWorkStatus("0");
                //关闭窗口
                dismiss();
                break;

            default:
                break;
        }
    }

    public interface WorkSelectedCallBack {
        public void selectedWorkStatus(String selected);
    }
}
