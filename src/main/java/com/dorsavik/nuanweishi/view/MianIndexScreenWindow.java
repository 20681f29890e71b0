/*
 * Side filter panel listing bug types as selectable chips in a flexbox. While folded, the chips
 * are capped at about two rows' width; when expanded, all of them show. Chip taps write the
 * checked state straight into the BugTypeInfo objects of the caller's list, and reset or confirm
 * hands that same list back through InputDanmukaCallBack. Date-filter parts exist but the
 * constructor hides them. After each show or dismiss the background colour is reapplied after a
 * short delay.
 */
package com.dorsavik.nuanweishi.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDateUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.BugTypeInfo;
import com.dorsavik.nuanweishi.model.ScreenInfo;

import java.util.Calendar;
import java.util.List;

public class MianIndexScreenWindow extends PopupWindow implements View.OnClickListener {

    public static final int SCREEN_STYLE = 0;
    public static final int DATE_STYLE = 1;
    public static final int SCREEN_ADN_DATE_STYLE = 3;


    private static final int ABORT_YEAR = 2021;


    private Context context;
    private FrameLayout fillFrameLayout;
    private FrameLayout cancelFrameLayout;
    private TextView screenTitleTextView;

    private LinearLayout screenLinear;

    private TextView screenFoldTextView;
    private TextView screenLine;
    private TextView dateTitleTextView;
    private FlexboxLayout dateFlexboxLayout;
    private FlexboxLayout screenFlexboxLayout;
    private TextView resetTextView;
    private TextView sureTextView;

    private TextView currentDateTextView;


    private InputDanmukaCallBack callBack;

    private ScreenInfo screenInfo;
    private List<ScreenInfo.DateInfo> dateList;
    /**
     * The caller's list, not a copy: chips change its elements in place, and the callback returns
     * this same object.
     */
    private List<BugTypeInfo> bugTypeInfoList;

    public MianIndexScreenWindow(int topViewHeigh, List<BugTypeInfo> bugTypeInfoList, Context mContext, InputDanmukaCallBack callBack) {

        this.context = mContext;
        this.callBack = callBack;
        this.bugTypeInfoList = bugTypeInfoList;


        View contentView = View.inflate(mContext, R.layout.include_main_screen_window, null);
        fillFrameLayout = contentView.findViewById(R.id.fl_window_fill);
        cancelFrameLayout = contentView.findViewById(R.id.fl_click_cancel);

        screenTitleTextView = contentView.findViewById(R.id.tv_main_window_screen_title);
        screenFoldTextView = contentView.findViewById(R.id.tv_main_window_fold);
        screenLine = contentView.findViewById(R.id.tv_main_screen_line);

        dateTitleTextView = contentView.findViewById(R.id.tv_main_window_date_title);
        dateFlexboxLayout = contentView.findViewById(R.id.fl_main_window_date);
        screenFlexboxLayout = contentView.findViewById(R.id.fl_main_window_screen);

        resetTextView = contentView.findViewById(R.id.tv_main_window_reset);
        sureTextView = contentView.findViewById(R.id.tv_main_window_sure);


        initListener();

        // Must be set before updateScreenFlexbox, which reads the fold state to decide whether to
        // cap the chips; unselected means folded.
        screenFoldTextView.setSelected(false);

        setContentView(contentView);


        screenLine.setVisibility(View.GONE);
        dateTitleTextView.setVisibility(View.GONE);
        dateFlexboxLayout.setVisibility(View.GONE);



        updateScreenFlexbox();


        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(HHSoftScreenUtils.screenHeight(mContext));

        // The fill panel is set to four fifths of the screen width, for example 864 px on a 1080
        // px screen, and the chip cap below uses the same figure.
        fillFrameLayout.getLayoutParams().width = HHSoftScreenUtils.screenWidth(mContext) / 5 * 4;

        //获取焦点，所有的touch和key动作都被listen；
        //如果设置false，只有touch事件被listen
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);

        setAnimationStyle(R.style.popwindow_animation_style);


        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);


    }


    private void initListener() {

        screenFoldTextView.setOnClickListener(this);
        resetTextView.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
        cancelFrameLayout.setOnClickListener(this);


    }


    /**
     * Rebuilds the chips from scratch in list order, so child i always matches list entry i. It
     * keeps a running width estimate that stops the loop once the folded cap is passed.
     */
    private void updateScreenFlexbox() {

        screenFlexboxLayout.removeAllViews();

        float length = 0;

        for (int i = 0; i < bugTypeInfoList.size(); i++) {

            View view = View.inflate(context, R.layout.include_screen_text, null);
            TextView screenTextView = view.findViewById(R.id.tv_screen_text);


            // The tag is the list index, parsed back in onClick to update the matching
            // BugTypeInfo.
            screenTextView.setTag(i);
            screenTextView.setText(bugTypeInfoList.get(i).getTypeName());


            if (bugTypeInfoList.get(i).isCkeck()) {
                screenTextView.setSelected(true);
            } else {
                screenTextView.setSelected(false);
            }


            screenTextView.setOnClickListener(this);

            screenFlexboxLayout.addView(view);

            length += screenTextView.getPaint().measureText(bugTypeInfoList.get(i).getTypeName());
            // Each chip adds its measured text width plus 2 × 16 dp plus 16 px. While folded, the
            // chip that pushes the sum past twice the panel width (1728 px on a 1080 px screen) is
            // removed, and the rest are skipped.
            length += HHSoftDensityUtils.dip2px(context, 16) * 2 + 16;

            // 收起状态下超出两行宽度的项不再显示
            if (!screenFoldTextView.isSelected() && length > HHSoftScreenUtils.screenWidth(context) / 5 * 4 * 2) {
                screenFlexboxLayout.removeView(view);
                break;
            }

        }
    }

    /**
     * Clears the date flexbox and inflates one chip per dateList entry, recording the selected one
     * in currentDateTextView; dateList must be set before this runs.
     */
    private void updateDateFlexbox(Context context) {

        dateFlexboxLayout.removeAllViews();

        for (int i = 0; i < dateList.size(); i++) {

            View view = View.inflate(context, R.layout.include_screen_text, null);
            TextView screenTextView = view.findViewById(R.id.tv_screen_text);


            screenTextView.setText(dateList.get(i).getTitle());
            screenTextView.setTag(1000 + i);


            if (dateList.get(i).isSelected()) {
                screenTextView.setSelected(true);
                currentDateTextView = screenTextView;
            } else {
                screenTextView.setSelected(false);
            }

            screenTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Taps on an already selected chip are ignored, so a date can only be
                    // replaced, never deselected; otherwise every entry is cleared first, leaving
                    // one selection.
                    if (!view.isSelected()) {
                        for (ScreenInfo.DateInfo dateInfo : dateList
                        ) {
                            dateInfo.setSelected(false);
                        }
                        view.setSelected(true);
                        currentDateTextView=(TextView) view;
                        dateList.get(Integer.parseInt(view.getTag().toString())).setSelected(true);
                    }
                }
            });

            screenFlexboxLayout.addView(view);
        }
    }


    /**
     * Builds a range that starts the given number of months before today and ends tomorrow, both
     * formatted yyyy-MM-dd; the entry starts unselected.
     */
    private ScreenInfo.DateInfo getDate(String text, int month, boolean selected) {


        Calendar calendarStart = Calendar.getInstance();
        calendarStart.add(Calendar.MONTH, -month);


        String startDateTime = HHSoftDateUtils.convertDateToString(calendarStart.getTime(), "yyyy-MM-dd");

        Calendar calendarEnd = Calendar.getInstance();
        //延后一天
        calendarEnd.add(Calendar.DAY_OF_MONTH, 1);

        String endDateTime = HHSoftDateUtils.convertDateToString(calendarEnd.getTime(), "yyyy-MM-dd");


        ScreenInfo.DateInfo dateInfo = new ScreenInfo.DateInfo();

        dateInfo.setStartDateTime(startDateTime);
        dateInfo.setEndDateTime(endDateTime);

        dateInfo.setTitle(text);

        dateInfo.setSelected(false);

        return dateInfo;

    }

    /**
     * Covers one whole calendar year, from its first day to the first day of the next: year Y
     * gives Y-01-01 to (Y+1)-01-01.
     */
    private ScreenInfo.DateInfo getDate(String text, int year) {

        //根据年生成时间

        ScreenInfo.DateInfo dateInfo = new ScreenInfo.DateInfo();

        dateInfo.setStartDateTime(String.valueOf(year) + "-01-01");
        dateInfo.setEndDateTime(String.valueOf(year + 1) + "-01-01");


        dateInfo.setTitle(text);

        dateInfo.setSelected(false);

        return dateInfo;

    }


    @Override
    public void onClick(View view) {


        switch (view.getId()) {

            //展开
            case R.id.tv_main_window_fold:

                // The fold view's selected state means expanded; toggling it and rebuilding either
                // applies or lifts the two-row cap.
                screenFoldTextView.setSelected(!screenFoldTextView.isSelected());
                if (screenFoldTextView.isSelected()) {
                    screenFoldTextView.setText("收起");
                } else {
                    screenFoldTextView.setText("展开");
                }

                updateScreenFlexbox();
                break;

            //重置
            case R.id.tv_main_window_reset:
                for (int i = 0; i < screenFlexboxLayout.getChildCount(); i++) {

                    // The inflated chip root is cast to LinearLayout, and its first child is the
                    // chip text.
                    LinearLayout chipLayout = (LinearLayout) screenFlexboxLayout.getChildAt(i);
                    TextView textView = (TextView) chipLayout.getChildAt(0);
                    textView.setSelected(false);
                    bugTypeInfoList.get(i).setCkeck(false);

                }
                // Also clears the items hidden by the folded view, which have no chip.
                for (BugTypeInfo bugTypeInfo : bugTypeInfoList) {
                    bugTypeInfo.setCkeck(false);
                }

                // Reset reports the cleared list and closes straight away, with no need for the
                // confirm button.
                callBack.inputContent(this, bugTypeInfoList);


                dismiss();

                break;

            //确定
            case R.id.tv_main_window_sure:
                // Because chip taps already change the shared list, the caller's objects show
                // every toggle even if the panel is later cancelled; this call only tells the
                // caller to act on them.
                callBack.inputContent(this, bugTypeInfoList);
                dismiss();
                //关闭popwindow
            case R.id.fl_click_cancel:
                //取消
                dismiss();
                break;

            case R.id.tv_screen_text:

                // Flips both the chip and the list entry at its tagged index, so the two stay in
                // step.
                if (view.isSelected()) {
                    view.setSelected(false);
                    bugTypeInfoList.get(Integer.parseInt(view.getTag().toString())).setCkeck(false);
                } else {
                    view.setSelected(true);
                    bugTypeInfoList.get(Integer.parseInt(view.getTag().toString())).setCkeck(true);
                }
                break;
            default:
                break;
        }


    }

    @Override
    public void showAsDropDown(View parent, int xoff, int yoff, int gravity) {
        // The background drawable is reapplied 300 ms after showing through a Handler tied to the
        // calling thread's looper, so this must be called on a looper thread such as the main
        // thread.
        super.showAsDropDown(parent, xoff, yoff, gravity);

        //延迟设置背景
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //获取资源文件
                ColorDrawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.popup_window));
                setBackgroundDrawable(dw);
            }
        }, 300);

    }

    @Override
    public void dismiss() {
        // Schedules the same background reapplication 300 ms after closing, again on the calling
        // thread's looper.
        super.dismiss();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //获取资源文件
                ColorDrawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.popup_window));
                setBackgroundDrawable(dw);
            }
        }, 300);

    }


    public interface InputDanmukaCallBack {

        /**
         * Receives this popup and the shared bug type list holding the current checked states.
         */
        void inputContent(MianIndexScreenWindow pop, List<BugTypeInfo> bugTypeInfoList);

    }
}
