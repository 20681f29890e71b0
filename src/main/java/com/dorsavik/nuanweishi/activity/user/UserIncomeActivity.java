/*
 * Shows the user's income totals above a paged list of account changes filtered by a begin and
 * stop date. The range starts as the current month. getListData sends the range with the page
 * index, page size and user id; on success it refreshes the header totals and passes the list to
 * the base class callback. Tapping the date label opens UserChooseDateActivity for a result.
 * onActivityResult rewrites the range from either the "dateTime" extra or the
 * "beginTime"/"stopTime" extras, returns to page 1 and reloads. incomePageInfo is shared between
 * the load callback and the withdrawal click.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDateUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.UserIncomeAdapter;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.UserAccountChangeInfo;
import com.dorsavik.nuanweishi.utils.DateUtils;
import com.dorsavik.nuanweishi.utils.DecimalUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The base list activity drives paging. This class supplies the request, the adapter and the page
 * size.
 */
public class UserIncomeActivity extends HHSoftUIBaseListActivity<UserAccountChangeInfo> implements View.OnClickListener {
    /**我的收入*/
    private TextView incomeAmountTextView;
    private TextView notGetIncomeTextView;
    private TextView canGetIncomeTextView;
    private TextView balanceTextView;
    private TextView toWithdrawalTextView;
    /**
     * Holds the last response that had code 100. It is null until then, so the withdrawal click
     * checks for null.
     */
    private UserAccountChangeInfo incomePageInfo;
    private TextView chooseTimeTextView;
    /**
     * The same code is passed to startActivityForResult and checked in onActivityResult.
     */
    private static final int REQUEST_CODE_FOR_CHOOSE_DATE = 12;
    /**
     * The label is set to "this month" only on the first successful load. Later loads keep
     * whatever label onActivityResult chose.
     */
    private boolean isFirst = true;
    private String beginTime;
    private String stopTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //头部控件
        topViewManager().topView().setBackgroundResource(R.drawable.shape_bg_red_yellow);
        topViewManager().backTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_white, 0, 0, 0);
        topViewManager().titleTextView().setText(R.string.user_income);
        topViewManager().titleTextView().setTextColor(getResources().getColor(R.color.text_white));
        topViewManager().moreTextView().setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.bank_card_white,0);
        // setPadding takes pixels, so the right padding is 25 px, not 25 dp.
        topViewManager().moreTextView().setPadding(0,0,25,0);
        topViewManager().lineViewVisibility(View.GONE);

        // initValue runs first so beginTime and stopTime are set before any list request reads
        // them. initIncomeInfoView binds the text views that setIncomeInfo writes to.
        initValue();
        initListener();
        initIncomeInfoView();
        getPageListView().setBackgroundColor(getResources().getColor(R.color.white));
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA,v->{
            loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
        });
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }
    private void initValue(){
        // 开始时间为月份起始 0000-00-01
        String monthStr = HHSoftDateUtils.currentDateString("yyyy-MM");
        // "yyyy-MM" plus "-01" gives the first day of the current month. The month here is
        // zero-padded, unlike the strings the chooser returns.
        beginTime = monthStr +"-01";
        // 结束时间为月份最后一天
        stopTime = DateUtils.getLastDayOfMonthStr(beginTime);
    }

    private void initListener(){
        // 设置 持卡账号的点击事件
        topViewManager().moreTextView().setOnClickListener(v->{
            startActivity(new Intent(getPageContext(),UserBankCardManagerActivity.class));
        });
    }

    /**
     * 得到数据源
     */
    @Override
    protected void getListData(final HHSoftCallBack callBack) {
        // Argument order is stopTime, page index, page size, beginTime, user id. Code 100
        // refreshes the header and passes the list on, with a null list turned into an empty one.
        // Code 101 passes an empty list. Any other code, or a failed request, passes null.
        addRequestCallToMap("getAccountChangeInfoList", UserDataManager.
                getAccountChangeInfoList(stopTime,String.valueOf(getPageIndex()),String.valueOf(getPageSize()),
                        beginTime, UserInfoUtils.getUserID(getPageContext()),
                        (requestCall, response) -> {
                            if (response.code == 100) {
                                incomePageInfo = response.object;
                                List<UserAccountChangeInfo> userAccountChangeInfoList  = incomePageInfo.getList();
                                if (isFirst){
                                    chooseTimeTextView.setText(R.string.withdrawal_this_month);
                                    isFirst = false;
                                }
                                // The totals are refreshed on every code-100 response, including
                                // responses for later pages.
                                setIncomeInfo();
                                callBack.callBack(userAccountChangeInfoList == null ? new ArrayList<>():userAccountChangeInfoList);
                            } else if (response.code == 101) {
                                callBack.callBack(new ArrayList<>());
                            } else {
                                callBack.callBack(null);
                            }
                        },
                        (requestCall, e) -> callBack.callBack(null)));
    }

    /**
     * 设置ListView的适配器
     */
    @Override
    protected BaseAdapter instanceAdapter(List<UserAccountChangeInfo> list) {
        return new UserIncomeAdapter(getPageContext(), list);
    }

    /**
     * ListView的Item的点击事件
     */
    @Override
    protected void itemClickListener(int position) {
    }

    @Override
    protected int getPageSize() {
        // Fifteen rows per page. This value is also sent as the request's page size.
        return 15;
    }

    /**
     * 初始化收入信息列表
     */
    private void initIncomeInfoView(){
        View view = View.inflate(getPageContext(), R.layout.activity_user_income, null);
        // The header view goes inside the top bar, so the totals sit on the same gradient
        // background set in onCreate.
        topViewManager().topView().addView(view);
        incomeAmountTextView = view.findViewById(R.id.tv_user_income_amount);
        toWithdrawalTextView = view.findViewById(R.id.tv_user_income_withdrawal);
        notGetIncomeTextView = view.findViewById(R.id.tv_user_income_not_get_money);
        canGetIncomeTextView = view.findViewById(R.id.tv_user_income_can_get_money);
        balanceTextView = view.findViewById(R.id.tv_user_income_get_money);
        chooseTimeTextView = view.findViewById(R.id.tv_user_income_choose_month);
        toWithdrawalTextView.setOnClickListener(this);
        chooseTimeTextView.setOnClickListener(this);
    }
    private void setIncomeInfo(){
        //累计收入
        if (TextUtils.isEmpty(incomePageInfo.getTotalIncome())) {
            incomeAmountTextView.setText("0.00");
        } else {
            incomeAmountTextView.setText(DecimalUtils.currencyMicrometerRounded(incomePageInfo.getTotalIncome()));
        }
        //待审理收入
        if (TextUtils.isEmpty(incomePageInfo.getToApproveIncome())){
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(getPageContext().getString(R.string.rmb_unit));
            spannableStringBuilder.append("0.00");
            notGetIncomeTextView.setText(spannableStringBuilder);
        }else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(getPageContext().getString(R.string.rmb_unit));
            spannableStringBuilder.append(DecimalUtils.currencyMicrometerRounded(incomePageInfo.getToApproveIncome()));
            notGetIncomeTextView.setText(spannableStringBuilder);
        }
        //可提金额
        if (TextUtils.isEmpty(incomePageInfo.getCanWithdrawIncome())){
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(getPageContext().getString(R.string.rmb_unit));
            spannableStringBuilder.append("0.00");
            canGetIncomeTextView.setText(spannableStringBuilder);
        }else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(getPageContext().getString(R.string.rmb_unit));
            spannableStringBuilder.append(DecimalUtils.currencyMicrometerRounded(incomePageInfo.getCanWithdrawIncome()));
            canGetIncomeTextView.setText(spannableStringBuilder);
        }
        //可提现金额
        if (TextUtils.isEmpty(incomePageInfo.getWithdrawMoney())){
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(getPageContext().getString(R.string.rmb_unit));
            spannableStringBuilder.append("0.00");
            balanceTextView.setText(spannableStringBuilder);
        }else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(getPageContext().getString(R.string.rmb_unit));
            spannableStringBuilder.append(DecimalUtils.currencyMicrometerRounded(incomePageInfo.getWithdrawMoney()));
            balanceTextView.setText(spannableStringBuilder);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. When the chooser closes without setResult, the range
        // and label stay unchanged.
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_CODE_FOR_CHOOSE_DATE && data != null){
                // 处理返回的数据
                if (!TextUtils.isEmpty(data.getExtras().getString("dateTime"))){
                    String dateTime = data.getExtras().getString("dateTime");
                    //得到当月的开始时间
                    beginTime = dateTime +"-01";
                    //得到月最后一天的时间
                    stopTime = DateUtils.getLastDayOfMonthStr(beginTime);

                    String currentMonth = HHSoftDateUtils.currentDateString("yyyy-MM");
                    String currentYear = currentMonth.substring(0,4);
                    String currentMonthPart = currentMonth.substring(5);
                    currentMonth = currentYear+"-"+currentMonthPart.replaceAll("0","");

                    // Each year is read from the first four characters, and each month from the
                    // text after the dash. For example, a zero-padded current month "03" parses to
                    // 3.
                    int chosenYear = Integer.parseInt(dateTime.substring(0,4));
                    int thisYear = Integer.parseInt(currentMonth.substring(0,4));
                    int chosenMonth = Integer.parseInt(dateTime.substring(5));
                    int thisMonth = Integer.parseInt(currentMonthPart);

                    // Same year and month shows "this month". One month earlier in the same year
                    // shows "last month". A chosen month 12 when the current month is 1 of the
                    // next year gives 12-1 = 11 with a year gap of 1, and also shows "last month".
                    // Any other month shows the raw "year-month" text.
                    if (thisMonth - chosenMonth == 0 && thisYear - chosenYear == 0){
                        // 设置页面为1
                        setPageIndex(1);
                        //立即刷新数据
                        onPageLoad();
                        //设置标题
                        chooseTimeTextView.setText(R.string.withdrawal_this_month);
                    }else if (thisMonth - chosenMonth ==1 && thisYear - chosenYear == 0){
                        chooseTimeTextView.setText(R.string.withdrawal_last_month);
                        setPageIndex(1);
                        onPageLoad();
                    }else if (chosenMonth - thisMonth ==11 && thisYear - chosenYear == 1){
                        chooseTimeTextView.setText(R.string.withdrawal_last_month);
                        setPageIndex(1);
                        onPageLoad();
                    }else {
                        chooseTimeTextView.setText(dateTime);
                        setPageIndex(1);
                        onPageLoad();
                    }
                }
                // When the chooser sent a single day, stopTime equals beginTime here. The label
                // then reads "begin", the zhi string, and "stop".
                if (!TextUtils.isEmpty(data.getStringExtra("beginTime"))){
                    beginTime = data.getExtras().getString("beginTime");
                    stopTime = data.getExtras().getString("stopTime");
                    Log.d("lyl", "beginTime: "+beginTime );
                    Log.d("lyl", "stopTime: "+stopTime );
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(beginTime);
                    spannableStringBuilder.append(" ");
                    spannableStringBuilder.append(getString(R.string.zhi));
                    spannableStringBuilder.append(" ");
                    spannableStringBuilder.append(stopTime);
                    chooseTimeTextView.setText(spannableStringBuilder);
                    setPageIndex(1);
                    onPageLoad();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_user_income_withdrawal:
                //提现
                Intent intent = new Intent(getPageContext(),UserWithdrawalActivity.class);
                // The raw withdrawMoney string from the response is parsed, not the formatted text
                // shown in the header. Before any successful load it falls back to 0.00.
                String withdrawMoney = incomePageInfo == null ? null : incomePageInfo.getWithdrawMoney();
                intent.putExtra("withdrawalAmount",Double.parseDouble(TextUtils.isEmpty(withdrawMoney) ? "0.00" : withdrawMoney));
                startActivity(intent);
                break;
            case R.id.tv_user_income_choose_month:
                //选择月份和区间
                startActivityForResult(new Intent(getPageContext(), UserChooseDateActivity.class), REQUEST_CODE_FOR_CHOOSE_DATE);
                break;

        }
    }
}
