// Stand-in for Android-PickerView's OptionsPickerView: an AlertDialog with one NumberPicker over the items; "确定" reports the chosen index.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final List<T> items = new ArrayList<>();
    private AlertDialog dialog;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPicker(List<T> options) {
        items.clear();
        if (options != null) {
            items.addAll(options);
        }
    }

    public void show() {
        if (items.isEmpty()) {
            return;
        }
        final NumberPicker picker = new NumberPicker(context);
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            // The label is String.valueOf of the item; the library's wheel shows
            // getPickerViewText() for items that implement IPickerViewData, which this stub
            // ignores.
            labels[i] = String.valueOf(items.get(i));
        }
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    if (listener != null) {
                        listener.onOptionsSelect(picker.getValue(), 0, 0, picker);
                    }
                })
                .create();
        dialog.show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
