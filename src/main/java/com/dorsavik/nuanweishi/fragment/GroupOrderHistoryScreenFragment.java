/*
 * Provides a filter panel for a group's order history. It collects card, phone, name and estate
 * text, three spinner choices, a multi-select of fault types shown as chips, and a start/end date
 * range picked with two inline date pickers. Spinner listeners turn positions into codes kept in
 * fields. The two date text views hold the range state, showing either their placeholder label or
 * a "y/M/d" date. setupButType and screenCallback must be set by the host before use, since
 * drawing, submitting and resetting all walk bugTypeInfoList and submit/reset report through
 * screenCallback.
 */
package com.dorsavik.nuanweishi.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseFragment;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.BugTypeInfo;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class GroupOrderHistoryScreenFragment extends HHSoftUIBaseFragment implements
		View.OnClickListener {
	private FrameLayout backFrameLayout;
	private EditText cardEdit, telEdit, nameEdit, estateEdit;
	private TextView foldTextView;
	/**
	 * Dispatch filter code, or null for no filter; derived from the dispatch spinner position in
	 * its listener.
	 */
	private String dispatchType;
	/**
	 * Urgency filter code, or null when the spinner is on its first entry.
	 */
	private String urgent;
	private Spinner typeSpinner, dispatchTypeSpinner, statusSpinner;
	private FlexboxLayout typeFlex;
	/**
	 * Holds the caller's own list; onClick and setDefault change the check flags on its items
	 * directly.
	 */
	public List<BugTypeInfo> bugTypeInfoList;
	private TextView startTextView, endTextView, doneTextView, resetTextView;
	private DatePicker startDatePicker, endDatePicker;
	/**
	 * Rebuilt on every submit to hold the comma-joined checked type ids.
	 */
	private StringBuffer typeBuffer;
	/**
	 * Comma-separated status codes sent with the filter; the default matches status spinner
	 * position 0.
	 */
	private String orderStatusList = "10";
	public ScreenCallback screenCallback;
	/**
	 * Dates before January 1 of the following year can't be picked; the end picker's floor is
	 * January 2 of that year.
	 */
	private static final int ABORT_YEAR = 2018;

	@Override
	protected void onCreate() {
		// Clears the base fragment's top bar so only this panel's layout shows.
		topViewManager().topView().removeAllViews();
		// initView must run first because initListener attaches listeners to the views it looks
		// up.
		initView();
		initListener();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		View view = View.inflate(getPageContext(),
				R.layout.fragment_group_order_history_screen, null);
		backFrameLayout = getViewByID(view,
				R.id.fl_group_order_history_background);
		cardEdit = getViewByID(view, R.id.et_group_order_history_search_card);
		telEdit = getViewByID(view, R.id.et_group_order_history_search_tel);
		nameEdit = getViewByID(view, R.id.et_group_order_history_search_name);
		estateEdit = getViewByID(view, R.id.et_group_order_history_search_estate);
		typeSpinner = getViewByID(view, R.id.sp_group_order_history_search_type);
		dispatchTypeSpinner = getViewByID(view,
				R.id.sp_group_order_history_search_dispatch);
		statusSpinner = getViewByID(view,
				R.id.sp_group_order_history_search_status);
		foldTextView = getViewByID(view,
				R.id.tv_group_worker_history_type_fold);
		typeFlex = getViewByID(view,
				R.id.fl_group_order_history_type_screen);
		startTextView = getViewByID(view,
				R.id.tv_group_order_history_search_start);
		endTextView = getViewByID(view,
				R.id.tv_group_order_history_search_end);
		startDatePicker = getViewByID(view,
				R.id.dp_group_order_history_screen_start);
		endDatePicker = getViewByID(view,
				R.id.dp_group_order_history_screen_end);
		doneTextView = getViewByID(view,
				R.id.tv_group_order_history_search);
		resetTextView = getViewByID(view,
				R.id.tv_group_order_history_reset);
		containerView().addView(view);
	}

	/**
	 * 为事件添加监听者
	 */
	private void initListener() {
		// Tapping the panel background only hides the soft keyboard.
		backFrameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKeyboard();
			}
		});
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Position 0 gives "-1", turned into null (no filter); position 2 gives "1".
				urgent = String.valueOf(position - 1);
				if ("-1".equals(urgent)) {
					urgent = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		dispatchTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// Offset by two: position 0 gives "-2", turned into null; position 1 gives
						// "-1"; position 5 gives "3", which is rewritten to "6".
						dispatchType = String.valueOf(position - 2);
						if ("-2".equals(dispatchType)) {
							dispatchType = null;
						}
						if ("3".equals(dispatchType)) {
							dispatchType = "6";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Positions other than 0 to 2 leave the previous value in place.
				switch (position) {
					case 0:
						orderStatusList = "10";
						break;
					case 1:
						orderStatusList = "13";
						break;
					case 2:
						orderStatusList = "6,7";
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		startTextView.setOnClickListener(this);
		endTextView.setOnClickListener(this);
		doneTextView.setOnClickListener(this);
		resetTextView.setOnClickListener(this);
		foldTextView.setOnClickListener(this);
	}

	/**
	 * 提交筛选条件
	 */
	private void didDoneScreen() {
		// A range must be given fully or not at all; if only one end is set, a toast is shown and
		// nothing is sent.
		if ("开始时间".equals(startTextView.getText())
				&& !"结束时间".equals(endTextView.getText())) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(),
					"请选择开始时间！");
			return;
		} else if (!"开始时间".equals(startTextView.getText())
				&& "结束时间".equals(endTextView.getText())) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(),
					"请选择结束时间！");
			return;
		}
		// Joins checked type ids with commas; for example, checked ids 3 and 7 give "3,7", and
		// nothing checked gives an empty string.
		typeBuffer = new StringBuffer();
		for (BugTypeInfo info : bugTypeInfoList) {
			if (info.isCkeck()) {
				typeBuffer.append(info.getTypeId());
				typeBuffer.append(",");
			}
		}
		// Drops the trailing comma left by the loop.
		if (typeBuffer.length() > 0) {
			typeBuffer.deleteCharAt(typeBuffer.length() - 1);
		}
		// A date still showing its placeholder label is sent as null rather than as the label
		// text.
		String startTime = startTextView.getText().toString();
		if ("开始时间".equals(startTextView.getText())) {
			startTime = null;
		}
		String endTime = endTextView.getText().toString();
		if ("结束时间".equals(endTextView.getText())) {
			endTime = null;
		}
		// Text fields are passed as typed, so blank fields arrive as empty strings, not null.
		screenCallback.didScreen(cardEdit.getText().toString(), telEdit
				.getText().toString(), nameEdit.getText().toString(),
				typeBuffer.toString(), estateEdit.getText().toString(), urgent,
				dispatchType, orderStatusList, startTime, endTime);
	}

	/**
	 * 恢复默认状态
	 */
	private void setDefault() {
		// Clears the text fields, moves spinners to their first entries, restores both date labels
		// and hides the pickers, unchecks every fault type and redraws the chips, then tells the
		// callback.
		cardEdit.setText(null);
		telEdit.setText(null);
		nameEdit.setText(null);
		estateEdit.setText(null);
		typeSpinner.setSelection(0);
		dispatchTypeSpinner.setSelection(0);
		statusSpinner.setSelection(0);
		startTextView.setText("开始时间");
		startTextView.setTextColor(getResources().getColor(R.color.text_gray));
		startDatePicker.setVisibility(View.GONE);
		endTextView.setText("结束时间");
		endTextView.setTextColor(getResources().getColor(R.color.text_gray));
		endDatePicker.setVisibility(View.GONE);
		urgent = null;
		for (BugTypeInfo info : bugTypeInfoList) {
			info.setCkeck(false);
		}
		updateScreenFlexbox();
		screenCallback.didReset();
	}

	/**
	 * Must be called before the panel is drawn, submitted or reset, since all three iterate this
	 * list.
	 */
	public void setupButType(List<BugTypeInfo> bugTypeInfoList) {
		this.bugTypeInfoList = bugTypeInfoList;
		updateScreenFlexbox();
	}

	/**
	 * 加载故障分类
	 */
	private void updateScreenFlexbox() {
		// Rebuilds the chips from scratch; each chip's tag is its list index, which onClick uses
		// to find the item to toggle.
		typeFlex.removeAllViews();
		float textWidth = 0;
		for (int i = 0; i < bugTypeInfoList.size(); i++) {
			View screenView = View.inflate(getPageContext(),
					R.layout.include_screen_text, null);
			TextView screenTextView = screenView
					.findViewById(R.id.tv_screen_text);
			screenTextView.setTag(i);
			screenTextView.setText(bugTypeInfoList.get(i).getTypeName());
			if (bugTypeInfoList.get(i).isCkeck()) {
				screenTextView.setSelected(true);
			} else {
				screenTextView.setSelected(false);
			}
			screenTextView.setOnClickListener(this);
			typeFlex.addView(screenView);
			// Running width is each name's text width plus 35dp of padding. While folded, the chip
			// that pushes the total past 480dp is removed and the loop stops, so only chips that
			// fit are shown. For example, if the fourth chip would bring the total to 500dp, only
			// three chips show.
			textWidth += screenTextView.getPaint().measureText(
					bugTypeInfoList.get(i).getTypeName())
					+ HHSoftDensityUtils.dip2px(getPageContext(), 35);
			// When the fold view is selected (expanded), every chip is kept.
			if (!foldTextView.isSelected()
					&& textWidth > HHSoftDensityUtils.dip2px(
					getPageContext(), 480)) {
				typeFlex.removeView(screenView);
				break;
			}
		}
	}

	/**
	 * 开始时间选择器
	 */
	private void startPicker() {
		// Only one picker is open at a time; the end picker is closed and its label greyed.
		endDatePicker.setVisibility(View.GONE);
		endTextView.setTextColor(getResources().getColor(R.color.text_gray));
		startDatePicker.setVisibility(View.VISIBLE);
		startTextView.setTextColor(getResources().getColor(R.color.button_blue));
		// Default date is yesterday, or the day before a chosen end. An already chosen start is
		// parsed back from its "y/M/d" text, with the month reduced by one because Calendar months
		// start at 0.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		Calendar maxDate = Calendar.getInstance();
		int saveYear = calendar.get(Calendar.YEAR);
		int saveMonthOfYear = calendar.get(Calendar.MONTH);
		int saveDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		if (!"开始时间".equals(startTextView.getText())) {
			List<String> list = Arrays.asList(startTextView.getText()
					.toString().split("/"));
			saveYear = Integer.parseInt(list.get(0));
			saveMonthOfYear = Integer.parseInt(list.get(1)) - 1;
			saveDayOfMonth = Integer.parseInt(list.get(2));
		}
		// Reuses calendar for the minimum date; its default fields were already saved above.
		calendar.set(ABORT_YEAR + 1, Calendar.JANUARY, 1, 0, 0, 0);
		startDatePicker.setMinDate(calendar.getTimeInMillis());
		// The start is capped one day before the chosen end, or at yesterday if no end is set, so
		// start always falls before end.
		if ("结束时间".equals(endTextView.getText())) {
			maxDate.add(Calendar.DAY_OF_MONTH, -1);
			startDatePicker.setMaxDate(maxDate.getTimeInMillis());
		} else {
			List<String> list = Arrays.asList(endTextView.getText().toString()
					.split("/"));
			maxDate.set(Integer.parseInt(list.get(0)),
					Integer.parseInt(list.get(1)) - 1,
					Integer.parseInt(list.get(2)));
			maxDate.add(Calendar.DAY_OF_MONTH, -1);
			startDatePicker.setMaxDate(maxDate.getTimeInMillis());
			// With no start yet, the default becomes the latest allowed start, the day before the
			// end.
			if ("开始时间".equals(startTextView.getText())) {
				saveYear = maxDate.get(Calendar.YEAR);
				saveMonthOfYear = maxDate.get(Calendar.MONTH);
				saveDayOfMonth = maxDate.get(Calendar.DAY_OF_MONTH);
			}
		}
		startDatePicker
				.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		// The default date is written at once, so opening the picker counts as choosing a start.
		startTextView.setText(saveYear + "/" + (saveMonthOfYear + 1) + "/"
				+ saveDayOfMonth);
		// The change listener keeps the label in the same "y/M/d" format that the parsing above
		// reads back.
		startDatePicker.init(saveYear, saveMonthOfYear, saveDayOfMonth,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
											  int monthOfYear, int dayOfMonth) {
						String data = year + "/" + (monthOfYear + 1) + "/"
								+ dayOfMonth;
						startTextView.setText(data);
					}
				});
	}

	/**
	 * 结束时间选择器
	 */
	private void endPicker() {
		// Closes the start picker so only one is open at a time.
		startDatePicker.setVisibility(View.GONE);
		startTextView.setTextColor(getResources().getColor(R.color.text_gray));
		endDatePicker.setVisibility(View.VISIBLE);
		endTextView.setTextColor(getResources().getColor(R.color.main_base_color));
		Calendar minDate = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		int setYear = calendar.get(Calendar.YEAR);
		int setMonth = calendar.get(Calendar.MONTH);
		int setDate = calendar.get(Calendar.DATE);
		// Without a start, the end's floor is January 2 of the year after ABORT_YEAR; otherwise it
		// is the day after the start.
		if ("开始时间".equals(startTextView.getText())) {
			minDate.set(ABORT_YEAR + 1, Calendar.JANUARY, 2, 0, 0, 0);
			endDatePicker.setMinDate(minDate.getTimeInMillis());
		} else {
			List<String> list = Arrays.asList(startTextView.getText().toString()
					.split("/"));
			minDate.set(Integer.parseInt(list.get(0)),
					Integer.parseInt(list.get(1)) - 1,
					Integer.parseInt(list.get(2)), 0, 0, 0);
			// Calendar rolls the month over; for example, a start of 2020/3/31 gives a minimum end
			// of 2020/4/1.
			minDate.add(Calendar.DATE, 1);
			endDatePicker.setMinDate(minDate.getTimeInMillis());
		}
		// The end can't be later than the current moment.
		endDatePicker.setMaxDate(calendar.getTimeInMillis());
		endDatePicker
				.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		// A previously chosen end is restored as the default; otherwise today is used.
		if (!"结束时间".equals(endTextView.getText())) {
			List<String> list = Arrays.asList(endTextView.getText().toString().split("/"));
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.set(Integer.parseInt(list.get(0)),
					Integer.parseInt(list.get(1)) - 1,
					Integer.parseInt(list.get(2)));
			setYear = endCalendar.get(Calendar.YEAR);
			setMonth = endCalendar.get(Calendar.MONTH);
			setDate = endCalendar.get(Calendar.DATE);
		}
		// Writing the label now makes opening the picker count as choosing an end.
		endTextView.setText(setYear + "/" + (setMonth + 1) + "/" + setDate);
		endDatePicker.init(setYear, setMonth, setDate,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
											  int monthOfYear, int dayOfMonth) {
						String data = year + "/" + (monthOfYear + 1) + "/"
								+ dayOfMonth;
						endTextView.setText(data);
					}
				});
	}

	/**
	 * 收起键盘
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when a view has focus and is attached to a window; otherwise it
		// does nothing.
		if (imm.isActive() && getActivity().getCurrentFocus() != null) {
			if (getActivity().getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A chip toggles both its own selected state and the check flag of the list item found
			// by its tag index.
			case R.id.tv_screen_text:
				if (v.isSelected()) {
					v.setSelected(false);
					bugTypeInfoList.get(
							Integer.parseInt(v.getTag().toString())).setCkeck(
							false);
				} else {
					v.setSelected(true);
					bugTypeInfoList
							.get(Integer.parseInt(v.getTag().toString()))
							.setCkeck(true);
				}
				break;
			case R.id.tv_group_worker_history_type_fold:
				// Selected means expanded: the label and arrow flip, and the chips are redrawn
				// with or without the width cutoff.
				foldTextView.setSelected(!foldTextView.isSelected());
				if (foldTextView.isSelected()) {
					foldTextView
							.setText("收起");
					foldTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.triangle_up_gray, 0);
				} else {
					foldTextView
							.setText("展开");
					foldTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.triangle_down_gray, 0);
				}
				updateScreenFlexbox();
				break;
			case R.id.tv_group_order_history_search_start:
				startPicker();
				break;
			case R.id.tv_group_order_history_search_end:
				endPicker();
				break;
			case R.id.tv_group_order_history_search:
				// The keyboard is hidden before the filter is checked and sent.
				closeKeyboard();
				didDoneScreen();
				break;
			case R.id.tv_group_order_history_reset:
				closeKeyboard();
				setDefault();
				break;
			default:
				break;
		}
	}

	/**
	 * Implemented by the host; didScreen gets the filter values, with null for an unset urgency,
	 * dispatch type or date.
	 */
	public interface ScreenCallback {
		void didScreen(String number, String tel, String consumerName,
					   String repairType, String districtId, String urgent,
					   String dispatchType, String orderList, String startTime,
					   String endTime);

		void didReset();
	}
}
