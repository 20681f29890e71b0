/*
 * Lets the user tick withdrawable orders and submit them together. Each row's "1"/"0" isChecked
 * flag lives in the page data. After any change, calculateCheckedOrderMoney rebuilds
 * orderWithdrawalIdList and the total, and setAllCheckedTextViewState syncs the select-all view.
 * The bottom bar is created on the first successful load. Submitting sends the comma-joined ids;
 * on success the screen returns RESULT_OK, opens the success screen and finishes.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.imp.IAdapterViewClickListener;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.TurnsUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.UserWithdrawalOrderWithdrawalAdapter;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.WithdrawalInfoTemp;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * 订单提现
 */
public class UserWithdrawalOrderWithdrawalActivity extends HHSoftUIBaseListActivity<WithdrawalInfoTemp> implements View.OnClickListener {

	/**
	 * Assigned in instanceAdapter; the row-check and select-all handlers call notifyDataSetChanged
	 * on it after changing flags.
	 */
	private UserWithdrawalOrderWithdrawalAdapter adapter;
	private TextView allCheckTextView;
	private TextView priceTextView;
	private TextView sureTextView;

	/**
	 * Rebuilt from scratch by every calculateCheckedOrderMoney call; orderWithdrawal reads it, so
	 * it reflects the checks only as of the last recalculation.
	 */
	private List<String> orderWithdrawalIdList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(R.string.withdrawal_order);
		getPageListView().setBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.background));
		loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, v -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
		loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
	}

	private void initViewBottom() {
		View view = View.inflate(getPageContext(), R.layout.include_withdrawal_order_withdrawal_bottom, null);
		allCheckTextView = getViewByID(view, R.id.tv_withdrawal_all_check);
		priceTextView = getViewByID(view, R.id.tv_withdrawal_all_price);
		sureTextView = getViewByID(view, R.id.tv_withdrawal_all_sure);
		sureTextView.setSelected(false);
		contentView().addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void initListener() {
		allCheckTextView.setOnClickListener(this);
		sureTextView.setOnClickListener(this);
	}

	@Override
	protected void getListData(HHSoftCallBack callBack) {
		//获取可提现订单列表
		addRequestCallToMap("getCanWithdrawOrderList", UserDataManager.getCanWithdrawOrderList(UserInfoUtils.getLat(getPageContext()),
				UserInfoUtils.getLng(getPageContext()),"" + getPageIndex(), "" + getPageSize(), UserInfoUtils.getUserID(getPageContext()),
				(call, response) -> {
					if (response.code == 100) {
						// allCheckTextView is null only before the bar exists, so the bar is
						// inflated once, on the first code-100 response; later pages reuse it.
						// Re-calling initListener just sets the same listeners again.
						if(allCheckTextView==null){
							//第一次进入
							initViewBottom();
						}
						initListener();
						callBack.callBack(response.object);
						// After the rows go to the base class, the total, id list and select-all
						// state are recomputed over all of getPageListData().
						calculateCheckedOrderMoney();
						setAllCheckedTextViewState();
					}else if(101 == response.code){
						callBack.callBack(new ArrayList<>());
					} else {
						callBack.callBack(null);
					}
				}, (call, e) -> callBack.callBack(null)));
	}

	@Override
	protected int getPageSize() {
		return 15;
	}

	@Override
	protected BaseAdapter instanceAdapter(List<WithdrawalInfoTemp> pageListData) {
		adapter = new UserWithdrawalOrderWithdrawalAdapter(getPageContext(), pageListData, new IAdapterViewClickListener() {
			@Override
			public void adapterClickListener(int position, View view) {
				// Only the check view toggles a row: "1" becomes "0", and any other value,
				// including null, becomes "1".
				if(view.getId()==R.id.tv_user_withdrawal_check){
					String isChecked = getPageListData().get(position).getIsChecked();
					getPageListData().get(position).setIsChecked("1".equals(isChecked) ? "0" : "1");
					adapter.notifyDataSetChanged();
					calculateCheckedOrderMoney();
					setAllCheckedTextViewState();
				}
			}

			@Override
			public void adapterClickListener(int position, int tag, View view) {

			}
		});
		return adapter;
	}

	@Override
	protected void itemClickListener(int position) {

	}

	/**
	 * Sums the reward of each checked row, e.g. rewards 12.5 and 7.25 give allMoney 19.75 and two
	 * ids in the list. In "金额: ¥", characters 0–3 ("金额:") get a gray 12dp style and character 4
	 * ("¥") 10dp.
	 */
	private void calculateCheckedOrderMoney(){
		orderWithdrawalIdList.clear();
		double allMoney = 0;
		for (WithdrawalInfoTemp info : getPageListData()) {
			if ("1".equals(info.getIsChecked())) {
				orderWithdrawalIdList.add(info.getRepairId());
				allMoney += info.getDiscountOrderReward();
			}
		}
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("金额: ¥" + TurnsUtils.setDecimalCount(allMoney, 2));
		spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4D4D4D")), 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// 设置字体大小
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan(12, true), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan(10, true), 4, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(new StyleSpan(Typeface.NORMAL), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		priceTextView.setText(spannableStringBuilder);
	}

	/**
	 * Returns the checked order IDs joined by commas, for example "12,15", and "" when nothing is
	 * checked. The final delete drops the trailing comma.
	 */
	private String joinOrderWithdrawalIds() {
		if (orderWithdrawalIdList.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
        for (int i = 0; i < orderWithdrawalIdList.size(); i++) {
            sb.append(orderWithdrawalIdList.get(i));
            sb.append(",");
        }
		sb.delete(sb.length() - 1, sb.length() );
		return sb.toString();
	}

	/**
	 * The select-all view is selected only when every loaded row is "1"; an empty list also leaves
	 * it selected, since the loop never clears the flag.
	 */
	private void setAllCheckedTextViewState() {
		boolean isAllChecked = true;
		for (WithdrawalInfoTemp model : getPageListData()) {
			if (!"1".equals(model.getIsChecked())) {
				isAllChecked = false;
				break;
			}
		}
		allCheckTextView.setSelected(isAllChecked);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Flips the select-all view first, then copies its new state to every row, so no separate
		// sync call is needed; the money and id list are recomputed afterwards.
		if (id == R.id.tv_withdrawal_all_check) {
			allCheckTextView.setSelected(!allCheckTextView.isSelected());
			for (WithdrawalInfoTemp model : getPageListData()) {
				model.setIsChecked(allCheckTextView.isSelected() ? "1" : "0");
			}
			adapter.notifyDataSetChanged();
			calculateCheckedOrderMoney();
		} else if (id == R.id.tv_withdrawal_all_sure) {
			orderWithdrawal();
		}
	}

	private void orderWithdrawal() {
		// With nothing ticked, a toast is shown and no request is made.
		if(orderWithdrawalIdList.size()==0){
			HHSoftTipUtils.getInstance().showToast(getPageContext(),R.string.please_withdrawal_order_withdrawal);
			return;
		}
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
		addRequestCallToMap("updateWithdrawOrder", UserDataManager.updateWithdrawOrder(
				joinOrderWithdrawalIds(), UserInfoUtils.getUserID(getPageContext()),
				(call, response) -> {
					HHSoftTipUtils.getInstance().dismissProgressDialog();
					HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
					if (100 == response.code) {
						// RESULT_OK tells UserWithdrawalOrderActivity to reload its list; the
						// success screen is started with FLAG_ACTIVITY_CLEAR_TOP, and this screen
						// finishes.
						setResult(Activity.RESULT_OK);
						Intent intent=new Intent(getPageContext(),UserWithdrawalSuccessfulActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();

					}
				}, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
	}

	
}
