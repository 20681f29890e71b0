/*
 * Lets the user withdraw an available balance to one of their bank cards. onCreate reads the
 * balance from the "withdrawalAmount" extra into withdrawMoney, which then serves as the input
 * hint, the shown available amount and the upper limit for what may be typed. onPageLoad starts
 * two requests: one for the fee rate and tips, and one for the card list, which preselects the
 * first card when it is marked default. Otherwise the user picks a card in
 * UserBankCardManagerActivity, and the choice comes back through onActivityResult. userCardId, set
 * by either path, must be non-empty before doWithdrawal will send the addWithdrawInfo request.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.TurnsUtils;
import com.dorsavik.nuanweishi.DecimalDigitsInputFilter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.UserBankCardInfo;
import com.dorsavik.nuanweishi.model.WithdrawalPageInfo;
import com.dorsavik.nuanweishi.utils.DecimalUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.List;

public class UserWithdrawalActivity extends HHSoftUIBaseLoadActivity implements View.OnClickListener {
    /**
     * 选择银行卡
     */
    private static final int REQUEST_CODE_FOR_SELECT_BANK_CARD = 11;
    /**
     * 页面信息
     */
    private WithdrawalPageInfo withdrawalPageInfo;
    /**
     * 银行卡图片
     */
    private ImageView bankCardImageView;
    /**
     * 银行卡名称
     */
    private TextView bankNameTextView;
    /**
     * 选择银行卡布局
     */
    private LinearLayout chooseBankCardLayout;
    /**
     * 输入提现
     */
    private EditText inputMoneyEditText;
    /**
     * 手续费
     */
    private TextView handlingFeeTextView;
    /**
     * 当前可提现額度
     */
    private TextView nowAmountTextView;
    /**
     * 提示
     */
    private TextView tipsTextView;
    /**
     * 提交
     */
    private TextView submitTextView;
    /**
     * 银行卡信息
     */
    private List<UserBankCardInfo> infos;
    /**
     * 用户银行卡ID
     */
    private String userCardId;
    /**
     * 提现手续费
     */
    private String rate;
    /**
     * 提示
     */
    private String tips;
    /**
     * 可提现金额
     */
    private String withdrawalAmount;
    /**
     * 提现金额
     */
    private String withdrawMoney;

    /**
     * Builds the header with a link to the withdrawal record screen, then inflates the views
     * before wiring listeners, since initListener dereferences the views that initView assigns.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(R.string.withdrawal);
        topViewManager().moreTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.withdrawal_record, 0);
        topViewManager().moreTextView().setOnClickListener(
                v -> startActivity(new Intent(getPageContext(), UserWithdrawalRecordActivity.class)));
        initView();
        initListener();

        Bundle extras = getIntent().getExtras();
        // The amount arrives as a double extra; getDouble yields 0.0 when the key is absent.
        double withdrawalAmount = extras.getDouble("withdrawalAmount");

        withdrawMoney = DecimalUtils.currencyMicrometerRounded(String.valueOf(withdrawalAmount));
        // If the formatting helper returns an empty string, "0.00" is used so the hint, the
        // available-amount text and the cap in computeRateMoney still have a number.
        if (TextUtils.isEmpty(withdrawMoney)) {
            withdrawMoney = "0.00";
        }
        Log.d("dev", "onCreate: " + withdrawMoney);
        // Only switches the load view to its loading state; the requests themselves are issued in
        // onPageLoad.
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    /**
     * Both requests are asynchronous, so initValue and the SUCCESS state run before any response
     * arrives; a later getWithdrawInfo response can still replace SUCCESS with NODATA or FAILED.
     */
    @Override
    protected void onPageLoad() {
        getWithdrawInfo();
        getUserBankCardList();
        initValue();
        loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
    }

    /**
     * Resets the card area to its unchosen look and puts the withdrawable amount into the hint,
     * e.g. withdrawMoney "100.00" is formatted into the withdrawal_hint string.
     */
    private void initValue() {
        // 初始化
        bankCardImageView.setImageResource(R.drawable.bank_card_default_img);
        bankNameTextView.setText(R.string.withdrawal_choose_card);
        String hint = String.format(getString(R.string.withdrawal_hint), withdrawMoney);
        inputMoneyEditText.setHint(hint);
        // 监听输入框
        inputMoneyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                String inputMoney = editable.toString();
                // Runs on every edit. When computeRateMoney replaces the text with the cap, this
                // fires once more, but then the input equals the cap rather than exceeding it, so
                // no further replacement happens.
                computeRateMoney(inputMoney);
            }
        });
    }

    /**
     * 校验输入金额，超过可提现金额时改为可提现金额
     *
     * @param inputMoney 输入的金额
     */
    private void computeRateMoney(final String inputMoney) {
        // Both strings go through TurnsUtils.getFloat with 0 as the second argument, and the two
        // floats are compared below.
        float floatMoney = TurnsUtils.getFloat(inputMoney, 0);
        float withdrawMoneyFloat = TurnsUtils.getFloat(withdrawMoney, 0);
        // With an empty field, the available-amount line is refreshed from withdrawMoney.
        if (inputMoneyEditText.getText().length() == 0) {
            String result = String.format(getString(R.string.withdrawal_can_withdrawal_amount),
                    DecimalUtils.currencyMicrometerRounded(withdrawMoney));
            nowAmountTextView.setText(result);
        }
        // Clamps over-limit input, e.g. cap "100.00" and typed "150" gives 150 > 100, so a toast
        // appears and the field becomes "100.00"; with a cap of 0, any positive input is reset to
        // the cap.
        if (floatMoney > withdrawMoneyFloat && withdrawMoneyFloat >= 0) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.withdrawal_tips);
            inputMoneyEditText.setText(withdrawMoney);

            // setText leaves the cursor at the start; moving it to the end lets the user keep
            // typing after the clamp.
            inputMoneyEditText.setSelection(inputMoneyEditText.getText().length());
        }
    }

    /**
     * Requests page 1 of the user's cards with 15 per page. Only a code of 100 is handled; any
     * other code leaves the card area as initValue set it.
     */
    private void getUserBankCardList() {
        String pageIndex = "1";
        int pageSize = 15;
        addRequestCallToMap("getUserBankCardList",
                UserDataManager.getUserBankCardList(pageIndex, String.valueOf(pageSize),
                        UserInfoUtils.getUserID(getPageContext()), (call, response) -> {
                            if (response.code == 100) {
                                infos = response.object;
                                // With no cards, the name text becomes an add-card prompt that
                                // opens the card manager in choose mode under the same request
                                // code, so onActivityResult handles that result too.
                                if (infos == null || infos.size() == 0) {
                                    bankNameTextView.setText(R.string.withdrawal_choose_card_add);
                                    //点击添加银行卡
                                    bankNameTextView.setOnClickListener(v -> {
                                        Intent intent = new Intent(getPageContext(),
                                                UserBankCardManagerActivity.class);
                                        intent.putExtra("isChooseBank", true);
                                        startActivityForResult(intent, REQUEST_CODE_FOR_SELECT_BANK_CARD);
                                    });
                                } else {
                                    // Only the first card in the list is examined; it is
                                    // preselected only when its isDefault flag is "1".
                                    if (infos.get(0).getIsDefault().equals("1")) {
                                        String cardNumber = infos.get(0).getCardNumber();
                                        // Shows the bank name plus the last four characters of the
                                        // number, e.g. "6222021234567890" gives "7890"; numbers of
                                        // four characters or fewer are shown whole.
                                        String substring = cardNumber.length() > 4 ?
                                                cardNumber.substring(cardNumber.length() - 4) :
                                                cardNumber;
                                        bankNameTextView.setText(infos.get(0).getBankName() + substring);
                                        userCardId = infos.get(0).getUserCardId();

                                    } else {
                                        bankNameTextView.setText(R.string.withdrawal_choose_card);

                                    }
                                }
                            }
                        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    /**
     * 提现
     */
    private void doWithdrawal() {
        if (TextUtils.isEmpty(inputMoneyEditText.getText())) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.withdrawal_tip_input_money);
            return;
        }
        if (TextUtils.isEmpty(userCardId)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.withdrawal_choose_card);
            return;
        }
        if (Double.parseDouble(inputMoneyEditText.getText().toString()) <= 0) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.withdrawal_tips_zero);
            return;
        }
        // A progress dialog is shown while the request runs and is dismissed in the response
        // callback.
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        addRequestCallToMap("addWithdrawInfo",
                UserDataManager.addWithdrawInfo(userCardId, UserInfoUtils.getUserID(getPageContext()),
                        DecimalUtils.currencyMicrometerRounded(inputMoneyEditText.getText().toString()),
                        (call, response) -> {
                            HHSoftTipUtils.getInstance().dismissProgressDialog();
                            // The server message is always shown; only code 100 adds the success
                            // toast and opens the success screen.
                            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                            if (response.code == 100) {
                                HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.withdrawal_successful);

                                startActivity(
                                        new Intent(getPageContext(), UserWithdrawalSuccessfulActivity.class));
                            }
                        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    /**
     * 获取页面信息
     */
    private void getWithdrawInfo() {
        addRequestCallToMap("getWithdrawInfo",
                UserDataManager.getWithdrawInfo(UserInfoUtils.getUserID(getPageContext()),
                        (call, response) -> {
                            if (response.code == 100) {
                                withdrawalPageInfo = response.object;
                                rate = DecimalUtils.currencyMicrometerNoSegmentationAndNoPoint(withdrawalPageInfo.getRate());
                                tips = withdrawalPageInfo.getTips();
                                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                                stringBuilder.append(getString(R.string.withdrawal_handling_fee));

                                stringBuilder.append(rate);
                                stringBuilder.append("%");
                                handlingFeeTextView.setText(stringBuilder);
                                String result = String.format(getString(R.string.withdrawal_can_withdrawal_amount),
                                        DecimalUtils.currencyMicrometerRounded(withdrawMoney));
                                nowAmountTextView.setText(result);
                                tipsTextView.setText(tips);
                                loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
                            } else if (response.code == 101){
                                loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
                            } else {
                                loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
                            }
                        }, (call, e) -> loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED)));

    }

    /**
     * The card row opens the card manager with isChooseBank set, and its result arrives in
     * onActivityResult; the submit view starts the withdrawal checks.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.ll_withdrawal_bank_card_choose) { //选择银行卡
            Intent intent = new Intent(getPageContext(), UserBankCardManagerActivity.class);
            intent.putExtra("isChooseBank", true);
            startActivityForResult(intent, REQUEST_CODE_FOR_SELECT_BANK_CARD);
        } else if (id == R.id.tv_withdrawal_submit) { // 提交
            doWithdrawal();
        }
    }

    private void initListener() {
        chooseBankCardLayout.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
    }

    /**
     * Inflates the withdrawal layout into the base container and limits the amount field with
     * DecimalDigitsInputFilter(10, 2).
     */
    private void initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_withdrawal, null);
        containerView().addView(view);
        bankCardImageView = view.findViewById(R.id.withdrawal_bank_card_img);
        bankNameTextView = view.findViewById(R.id.withdrawal_bank_name);
        chooseBankCardLayout = view.findViewById(R.id.ll_withdrawal_bank_card_choose);
        inputMoneyEditText = view.findViewById(R.id.et_withdrawal_input);
        inputMoneyEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(10, 2)});
        handlingFeeTextView = view.findViewById(R.id.tv_withdrawal_handling_fee);
        nowAmountTextView = view.findViewById(R.id.tv_withdrawal_now_amount);
        tipsTextView = view.findViewById(R.id.tv_withdrawal_tips);
        submitTextView = view.findViewById(R.id.tv_withdrawal_submit);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to an OK result for the card-choice request that carries data; any other
        // result leaves the current card and userCardId unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FOR_SELECT_BANK_CARD) {
            if (data != null) {
                // The chosen card arrives as a serialized UserBankCardInfo under "chooseBankCard";
                // its id replaces userCardId, and the label becomes bank name plus the last four
                // digits in black text.
                UserBankCardInfo info = (UserBankCardInfo) data.getSerializableExtra("chooseBankCard");
                userCardId = info.getUserCardId();
                String cardNumber = info.getCardNumber();
                String substring = cardNumber.substring(cardNumber.length() - 4);
                bankNameTextView.setText(info.getBankName() + substring);
                bankNameTextView.setTextColor(getResources().getColor(R.color.text_black));
            }
        }
    }
}
