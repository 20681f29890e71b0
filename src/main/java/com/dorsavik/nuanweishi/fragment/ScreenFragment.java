/*
 * Builds and runs a filter sheet that lets the user tick bug-type chips, pick a preset or custom
 * date range, and pass the result to a host through ScreenFragmentCallback. onCreate inflates the
 * layout, builds the fixed date presets and wires the clicks. update must then be called with a
 * ScreenInfo before the sheet is used, since it stores that object and fills both chip rows from
 * it. Bug-type choices are written straight into the ScreenInfo as they are toggled, while the
 * date choice stays in dateList and the selected chip until confirm copies it into ScreenInfo. The
 * two date pickers share the start and end labels, and each uses the other label's current text to
 * bound its own range.
 */
package com.dorsavik.nuanweishi.fragment;

import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseFragment;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDateUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.BugTypeInfo;
import com.dorsavik.nuanweishi.model.ScreenInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks for the fold toggle, reset, confirm, cancel area, range labels and bug-type
 * chips; date chips get their own listeners instead.
 */
public class ScreenFragment extends HHSoftUIBaseFragment implements View.OnClickListener {
    /**
     * Style values passed to update; SCREEN_STYLE shows only the bug-type chips.
     */
    public static final int SCREEN_STYLE = 0;

    /**
     * Shows only the date chips.
     */
    public static final int DATE_STYLE = 1;

    /**
     * Shows both rows with the divider line between them; reset and confirm treat every style
     * other than SCREEN_STYLE as having a date row.
     */
    public static final int SCREEN_ADN_DATE_STYLE = 3;

    /**
     * Exclusive lower bound for the per-year presets: the loop in initDateList adds years down to
     * ABORT_YEAR + 1.
     */
    private static final int ABORT_YEAR = 2018;

    private FrameLayout fillFrameLayout;
    private FrameLayout cancelFrameLayout;
    private LinearLayout screenLinear;
    private TextView screenTitleTextView;
    private TextView screenFoldTextView;
    private TextView dateTitleTextView;
    private FlexboxLayout dateFlexboxLayout;
    private FlexboxLayout screenFlexboxLayout;
    private TextView resetTextView;
    private TextView sureTextView;
    private LinearLayout customLinear;
    private TextView startDateTextView;
    private TextView centerTextView;
    private TextView endDateTextView;
    private DatePicker startDatePicker;
    private DatePicker endDatePicker;
    private TextView screenLine;
    /**
     * Date presets in display order; an entry's index equals its chip's child index in
     * dateFlexboxLayout and its tag minus 1000, and confirm reads entries back by that index.
     */
    private List<ScreenInfo.DateInfo> dateList;
    /**
     * Chip of the selected date entry; confirm parses its tag, so in a date style it must be set
     * by updateDateFlexbox, a date chip click or reset before confirm runs.
     */
    private TextView currentDateTextView;

    //区分当前弹出框样式
    private int style;

    //区分当前是哪个界面弹出框
    private int showType;

    /**
     * Set by update and changed in place: check flags and the chosen DateInfo are written into it,
     * and this same object is handed to didScreen.
     */
    private ScreenInfo screenInfo;

    /**
     * Optional host listener; every call is null-checked, so with none set the buttons only change
     * local state.
     */
    public ScreenFragmentCallback callback;

    /**
     * didScreen receives the ScreenInfo given to update, as changed in place, plus the showType
     * given there.
     */
    public interface ScreenFragmentCallback {
        // 反馈调用的方法
        void didScreen(ScreenInfo screenInfo, int showType);
        // 取消弹框
        void dismissFragment();
    }

    @Override
    protected void onCreate() {
        // Empties the base fragment's top view before adding the sheet; the views must exist
        // before initListener attaches clicks to them.
        topViewManager().topView().removeAllViews();
        containerView().addView(initView());
        initDateList();
        initListener();
    }

    /**
     * Inflates fragment_screen and caches every view the other methods touch, so it must run
     * before any of them.
     */
    private View initView() {
        View view = View.inflate(getPageContext(), R.layout.fragment_screen, null);
        fillFrameLayout = view.findViewById(R.id.fl_window_fill);
        cancelFrameLayout = view.findViewById(R.id.fl_click_cancel);
        screenLinear = view.findViewById(R.id.ll_main_screen);
        screenTitleTextView = view.findViewById(R.id.tv_main_window_screen_title);
        screenFoldTextView = view.findViewById(R.id.tv_main_window_fold);
        screenLine = view.findViewById(R.id.tv_main_screen_line);
        dateTitleTextView = view.findViewById(R.id.tv_main_window_date_title);
        dateFlexboxLayout = view.findViewById(R.id.fl_main_window_date);
        screenFlexboxLayout = view.findViewById(R.id.fl_main_window_screen);
        resetTextView = view.findViewById(R.id.tv_main_window_reset);
        sureTextView = view.findViewById(R.id.tv_main_window_sure);
        customLinear = view.findViewById(R.id.ll_main_window_date_custom);
        startDateTextView = view.findViewById(R.id.tv_main_window_date_start);
        centerTextView = view.findViewById(R.id.tv_main_window_date_custom_center);
        endDateTextView = view.findViewById(R.id.tv_main_window_date_end);
        startDatePicker = view.findViewById(R.id.dp_main_window_date_custom_start);
        endDatePicker = view.findViewById(R.id.dp_main_window_date_custom_end);
        return view;
    }

    /**
     * Builds the presets once per fragment: three rolling month windows, the current year so far,
     * one entry per earlier year, then the custom entry. Month windows end tomorrow and year
     * entries end on the following first of January; the current-year entry ends today.
     */
    private void initDateList() {
        dateList = new ArrayList<>();
        // 一个月内
        dateList.add(getDate("1个月内",1,true));
        // 三个月内
        dateList.add(getDate("3个月内",3,false));
        // 六个月内
        dateList.add(getDate("6个月内",6,false));
        // 今年
        Calendar nowCalendar = Calendar.getInstance();
        // This year drives both the current-year entry and the start of the per-year loop.
        int year = nowCalendar.get(Calendar.YEAR);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,Calendar.JANUARY,1);
        String startDate = HHSoftDateUtils.convertDateToString(calendar.getTime(), "yyyy-MM-dd");
        String endDate = HHSoftDateUtils.convertDateToString(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        ScreenInfo.DateInfo dateInfo = new ScreenInfo.DateInfo();
        dateInfo.setTitle("今年");
        dateInfo.setStartDateTime(startDate);
        dateInfo.setEndDateTime(endDate);
        dateInfo.setSelected(false);
        dateList.add(dateInfo);
        // 去年至2019年，逐年
        for (int i = year - 1; i > ABORT_YEAR; i--) {
            dateList.add(getDate(String.valueOf(i), i));
        }
        // 自定义
        ScreenInfo.DateInfo customDateInfo = new ScreenInfo.DateInfo();
        customDateInfo.setTitle("自定义");
        dateInfo.setSelected(false);
        dateList.add(customDateInfo);
    }

    private void initListener() {
        screenFoldTextView.setOnClickListener(this);
        resetTextView.setOnClickListener(this);
        sureTextView.setOnClickListener(this);
        cancelFrameLayout.setOnClickListener(this);
        startDateTextView.setOnClickListener(this);
        endDateTextView.setOnClickListener(this);
    }

    /**
     * Call after onCreate each time the sheet is shown: it resets the fold label, hides the
     * custom-range views, then shows the rows that fit the style and rebuilds their chips from
     * screenInfo. A style matching no case leaves the rows' visibility as it was and rebuilds
     * nothing.
     */
    public void update(String title, int showType, int style, ScreenInfo screenInfo) {
        this.style = style;
        this.showType = showType;
        this.screenInfo = screenInfo;
        screenTitleTextView.setText(title);

        screenFoldTextView.setText("展开");
        screenFoldTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down_gray, 0);
        customLinear.setVisibility(View.GONE);
        startDatePicker.setVisibility(View.GONE);
        endDatePicker.setVisibility(View.GONE);

        switch (style) {
            case SCREEN_STYLE:
                // 筛选弹框
                screenLinear.setVisibility(View.VISIBLE);
                screenFlexboxLayout.setVisibility(View.VISIBLE);
                screenLine.setVisibility(View.GONE);
                dateTitleTextView.setVisibility(View.GONE);
                dateFlexboxLayout.setVisibility(View.GONE);
                updateScreenFlexbox();
                break;
            case DATE_STYLE:
                // 日期筛选框
                screenLinear.setVisibility(View.GONE);
                screenFlexboxLayout.setVisibility(View.GONE);
                screenLine.setVisibility(View.GONE);
                dateTitleTextView.setVisibility(View.VISIBLE);
                dateFlexboxLayout.setVisibility(View.VISIBLE);
                updateDateFlexbox();
                break;
            case SCREEN_ADN_DATE_STYLE:
                screenLinear.setVisibility(View.VISIBLE);
                screenFlexboxLayout.setVisibility(View.VISIBLE);
                screenLine.setVisibility(View.VISIBLE);
                dateTitleTextView.setVisibility(View.VISIBLE);
                dateFlexboxLayout.setVisibility(View.VISIBLE);
                updateScreenFlexbox();
                updateDateFlexbox();
                break;
        }
    }

    /**
     * Rebuilds the bug-type chips, tagging each with its list index so onClick can flip the
     * matching check flag. Widths add up in pixels, each chip counting its measured text plus
     * 35dp. While folded, the first chip that pushes the sum past 480dp is removed and the loop
     * stops; chips counting 95dp each show five, since five sum to 475dp and the sixth reaches
     * 570dp.
     */
    private void updateScreenFlexbox() {
        screenFlexboxLayout.removeAllViews();
        float itemWidth = 0;
        for (int i = 0; i < screenInfo.getBugTypeList().size(); i++) {
            View view = View.inflate(getPageContext(), R.layout.include_screen_text, null);
            TextView textView = view.findViewById(R.id.tv_screen_text);
            textView.setTag(i);
            textView.setText(screenInfo.getBugTypeList().get(i).getTypeName());
            if (screenInfo.getBugTypeList().get(i).isCkeck()) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            textView.setOnClickListener(this);
            screenFlexboxLayout.addView(view);
            itemWidth = itemWidth + (textView.getPaint()
                    .measureText(screenInfo.getBugTypeList().get(i).getTypeName())
                    + HHSoftDensityUtils.dip2px(getPageContext(), 30 + 5));
            // 收起状态下超出宽度的条目不再显示
            if (!screenFoldTextView.isSelected() && itemWidth > HHSoftDensityUtils.dip2px(getPageContext(), 480)) {
                screenFlexboxLayout.removeView(view);
                break;
            }
        }
    }
    /**
     * Rebuilds the date chips, selecting the one whose title equals that of screenInfo's DateInfo,
     * which must be non-null; if no title matches, no chip is selected and currentDateTextView
     * keeps its old value. Tags are offset by 1000 and the chips get their own listener, so the
     * shared onClick, which handles the same view id, never reads a date chip's tag as a bug-type
     * index.
     */
    private void updateDateFlexbox() {
        dateFlexboxLayout.removeAllViews();
        for (int i = 0; i < dateList.size(); i++) {
            View view = View.inflate(getPageContext(), R.layout.include_screen_text, null);
            TextView textView = view.findViewById(R.id.tv_screen_text);
            textView.setText(dateList.get(i).getTitle());
            textView.setTag(i + 1000);
            textView.setSelected(false);
            dateList.get(i).setSelected(false);
            if (dateList.get(i).getTitle().equals(screenInfo.getDateInfo().getTitle())) {
                textView.setSelected(true);
                dateList.get(i).setSelected(true);
                currentDateTextView = textView;
                if (screenInfo.getDateInfo().getTitle().equals("自定义")) {
                    customLinear.setVisibility(View.VISIBLE);
                    startDateTextView.setText(screenInfo.getDateInfo().getStartDateTime());
                    // A custom end is stored one day past the picked day, so the label shows the
                    // stored end minus one; a stored end on the first of a month displays as the
                    // last day of the month before. Months are parsed 1-based and shifted for
                    // Calendar.
                    List<String> dataList = Arrays.asList(screenInfo.getDateInfo().getEndDateTime().split("-"));
                    int dataYear = Integer.parseInt(dataList.get(0));
                    int datamonth = Integer.parseInt(dataList.get(1)) - 1;
                    int dataday = Integer.parseInt(dataList.get(2));
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(dataYear, datamonth, dataday);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    int mMonthOfYear = calendar.get(Calendar.MONTH) + 1;
                    String endDate = calendar.get(Calendar.YEAR) + "-" + mMonthOfYear + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                    endDateTextView.setText(endDate);
                    // Opens the start picker so a restored custom range comes up with its start
                    // editable.
                    startPicker();
                }
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected chip does nothing; otherwise every flag and chip is
                    // cleared by index, which relies on chips being in dateList order with each
                    // chip's LinearLayout holding the TextView as its first child.
                    if (!v.isSelected()) {
                        for (int k = 0; k < dateList.size(); k++) {
                            dateList.get(k).setSelected(false);
                            TextView textView = (TextView) ((LinearLayout) dateFlexboxLayout.getChildAt(k)).getChildAt(0);
                            textView.setSelected(false);
                        }
                        v.setSelected(true);
                        currentDateTextView = (TextView) v;
                        int position = Integer.parseInt(v.getTag().toString()) - 1000;
                        dateList.get(position).setSelected(true);
                        // Only the custom entry shows the range labels; switching away also hides
                        // both pickers.
                        if (dateList.get(position).getTitle().equals("自定义")) {
                            customLinear.setVisibility(View.VISIBLE);
                            startPicker();
                        } else {
                            customLinear.setVisibility(View.GONE);
                            startDatePicker.setVisibility(View.GONE);
                            endDatePicker.setVisibility(View.GONE);
                        }
                    }
                }
            });
            dateFlexboxLayout.addView(view);
        }
    }

    /**
     * Start is now minus the given months and end is tomorrow, both as yyyy-MM-dd; Calendar clamps
     * the day when the earlier month is shorter, so the 31st minus one month lands on the 30th
     * when that month has 30 days.
     */
    public ScreenInfo.DateInfo getDate(String title, int month, boolean isFirst) {
        Calendar minuent = Calendar.getInstance();
        minuent.add(Calendar.MONTH, -month);
        String startDate = HHSoftDateUtils.convertDateToString(minuent.getTime(), "yyyy-MM-dd");
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        String endDate = HHSoftDateUtils.convertDateToString(endCalendar.getTime(), "yyyy-MM-dd");
        ScreenInfo.DateInfo dateInfo = new ScreenInfo.DateInfo();
        dateInfo.setStartDateTime(startDate);
        dateInfo.setEndDateTime(endDate);
        dateInfo.setTitle(title);
        dateInfo.setSelected(isFirst);
        return dateInfo;
    }

    /**
     * Covers one calendar year, with the end set to the first day of the following year.
     */
    public ScreenInfo.DateInfo getDate(String title, int year) {
        ScreenInfo.DateInfo dateInfo = new ScreenInfo.DateInfo();
        dateInfo.setStartDateTime(String.valueOf(year) + "-01-01");
        dateInfo.setEndDateTime(String.valueOf(year + 1) + "-01-01");
        dateInfo.setTitle(title);
        dateInfo.setSelected(false);
        return dateInfo;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Bug-type chip: flips both the view's selected state and the check flag at the list
            // index stored in its tag.
            case R.id.tv_screen_text:
                if (view.isSelected()) {
                    view.setSelected(false);
                    screenInfo.getBugTypeList().get(Integer.parseInt(view.getTag().toString())).setCkeck(false);
                } else {
                    view.setSelected(true);
                    screenInfo.getBugTypeList().get(Integer.parseInt(view.getTag().toString())).setCkeck(true);
                }
                break;
            // Toggles folded and unfolded and rebuilds the chips so the 480dp cut in
            // updateScreenFlexbox applies or lifts.
            case R.id.tv_main_window_fold:
                screenFoldTextView.setSelected(!screenFoldTextView.isSelected());
                if (screenFoldTextView.isSelected()) {
                    screenFoldTextView.setText("收起");
                    screenFoldTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_up_gray, 0);
                } else {
                    screenFoldTextView.setText("展开");
                    screenFoldTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down_gray, 0);
                }
                updateScreenFlexbox();
                break;
            // Reset clears every check flag, the second loop reaching entries whose chips are
            // hidden while folded; in date styles it reselects the first preset and stores it in
            // screenInfo, then reports without dismissing.
            case R.id.tv_main_window_reset:
                for (int i = 0; i < screenFlexboxLayout.getChildCount(); i++) {
                    TextView textView = (TextView) ((LinearLayout) screenFlexboxLayout.getChildAt(i)).getChildAt(0);
                    textView.setSelected(false);
                    screenInfo.getBugTypeList().get(i).setCkeck(false);
                }
                for (BugTypeInfo entity : screenInfo.getBugTypeList()) {
                    entity.setCkeck(false);
                }
                if (style != SCREEN_STYLE) {
                    // currentDateTextView must already be set here, which updateDateFlexbox does
                    // when screenInfo's date title matches a preset.
                    currentDateTextView.setSelected(false);
                    TextView dateTextView = (TextView) ((LinearLayout) dateFlexboxLayout.getChildAt(0)).getChildAt(0);
                    dateTextView.setSelected(true);
                    currentDateTextView = dateTextView;
                    dateList.get(0).setSelected(true);
                    screenInfo.setDateInfo(dateList.get(0));
                    customLinear.setVisibility(View.GONE);
                    startDatePicker.setVisibility(View.GONE);
                    endDatePicker.setVisibility(View.GONE);
                }
                if (callback != null) {
                    callback.didScreen(screenInfo, showType);
                }
                break;
            // In date styles the selected entry is copied into screenInfo before reporting, and
            // didScreen runs before dismissFragment.
            case R.id.tv_main_window_sure:
                if (style != SCREEN_STYLE) {
                    // Removing the 1000 offset gives the dateList index of the selected chip.
                    int position = Integer.parseInt(currentDateTextView.getTag().toString()) - 1000;
                    if (dateList.get(position).getTitle().equals("自定义")) {
                        // The end placeholder means no end was picked: ask for one and keep the
                        // sheet open.
                        if ("结束时间".equals(endDateTextView.getText().toString())) {
                            HHSoftTipUtils.getInstance().showToast(getPageContext(), "请选择结束时间！");
                            return;
                        }
                        // The custom entry is one shared dateList object, so each confirm
                        // overwrites its dates. The picked end is stored one day later, like the
                        // preset ends, so the last day of a month becomes the first of the next;
                        // the strings are not zero-padded.
                        dateList.get(position).setStartDateTime(startDateTextView.getText().toString());
                        List<String> dataList = Arrays.asList(endDateTextView.getText().toString().split("-"));
                        int dataYear = Integer.parseInt(dataList.get(0));
                        int datamonth = Integer.parseInt(dataList.get(1)) - 1;
                        int dataday = Integer.parseInt(dataList.get(2));
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(dataYear, datamonth, dataday);
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        int mMonthOfYear = calendar.get(Calendar.MONTH) + 1;
                        String endDate = calendar.get(Calendar.YEAR) + "-" + mMonthOfYear + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                        dateList.get(position).setEndDateTime(endDate);
                    }
                    screenInfo.setDateInfo(dateList.get(position));
                }
                if (callback != null) {
                    callback.didScreen(screenInfo, showType);
                }
                // 确认后继续执行关闭弹框
            case R.id.fl_click_cancel:
                if (callback != null) {
                    callback.dismissFragment();
                }
                break;
            // Tapping a range label switches which picker is visible.
            case R.id.tv_main_window_date_start:
                startPicker();
                break;
            case R.id.tv_main_window_date_end:
                endPicker();
                break;
        }
    }

    /**
     * Shows the start picker and highlights its label while greying the end label. The initial day
     * is yesterday, or the stored custom start when screenInfo already holds a custom range; those
     * fields are read from minDate before it is moved to the fixed floor, so this order must hold.
     * The upper bound is yesterday while the end label shows its placeholder, else the day before
     * the displayed end, keeping start earlier than end.
     */
    private void startPicker() {
        endDatePicker.setVisibility(View.GONE);
        endDateTextView.setTextColor(getResources().getColor(R.color.text_gray));
        startDatePicker.setVisibility(View.VISIBLE);
        startDateTextView.setTextColor(getResources().getColor(R.color.main_base_color));
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DAY_OF_MONTH, -1);
        Calendar maxDate = Calendar.getInstance();
        int year = minDate.get(Calendar.YEAR);
        int month = minDate.get(Calendar.MONTH);
        int day = minDate.get(Calendar.DAY_OF_MONTH);
        if (screenInfo.getDateInfo().getTitle().equals("自定义") && screenInfo.getDateInfo().getStartDateTime() != null) {
            List<String> dataList = Arrays.asList(screenInfo.getDateInfo().getStartDateTime().split("-"));
            year = Integer.parseInt(dataList.get(0));
            month = Integer.parseInt(dataList.get(1)) - 1;
            day = Integer.parseInt(dataList.get(2));
        }
        // Moves minDate to the fixed earliest selectable day at midnight.
        minDate.set(2019, Calendar.JANUARY, 1, 0, 0, 0);
        startDatePicker.setMinDate(minDate.getTimeInMillis());
        if (endDateTextView.getText().equals("结束时间")) {
            maxDate.add(Calendar.DAY_OF_MONTH, -1);
            startDatePicker.setMaxDate(maxDate.getTimeInMillis());
        } else {
            List<String> dataList2 = Arrays.asList(endDateTextView.getText().toString().split("-"));
            maxDate.set(Integer.parseInt(dataList2.get(0)), Integer.parseInt(dataList2.get(1)) - 1, Integer.parseInt(dataList2.get(2)));
            maxDate.add(Calendar.DAY_OF_MONTH, -1);
            startDatePicker.setMaxDate(maxDate.getTimeInMillis());
        }
        // Keeps the picker's inner fields from taking focus.
        startDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // The label is written at once, so an untouched picker still yields a start on confirm;
        // the listener keeps it in step after that. Month and day are unpadded, matching the split
        // parsing elsewhere.
        startDateTextView.setText(year + "-" + (month + 1) + "-" + day);
        startDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String startDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                startDateTextView.setText(startDate);
            }
        });


    }
    /**
     * Mirrors startPicker: the lower bound is the day after the displayed start, or the fixed
     * floor while the start label shows its placeholder, and the upper bound is today. The initial
     * day is today, or the stored custom end minus one day, undoing the offset confirm adds.
     */
    private void endPicker() {
        startDatePicker.setVisibility(View.GONE);
        startDateTextView.setTextColor(getResources().getColor(R.color.text_gray));
        endDatePicker.setVisibility(View.VISIBLE);
        endDateTextView.setTextColor(getResources().getColor(R.color.main_base_color));
        Calendar minDate = Calendar.getInstance();
        Calendar maxDate = Calendar.getInstance();
        int year = maxDate.get(Calendar.YEAR);
        int month = maxDate.get(Calendar.MONTH);
        int day = maxDate.get(Calendar.DAY_OF_MONTH);
        if (startDateTextView.getText().equals("开始时间")) {
            minDate.set(2019, Calendar.JANUARY, 2, 0, 0, 0);
            endDatePicker.setMinDate(minDate.getTimeInMillis());
        } else {
            List<String> dataList = Arrays.asList(startDateTextView.getText().toString().split("-"));
            minDate.set(Integer.parseInt(dataList.get(0)), Integer.parseInt(dataList.get(1)) - 1, Integer.parseInt(dataList.get(2)), 0, 0, 0);
            minDate.add(Calendar.DAY_OF_MONTH, 1);
            endDatePicker.setMinDate(minDate.getTimeInMillis());
        }
        // maxDate is applied as the bound here before being reused below to work out the restored
        // end day.
        endDatePicker.setMaxDate(maxDate.getTimeInMillis());
        endDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        if (screenInfo.getDateInfo().getTitle().equals("自定义") && screenInfo.getDateInfo().getEndDateTime() != null) {
            List<String> dataList = Arrays.asList(screenInfo.getDateInfo().getEndDateTime().split("-"));
            maxDate.set(Integer.parseInt(dataList.get(0)), Integer.parseInt(dataList.get(1)) - 1, Integer.parseInt(dataList.get(2)));
            maxDate.add(Calendar.DAY_OF_MONTH, -1);
            year = maxDate.get(Calendar.YEAR);
            month = maxDate.get(Calendar.MONTH);
            day = maxDate.get(Calendar.DAY_OF_MONTH);
        }
        // Writing the label clears the end placeholder, which is what lets confirm accept a custom
        // range.
        endDateTextView.setText(year + "-" + (month + 1) + "-" + day);
        endDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String endDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                endDateTextView.setText(endDate);
            }
        });

    }
}
