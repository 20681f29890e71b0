/*
 * Shows one work order for review and sends the reviewer's decision on it. onCreate builds the
 * layout, fills the header from the Intent extras and sets the page to loading, and onPageLoad
 * fetches the order and its history into info. setData then lists the history steps. The reward
 * buttons in onClick change count, the signed adjustment to the order reward. The agree, reject
 * and end buttons go through audit, which checks the inputs and asks for confirmation, and then
 * centerAudit submits the decision and closes the screen with RESULT_OK on success.
 */
package com.dorsavik.nuanweishi.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.customview.pulltorefresh.ObservableScrollView;
import com.zenvirix.customview.pulltorefresh.PullToRefreshBase;
import com.zenvirix.customview.pulltorefresh.PullToRefreshScrollView;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.TurnsUtils;
import com.zenvirix.view.image.GalleryUploadImageInfo;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.OrderInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;
import com.dorsavik.nuanweishi.view.ImageGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 工单管理-工单审核
 */
public class GroupOrderAuditActivity extends HHSoftUIBaseLoadActivity implements View.OnClickListener {

	private PullToRefreshScrollView scrollView;
	private LinearLayout contentLinear, detailLinear, reasonLinear;
	private TextView idTextView, sendTypeTextView, moneyTextView, statusTextView, urgentTextView, timeTextView, operateTextView, cardTextView, typeTextView, nameTextView, telTextView,
			estateTextView, addressTextView, troubleTextView, agreeTextView, rejectTextView, endTextView, punishmentTextView, allTextView, fiveTextView, threeTextView, otherTextView,
			minusTextView, punishmentMoneyTextView, plusTextView;
	private ImageView detailImageView;
	private EditText reasonEditText, opinionEditText;
	/**
	 * History step views that setData last added to contentLinear, kept so that the next load can
	 * remove exactly those views and leave the rest of the layout alone.
	 */
	private List<View> mList = new ArrayList<>();
	/**
	 * Order loaded by onPageLoad. It stays null until a load returns code 100, and centerAudit
	 * reads its repair id and reward.
	 */
	private OrderInfo info;
	/**
	 * Signed reward adjustment in whole units. The buttons change it only by -floor(reward), -5,
	 * -3, 0 and steps of one, so for a non-negative reward it is zero or negative.
	 */
	private int count = 0;
	/**
	 * Reward text taken from the Intent in setOrderData. The adjustment limits and the amount left
	 * after the adjustment are worked out from this value, not from info.
	 */
	private String orderReward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView().setText(getString(R.string.group_manager_order_operate_audit_title));
		initView();
		// A tap on the no-data view moves the page back to the loading state.
		loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, view -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
		loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
		// Pull-to-refresh calls onPageLoad directly. Its callbacks end the refresh animation on
		// success and on failure.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ObservableScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
				onPageLoad();
			}
		});
	}

	@Override
	protected void onPageLoad() {
		String lng = UserInfoUtils.getLng(getPageContext()), lat = UserInfoUtils.getLat(getPageContext());
		// The request is stored under a fixed key with addRequestCallToMap. The order id comes
		// from the same "repairId" extra that setOrderData shows in the header.
		addRequestCallToMap("getToJoinOrderDetail", UserDataManager.getOrderDetail(lng + "", lat + "", getIntent().getStringExtra("repairId"), UserInfoUtils.getUserID(getPageContext()),
				(call, response) -> {
					// The refresh is ended before the code is checked, so the spinner stops
					// whatever the result.
					scrollView.onRefreshComplete();
					if (response.code == 100) {
						info = response.object;
						// When the give-up status is "2", the order status is set to "8" before
						// the history is drawn.
						if ("2".equals(info.getGiveUpStatus())) info.setOrderStatus("8");
						setData();
						loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
					} else if (response.code == 101) {
						loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
					} else loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
				}, (call, e) -> {
					scrollView.onRefreshComplete();
					loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
				}));
	}

	/**
	 * type is 0 to reject, 1 to agree and 2 to end, and it is passed on unchanged as the audit
	 * type. The checks run before the confirmation dialog, so an empty field stops the action with
	 * a toast and nothing is sent.
	 */
	private void audit(int type) {
		// A reason is required only when an adjustment is set (count not 0). The approval opinion
		// is always required.
		if (count != 0 && TextUtils.isEmpty(reasonEditText.getText())) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), "请输入奖惩原因！");
			return;
		}
		if (TextUtils.isEmpty(opinionEditText.getText())) {
			HHSoftTipUtils.getInstance().showToast(getPageContext(), "请输入审批意见！");
			return;
		}
		String title = null, msg = null;
		switch (type) {
			case 0:
				title = "是否确定驳回工单？";
				msg = "驳回";
				break;
			case 1:
				title = "是否确定同意工单？";
				msg = "同意";
				break;
			case 2:
				title = "是否确定结束工单？";
				msg = "结束";
				break;
		}
		// The lambda needs an effectively final copy of msg, because msg is assigned inside the
		// switch.
		String finalMsg = msg;
		DialogUtils.showOptionDialog(getPageContext(), title, (dialog, action) -> {
			dialog.dismiss();
			// Any action other than the positive one only closes the dialog.
			if (HHSoftDialogActionEnum.POSITIVE == action) {
				centerAudit(type, finalMsg);
			}
		});
	}

	private void centerAudit(int type, String msg) {
		// num is the signed adjustment as text, for example "-5". realNum is what remains of the
		// reward after taking off the adjustment's size. For a reward of "12.5" and a count of -3
		// it is 12.5 - 3 = 9.5, which the %.2f in the remark prints as "9.50". If the reward can't
		// be parsed, getDouble gives 0.0.
		String rewardReason, num = count + "", reason = reasonEditText.getText() != null ? reasonEditText.getText().toString() : "", remark = "";
		double realNum = TurnsUtils.getDouble(orderReward, 0.0) - Math.abs(count);
		// rewardReason and reason are both the reason field's text, so the remark quotes the same text
		// that is sent as reason.
		rewardReason = reasonEditText.getText() != null ? reasonEditText.getText().toString() : "";
		// With no adjustment the remark holds only the initial reward, the result word and the
		// opinion. The initial reward shown here comes from the loaded order (info), while realNum
		// is computed from the Intent's reward.
		if (count == 0) remark = String.format("订单初始佣金为：%1$s，审批结果：“%2$s”，审批意见：“%3$s”", info.getOrderReward(), msg, opinionEditText.getText().toString());
		else
			remark = String.format("订单初始佣金为：%1$s，奖惩金额：%2$s元，佣金金额计算结果：%3$.2f元，原因：“%4$s”，审批结果：“%5$s”，审批意见：“%6$s”", info.getOrderReward(), num, realNum,
					rewardReason, msg, opinionEditText.getText().toString());
		// The progress dialog is closed only in the success callback. The failure path goes to
		// ResponseUtils.defaultFailureCallBack.
		HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
		addRequestCallToMap("centerAudit",
				GroupDataManager.centerAudit(info.getRepairId(), type + "", num, reason, remark, (call, response) -> {
					HHSoftTipUtils.getInstance().dismissProgressDialog();
					HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
					// Only code 100 finishes the screen with RESULT_OK so the caller can refresh.
					// For other codes the server message is shown and the screen stays open for
					// another try.
					if (response.code == 100) {
						setResult(RESULT_OK, new Intent());
						finish();
					}
				}, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
	}

	private void initView() {
		// The layout is inflated into the base class's containerView, and every view the activity
		// uses is looked up once here.
		View view = View.inflate(getPageContext(), R.layout.activity_group_order_audit, null);
		containerView().addView(view);
		scrollView = getViewByID(view, R.id.rs_group_order_audit_scrollview);
		contentLinear = getViewByID(view, R.id.ll_group_order_audit_refresh);
		idTextView = getViewByID(view, R.id.tv_group_order_audit_id);
		sendTypeTextView = getViewByID(view, R.id.tv_group_order_audit_send);
		moneyTextView = getViewByID(view, R.id.tv_group_order_audit_money);
		statusTextView = getViewByID(view, R.id.tv_group_order_audit_status);
		urgentTextView = getViewByID(view, R.id.tv_group_order_audit_urgent);
		timeTextView = getViewByID(view, R.id.tv_group_order_audit_time);
		operateTextView = getViewByID(view, R.id.tv_group_order_audit_operate);
		cardTextView = getViewByID(view, R.id.tv_group_order_audit_card);
		typeTextView = getViewByID(view, R.id.tv_group_order_audit_type);
		nameTextView = getViewByID(view, R.id.tv_group_order_audit_name);
		telTextView = getViewByID(view, R.id.tv_group_order_audit_tel);
		estateTextView = getViewByID(view, R.id.tv_group_order_audit_estate);
		addressTextView = getViewByID(view, R.id.tv_group_order_audit_address);
		troubleTextView = getViewByID(view, R.id.tv_group_order_audit_trouble);
		detailImageView = getViewByID(view, R.id.iv_group_order_audit_detail);
		detailLinear = getViewByID(view, R.id.ll_group_order_audit_detail_linear);
		agreeTextView = getViewByID(view, R.id.tv_group_order_audit_agree);
		rejectTextView = getViewByID(view, R.id.tv_group_order_audit_reject);
		endTextView = getViewByID(view, R.id.tv_group_order_audit_end);
		punishmentTextView = getViewByID(view, R.id.tv_group_order_audit_punishment);
		allTextView = getViewByID(view, R.id.tv_group_order_audit_all);
		fiveTextView = getViewByID(view, R.id.tv_group_order_audit_5);
		threeTextView = getViewByID(view, R.id.tv_group_order_audit_3);
		otherTextView = getViewByID(view, R.id.tv_group_order_audit_other);
		minusTextView = getViewByID(view, R.id.tv_group_order_audit_minus);
		punishmentMoneyTextView = getViewByID(view, R.id.tv_group_order_audit_punishment_money);
		plusTextView = getViewByID(view, R.id.tv_group_order_audit_plus);
		reasonLinear = getViewByID(view, R.id.ll_group_order_audit_reason);
		reasonEditText = getViewByID(view, R.id.et_group_order_audit_reason);
		opinionEditText = getViewByID(view, R.id.et_group_order_audit_opinion);

		// At the start no adjustment is chosen, so the reason box and the one-unit stepper (minus,
		// amount, plus) are hidden and the label shows 0.
		reasonLinear.setVisibility(View.GONE);
		punishmentMoneyTextView.setVisibility(View.GONE);
		minusTextView.setVisibility(View.GONE);
		plusTextView.setVisibility(View.GONE);

		punishmentTextView.setText(String.format(getString(R.string.group_manager_order_audit_punishment), "0"));

		// The header is filled from the Intent before any network call, so it shows while the
		// history is still loading. initListener runs last, after every view it wires exists.
		setOrderData();
		initListener();
	}

	private void initListener() {
		detailImageView.setOnClickListener(this);
		allTextView.setOnClickListener(this);
		fiveTextView.setOnClickListener(this);
		threeTextView.setOnClickListener(this);
		otherTextView.setOnClickListener(this);
		minusTextView.setOnClickListener(this);
		plusTextView.setOnClickListener(this);

		agreeTextView.setOnClickListener(this);
		rejectTextView.setOnClickListener(this);
		endTextView.setOnClickListener(this);
	}

	private void setData() {
		// Removes the step views of the previous load, so a refresh replaces the history and does
		// not add a second copy.
		for (View view : mList) {
			contentLinear.removeView(view);
		}
		mList = new ArrayList<>();
		List<OrderInfo.OrderNode> items = new ArrayList<>();
		if (info.getHistoryNodes() != null && info.getHistoryNodes().size() > 0)
			for (int i = 0; i < info.getHistoryNodes().size(); i++) {
				OrderInfo.OrderNode node = info.getHistoryNodes().get(i);
				// Steps with the ids "start" and "placeAnOrder" are left out, so they don't count
				// toward the first and last positions used below.
				if ("start".equals(node.getNodeId()) || "placeAnOrder".equals(node.getNodeId())) continue;
				items.add(node);
			}
		for (OrderInfo.OrderNode item : items) {
			View view = View.inflate(getPageContext(), R.layout.order_detail_commit_view, null);
			TextView title = view.findViewById(R.id.tv_order_detail_title);
			TextView text = view.findViewById(R.id.tv_order_detail_text);
			TextView time = view.findViewById(R.id.tv_order_detail_time);
			title.setText(item.getNodeName());
			time.setText(item.getEndTime());
			View top = view.findViewById(R.id.v_order_detail_flow_top);
			View status = view.findViewById(R.id.v_order_detail_flow_status);
			View bottom = view.findViewById(R.id.v_order_detail_flow_bottom);
			// For a "GrabAnOrder" step the text is the operate note, or the assignee's nickname if
			// there is no note. Other steps show the remark and the operate note, joined by a line
			// break when both exist.
			if ("GrabAnOrder".equals(item.getNodeId())) {
				text.setText(item.getComment().getOperate() == null ? item.getAssigneeNickName() : item.getComment().getOperate());
				bottom.setVisibility(View.GONE);
			} else {
				text.setText(item.getComment().getRemark());
				if (item.getComment().getOperate() != null) {
					text.setText(TextUtils.isEmpty(item.getComment().getRemark()) ? item.getComment().getOperate() : item.getComment().getRemark() + "\n" + item.getComment().getOperate());
				}
				bottom.setVisibility(View.VISIBLE);
			}
			// Position decides the final look and overrides the connector set above. The last step
			// never has a bottom connector. The first step, if it is not also the last, is
			// highlighted. With a single step, that step counts as last and gets no highlight.
			if (items.size() - 1 == items.indexOf(item)) {
				bottom.setVisibility(View.GONE);
			} else {
				bottom.setVisibility(View.VISIBLE);
				// In the highlighted first step the text is cleared. It then shows a green status
				// dot if the step is "end", or "待处理" plus any operate note otherwise.
				if (items.indexOf(item) == 0) {
					title.setTextColor(ContextCompat.getColor(this, R.color.main_base_color));
					text.setTextColor(ContextCompat.getColor(this, R.color.main_base_color));
					top.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
					text.setText("");
					if ("end".equals(item.getNodeId())) {
						title.setTextColor(Color.BLACK);
						status.setBackgroundColor(ContextCompat.getColor(this, R.color.text_green));
						status.setBackground(ContextCompat.getDrawable(this, R.drawable.corner_radius_10_green));
					} else {
						text.setText("待处理");
						if (item.getComment().getOperate() != null)
							text.setText("待处理\n" + item.getComment().getOperate());
						status.setBackground(ContextCompat.getDrawable(this, R.drawable.corner_radius_10_theme));
					}
				} else {
					// Every other middle step is drawn in black and gray with a gray status dot.
					title.setTextColor(Color.BLACK);
					text.setTextColor(Color.GRAY);
					bottom.setVisibility(View.VISIBLE);
					top.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
					status.setBackgroundColor(ContextCompat.getColor(this, R.color.text_black_hint));
					status.setBackground(ContextCompat.getDrawable(this, R.drawable.corner_radius_10_gray));
				}
			}

			// sourceImgs is a comma-separated list. Spaces are removed before splitting, so
			// "a.jpg, b.jpg" gives "a.jpg" and "b.jpg". Each URL is used as the big, source and
			// thumbnail image. The grid spans the screen width minus 65dp, with 10dp padding.
			if (item.getComment().getSourceImgs() != null && item.getComment().getSourceImgs().length() > 0) {
				ImageGridView imageView = view.findViewById(R.id.tv_order_detail_image);
				imageView.init(new ImageGridView.Builder(getPageContext()).paddingWidth(HHSoftDensityUtils.dip2px(getPageContext(), 10)).totalWidth(HHSoftScreenUtils.screenWidth(getPageContext()) - HHSoftDensityUtils.dip2px(getPageContext(), 65)));

				List<String> images = Arrays.asList(item.getComment().getSourceImgs().replace(" ", "").split(","));

				List<GalleryUploadImageInfo> infoList = new ArrayList<>();
				for (String image : images) {
					GalleryUploadImageInfo imageInfo = new GalleryUploadImageInfo();
					imageInfo.setBigImage(image);
					imageInfo.setSourceImage(image);
					imageInfo.setThumbImage(image);
					infoList.add(imageInfo);
				}
				imageView.addItems(infoList);
			}

			contentLinear.addView(view);
			mList.add(view);
		}
	}

	private void setOrderData() {
		// orderReward is cached here because the adjustment buttons and centerAudit use it long
		// after the Intent was read.
		orderReward = getIntent().getStringExtra("orderReward");
		idTextView.setText(getIntent().getStringExtra("repairId"));
		sendTypeTextView.setText(getIntent().getStringExtra("dispatchType"));
		moneyTextView.setText(getIntent().getStringExtra("orderReward"));
		statusTextView.setText(getIntent().getStringExtra("status"));
		urgentTextView.setText(getIntent().getStringExtra("urgent"));
		timeTextView.setText(getIntent().getStringExtra("createTime"));
		operateTextView.setText(getIntent().getStringExtra("userName"));
		cardTextView.setText(getIntent().getStringExtra("businessId"));
		typeTextView.setText(getIntent().getStringExtra("typeName"));
		nameTextView.setText(getIntent().getStringExtra("customerName"));
		telTextView.setText(getIntent().getStringExtra("incomingCall"));
		estateTextView.setText(getIntent().getStringExtra("estateName"));
		addressTextView.setText(getIntent().getStringExtra("estateAddress"));
		troubleTextView.setText(getIntent().getStringExtra("bugDetail"));
	}

	/**
	 * Puts the four preset chips back to gray and hides the stepper with its amount set to "0". It
	 * does not change count, so each caller sets count itself afterwards.
	 */
	private void setDefault() {
		allTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_gray_corner_5));
		fiveTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_gray_corner_5));
		threeTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_gray_corner_5));
		otherTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_gray_corner_5));
		punishmentMoneyTextView.setText("0");
		punishmentMoneyTextView.setVisibility(View.GONE);
		minusTextView.setVisibility(View.GONE);
		plusTextView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_group_order_audit_detail:
				// The arrow's selected state stores whether the detail section is expanded. Each
				// tap flips it and swaps the arrow icon.
				if (detailImageView.isSelected()) {
					detailImageView.setImageResource(R.drawable.group_arrow_down);
					detailImageView.setSelected(false);
					detailLinear.setVisibility(View.GONE);
				} else {
					detailImageView.setImageResource(R.drawable.group_arrow_up);
					detailImageView.setSelected(true);
					detailLinear.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.tv_group_order_audit_all:
				setDefault();
				allTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_lightblue_corner_5));
				// The "all" preset takes away the whole reward, rounded down. A reward of "12.5"
				// gives count = -12.
				count = 0 - (int) Math.floor(TurnsUtils.getDouble(orderReward, 0.0));
				punishmentTextView.setText(String.format(getString(R.string.group_manager_order_audit_punishment), count + ""));
				reasonLinear.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_group_order_audit_5:
				setDefault();
				fiveTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_lightblue_corner_5));
				count = -5;
				punishmentTextView.setText(String.format(getString(R.string.group_manager_order_audit_punishment), count + ""));
				reasonLinear.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_group_order_audit_3:
				setDefault();
				threeTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_lightblue_corner_5));
				count = -3;
				punishmentTextView.setText(String.format(getString(R.string.group_manager_order_audit_punishment), count + ""));
				reasonLinear.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_group_order_audit_other:
				setDefault();
				otherTextView.setBackground(ContextCompat.getDrawable(getPageContext(), R.drawable.shape_bg_lightblue_corner_5));
				// "Other" resets count to 0 and shows the stepper. The reason box stays hidden
				// until plus or minus makes count nonzero.
				count = 0;
				punishmentTextView.setText(String.format(getString(R.string.group_manager_order_audit_punishment), count + ""));
				punishmentMoneyTextView.setText("0");
				reasonLinear.setVisibility(View.GONE);
				plusTextView.setVisibility(View.VISIBLE);
				punishmentMoneyTextView.setVisibility(View.VISIBLE);
				minusTextView.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_group_order_audit_plus:
				// Plus only moves a negative count toward zero, one at a time, so count never goes
				// above 0. At zero the amount is shown as "0" and the reason box is hidden again.
				if (count < 0) {
					count++;
					if (count == 0) {
						punishmentTextView.setText(String.format(getString(R.string.group_manager_order_audit_punishment), count + ""));
						punishmentMoneyTextView.setText("0");
						reasonLinear.setVisibility(View.GONE);
					} else {
						punishmentTextView.setText(String.format(getString(R.string.group_manager_order_audit_punishment), count + ""));
						punishmentMoneyTextView.setText(count + "");
						reasonLinear.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.tv_group_order_audit_minus:
				// Steps the penalty down one unit only while its new size stays within the parsed
				// reward. If the reward is unparsable it parses as 0.0, so this button then does
				// nothing.
				if (Math.abs(count) + 1 <= TurnsUtils.getDouble(orderReward, 0.0)) {
					// With a reward of "12.5", count can go down to -12. From there 12 + 1 = 13 is
					// greater than 12.5, so more presses are ignored.
					count--;
					punishmentTextView.setText(String.format(getString(R.string.group_manager_order_audit_punishment), count + ""));
					punishmentMoneyTextView.setText(count + "");
					if (count == 0) {
						reasonLinear.setVisibility(View.GONE);
					} else reasonLinear.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.tv_group_order_audit_agree:
				// Each decision button hides the keyboard first so the toast or dialog is not
				// covered. Agree, reject and end pass 1, 0 and 2 to audit.
				closeKeyboard();
				audit(1);
				break;
			case R.id.tv_group_order_audit_reject:
				closeKeyboard();
				audit(0);
				break;
			case R.id.tv_group_order_audit_end:
				closeKeyboard();
				audit(2);
				break;
		}
	}

	//隐藏键盘
	private void closeKeyboard() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Hiding needs a focused view with a window token. When nothing has focus, the call is
		// skipped.
		if (manager.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
