/*
 * Lets the user pick either a range of days (a begin and a stop date) or a single month, and hands
 * the choice back to the calling screen as a result Intent. A style toggle switches between the
 * two modes by swapping which layouts are visible. Clicking a date label shows that label's own
 * DatePicker, fills the matching string field with today's date and caps the picker at the moment
 * of the click. The three string fields are shared state: the picker listeners overwrite them and
 * the submit handler reads them to choose which extras to return or which toast to show.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.dorsavik.nuanweishi.R;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * One onClick method serves all five clickable views and tells them apart by view id.
 */
public class UserChooseDateActivity extends HHSoftUIBaseActivity implements View.OnClickListener {
    private TextView styleTextView;
    private LinearLayout dayLinearLayout;
    private LinearLayout monthLinearLayout;
    private TextView dateTextView;
    private TextView beginTextView;
    private View beginView;
    private TextView stopTextView;
    private View stopView;
    private DatePicker beginDatePicker;
    private DatePicker stopDatePicker;
    private DatePicker dateDatePicker;
    /**
     * An empty string means "not chosen yet". stopTime stays empty until the stop label is
     * clicked, and submit uses this to choose between a range result and a single-day result.
     */
    private String stopTime = "";
    private String beginTime = "";
    /**
     * Holds only "year-month" with no day part. Only month mode uses it.
     */
    private String dateTime = "";
    private TextView submitTextView;
    private View dateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(R.string.choose_date);
        // initView must run before initListener because it assigns the fields that initListener
        // sets listeners on. In the other order those fields would still be null.
        containerView().addView(initView());
        initListener();
    }

    private View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_choose_date, null);
        styleTextView = getViewByID(view, R.id.tv_choose_date_style);
        beginTextView = getViewByID(view, R.id.tv_choose_date_begin);
        beginView = getViewByID(view, R.id.v_choose_date_begin);
        dateTextView = getViewByID(view, R.id.tv_choose_date);
        dayLinearLayout = getViewByID(view, R.id.ll_choose_date_day);
        monthLinearLayout = getViewByID(view, R.id.ll_choose_date_month);
        dateView = getViewByID(view,R.id.v_choose_date);
        stopTextView = getViewByID(view, R.id.tv_choose_date_stop);
        stopView = getViewByID(view, R.id.v_choose_date_stop);
        beginDatePicker = getViewByID(view, R.id.dp_choose_date_begin);
        stopDatePicker = getViewByID(view, R.id.dp_choose_date_stop);
        dateDatePicker = getViewByID(view, R.id.dp_choose_date);
        submitTextView = getViewByID(view, R.id.tv_choose_date_submit);
        // 初始化选中样式
        styleTextView.setSelected(true);
        return view;
    }

    private void initListener() {
        // All five views share this activity as their listener, so each click reaches the switch
        // in onClick.
        styleTextView.setOnClickListener(this);
        beginTextView.setOnClickListener(this);
        stopTextView.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
        dateTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This Calendar is captured once per click. It gives today's values for the initial
        // strings, and it becomes the picker's max date before init, so a picker can't go past the
        // moment of this click.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        switch (v.getId()) {
            case R.id.tv_choose_date_style:
                // Selected means day-range mode and unselected means month mode. initView starts
                // the toggle selected, so the page opens in day mode.
                styleTextView.setSelected(!styleTextView.isSelected());
                if (styleTextView.isSelected()) {
                    styleTextView.setText(R.string.choose_date_day);
                    dayLinearLayout.setVisibility(View.VISIBLE);
                    monthLinearLayout.setVisibility(View.GONE);
                    // Only the controls for the current mode stay on screen. A mode's own picker
                    // stays hidden until its label is clicked.
                    dateDatePicker.setVisibility(View.GONE);
                } else {
                    styleTextView.setText(R.string.choose_date_month);
                    dayLinearLayout.setVisibility(View.GONE);
                    monthLinearLayout.setVisibility(View.VISIBLE);
                    beginDatePicker.setVisibility(View.GONE);
                    stopDatePicker.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_choose_date_begin:
                // 开始时间
                beginDatePicker.setVisibility(View.VISIBLE);
                stopDatePicker.setVisibility(View.GONE);
                dateDatePicker.setVisibility(View.GONE);
                // Seeding the label and beginTime with today means a click on the label alone
                // counts as choosing today, even if the picker is never moved. The +1 is needed
                // because Calendar months start at 0, so Calendar month 0 and day 7 give the text
                // "-1-7" after the year.
                beginTextView.setText(year+"-"+(month+1)+"-"+day);
                beginTime = year+"-"+(month+1)+"-"+day;
                //设置选中颜色
                beginView.setBackgroundColor(getResources().getColor(R.color.main_base_color));
                //设置分割线颜色
                setDatePickerDividerColor(beginDatePicker);
                // The cap is applied before init, so the first change already stops at today.
                beginDatePicker.setMaxDate(c.getTimeInMillis());
                // init shows today and registers the listener. Each click on the label calls init
                // again, which resets both the picker and beginTime to today.
                beginDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // These parameters shadow the outer year, month and day. monthOfYear is
                        // zero-based, so it also needs +1.
                        beginTime = year + "-" + (monthOfYear + 1 )+ "-" + dayOfMonth;
                        beginTextView.setText(beginTime);
                        //设置选中颜色
                        beginView.setBackgroundColor(getResources().getColor(R.color.main_base_color));
                    }
                });
                break;
            case R.id.tv_choose_date_stop:
                // 结束时间
                beginDatePicker.setVisibility(View.GONE);
                stopDatePicker.setVisibility(View.VISIBLE);
                dateDatePicker.setVisibility(View.GONE);
                stopTextView.setText(year+"-"+(month+1)+"-"+day);
                // stopTime is seeded here even when no begin time exists. Only the picker listener
                // below checks for beginTime.
                stopTime = year+"-"+(month+1)+"-"+day;
                stopView.setBackgroundColor(getResources().getColor(R.color.main_base_color));
                setDatePickerDividerColor(stopDatePicker);
                stopDatePicker.setMaxDate(c.getTimeInMillis());
                stopDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        stopTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        // stopTime is overwritten before this check. The label and its colour
                        // change only once a begin time exists; otherwise a toast asks for one.
                        if (!TextUtils.isEmpty(beginTime)) {
                            stopTextView.setText(stopTime);
                            stopView.setBackgroundColor(getResources().getColor(R.color.main_base_color));
                        }else {
                            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.input_begin);
                        }
                    }
                });
                break;
            case R.id.tv_choose_date:
                //月选择
                beginDatePicker.setVisibility(View.GONE);
                stopDatePicker.setVisibility(View.GONE);
                dateDatePicker.setVisibility(View.VISIBLE);
                dateTextView.setText(year+"-"+(month+1));
                // Month mode stores the year and month only. For example, Calendar month 11
                // becomes "-12" after the year.
                dateTime = year+"-"+(month+1);
                dateView.setBackgroundColor(getResources().getColor(R.color.main_base_color));
                setDatePickerDividerColor(dateDatePicker);
                // The day column is hidden before init so only the year and month spinners show.
                // The day passed to init is ignored, because dateTime never includes it.
                hideDay(dateDatePicker);
                dateDatePicker.setMaxDate(c.getTimeInMillis());
                dateDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        dateTime = year + "-" + (monthOfYear + 1);
                        dateTextView.setText(dateTime);
                        //设置选中颜色
                        dateView.setBackgroundColor(getResources().getColor(R.color.main_base_color));
                    }
                });
                break;
            case R.id.tv_choose_date_submit:
                // 确定
                if (styleTextView.isSelected() ? TextUtils.isEmpty(beginTime) && TextUtils.isEmpty(stopTime) : TextUtils.isEmpty(dateTime)){
                    HHSoftTipUtils.getInstance().showToast(getPageContext(),R.string.choose_input_begin);
                    return;
                }

                // Day mode has three outcomes. If both dates are set, the range is checked and
                // returned. If only begin is set, it is returned as a single-day range. If only
                // stop is set, the screen closes without setResult, so the caller receives
                // RESULT_CANCELED.
                if (styleTextView.isSelected()){
                    // 选择到天数
                    if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(stopTime)){
                        // The strings are compared as numbers because text order is wrong for
                        // unpadded fields. Month 9 day 30 gives year*10000+930, and month 10 day 1
                        // gives year*10000+1001, so the later date is larger as expected.
                        if (dateValue(beginTime) > dateValue(stopTime)){
                            HHSoftTipUtils.getInstance().showToast(getPageContext(),R.string.begintime_stoptime);
                            return;
                        }
                        Intent intent = new Intent();
                        // UserIncomeActivity.onActivityResult reads these extra keys.
                        intent.putExtra("beginTime",beginTime);
                        intent.putExtra("stopTime",stopTime);
                        Log.d("lyl", "beginTime1: "+beginTime );
                        Log.d("lyl", "stopTime1: "+stopTime );
                        setResult(RESULT_OK,intent);
                        finish();
                    }else if (!TextUtils.isEmpty(beginTime) && TextUtils.isEmpty(stopTime)){
                        Intent intent = new Intent();
                        intent.putExtra("beginTime",beginTime);
                        // When only a begin date exists, it is sent as both ends of the range.
                        intent.putExtra("stopTime",beginTime);
                        Log.d("lyl", "beginTime2: "+beginTime );
                        Log.d("lyl", "stopTime2: "+beginTime );
                        setResult(RESULT_OK,intent);
                        finish();
                    }else {
                        finish();
                    }
                }else {
                    // 选择到月份
                    Intent intent = new Intent();
                    // Only dateTime is sent here. The caller tells the modes apart by which extra
                    // is present.
                    intent.putExtra("dateTime",dateTime );
                    Log.d("lyl", "dateTime: "+dateTime );
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
        }
    }

    /**
     * 日期字符串的月、日未补零，转成数值后再比较先后
     */
    private static int dateValue(String date) {
        // The input must be three dash-separated integers. Fewer parts throw
        // ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException. Month and day
        // are below 100, so their fields do not overlap: month 3 day 5 adds 305 to year*10000.
        String[] parts = date.split("-");
        return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
    }

    /**
     * 根据DatePicker中的NumberPicker显示的数目来设置间隔线
     */
    private void setDatePickerDividerColor(DatePicker datePicker) {

        // 获取第一个子布局
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

        // 获取 mSpinners，其子控件为 NumberPicker
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        // The loop relies on this layout: the picker's first child holds a LinearLayout whose
        // children are the NumberPicker spinners, one per visible column.
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

            // Reflection reaches the private mSelectionDivider field and replaces the lines drawn
            // around the selected row with a solid colour. If the field is not found, that spinner
            // stays as it was.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, new ColorDrawable(getResources().getColor(R.color.background)));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Hides the day column so a DatePicker shows only year and month. If anything fails, the error
     * is printed and the picker keeps its day column.
     */
    private void hideDay(DatePicker datePicker){
        try {


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // On Lollipop and later, the day spinner is found through the framework id "day". An
            // id of 0 or a missing view leaves the picker unchanged.
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if(daySpinnerId != 0)
            {
                View daySpinner = datePicker.findViewById(daySpinnerId);
                if(daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // On older versions, the day spinner is read by reflection from the private field
            // named mDaySpinner or mDayPicker, and then hidden.
            Field[] datePickerfFields = datePicker.getClass().getDeclaredFields();
            for(Field datePickerField : datePickerfFields)
            {
                if("mDaySpinner".equals(datePickerField.getName()) || ("mDayPicker".equals(datePickerField.getName())))
                {
                    datePickerField.setAccessible(true);
                    // If the read below fails, dayPicker stays a plain Object. The cast that
                    // follows then throws, and the outer catch handles it.
                    Object dayPicker = new Object();
                    try {
                        dayPicker = datePickerField.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
