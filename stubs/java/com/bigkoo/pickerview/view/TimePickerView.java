// Stand-in for Android-PickerView's TimePickerView: an AlertDialog with a DatePicker limited to the range and opened on the given date; "确定" reports the chosen day.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar date;
    private final Calendar start;
    private final Calendar end;
    private AlertDialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Calendar start, Calendar end) {
        this.context = context;
        this.listener = listener;
        this.date = date;
        this.start = start;
        this.end = end;
    }

    public void show() {
        // Android-PickerView draws scrolling wheels that can include hours and minutes, but this
        // stub shows the platform DatePicker in an AlertDialog, so only a day can be picked.
        final DatePicker picker = new DatePicker(context);
        if (start != null) {
            picker.setMinDate(start.getTimeInMillis());
        }
        if (end != null) {
            picker.setMaxDate(end.getTimeInMillis());
        }
        Calendar initial = date != null ? date : Calendar.getInstance();
        picker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.clear();
                        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        listener.onTimeSelect(chosen.getTime(), picker);
                    }
                })
                .create();
        dialog.show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
