/*
 * Full-width sort-order popup. Tapping distance reports "0" and tapping price reports "1" through
 * the callback, while tapping the surrounding linear layout reports nothing; every one of these
 * taps closes the popup. The constructor sends all three views to one click handler, sets the
 * popup height to the screen height minus 190 dp, and applies the animation style, background and
 * focus settings.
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
import com.dorsavik.nuanweishi.model.BugTypeInfo;

import java.util.List;

public class MianIndexTopScreenWindow extends PopupWindow implements View.OnClickListener {


    private CheckCallBack callBack;

    private LinearLayout whiteLinearLayout;
    private TextView distanceTextView;
    private TextView priceTextView;
    private List<BugTypeInfo> bugTypeInfoList;

    /**
     * topViewHeigh is only logged, and the height uses a fixed 190 dp offset instead; callBack
     * must be non-null for the two sort taps.
     */
    public MianIndexTopScreenWindow(int topViewHeigh, Context context, CheckCallBack callBack) {

        Log.e("topViewHeigh: ", topViewHeigh + "");


        int contentHeight = HHSoftDensityUtils.dip2px(context, 190);


        this.callBack = callBack;
        View contentView = View.inflate(context, R.layout.include_main_index_top_screen, null);
        whiteLinearLayout = contentView.findViewById(R.id.ll_top_screen_distance_rank);
        distanceTextView = contentView.findViewById(R.id.tv_top_screen_distance_rank);
        priceTextView = contentView.findViewById(R.id.tv_top_screen_price_rank);


        //设置监听
        whiteLinearLayout.setOnClickListener(this);
        distanceTextView.setOnClickListener(this);
        priceTextView.setOnClickListener(this);

        setContentView(contentView);
        // Full width with a tinted background; a PopupWindow needs the background set for outside
        // touches to close it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(HHSoftScreenUtils.screenHeight(context) - contentHeight);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);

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
     * Overrides the constructor's 190 dp offset with the given pixel height, which the popup
     * applies on its next show or update.
     */
    public void setupTopScreenWindowHeight(Context context, int topViewHeigh) {
        this.setHeight(HHSoftScreenUtils.screenHeight(context) - topViewHeigh);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The linear layout bound to this id closes the popup without reporting a sort choice.
            case R.id.ll_top_screen_distance_rank:
                //关闭窗口
                dismiss();
                break;


            case R.id.tv_top_screen_distance_rank:
                //距离排序
                callBack.checkContent("0");
                //关闭窗口
                dismiss();
                break;

            case R.id.tv_top_screen_price_rank:
                //价格排序
                callBack.checkContent("1");

                //关闭窗口
                dismiss();
                break;

            default:
                break;
        }
    }

    public interface CheckCallBack {
        void checkContent(String type);
    }
}
