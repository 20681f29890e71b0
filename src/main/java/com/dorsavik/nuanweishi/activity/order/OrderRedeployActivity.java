/*
 * Lets the user hand an order, identified by the "repairId" extra, to another member of their
 * group. The list loads the group's users from the server, keeps only eligible ones and sorts them
 * with the online comparator. A header search box filters that cached list locally. Tapping a user
 * asks for confirmation and then sends the transfer request. After the transfer succeeds, the user
 * can choose to send an SMS notice. Closing the flow finishes both this screen and the order
 * details screen. isSearch, infoList and searchList are shared by the search click, getListData
 * and itemClickListener, so they must stay in step.
 */
package com.dorsavik.nuanweishi.activity.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseListActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.OrderRedeployAdapter;
import com.dorsavik.nuanweishi.base.HuahanApplication;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.OrderRedeployInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 重新派单
 * </p>
 *
 */
public class OrderRedeployActivity extends HHSoftUIBaseListActivity<OrderRedeployInfo> {

    /**
     * Sent with the SMS notice request. Read from the "typeName" extra.
     */
    private String typeName;
    private EditText searchEditText;
    private TextView searchTextView;
    /**
     * Set by the search button. It decides whether getListData filters locally or asks the server,
     * and which list itemClickListener reads.
     */
    private boolean isSearch;
    /**
     * Null until the first search runs. Rebuilt on each search.
     */
    private List<OrderRedeployInfo> searchList;
    /**
     * Starts empty, so a search made before any successful load shows no matches.
     */
    private List<OrderRedeployInfo> infoList = new ArrayList<>();
    /**
     * Order being transferred, used by both the transfer and SMS requests. It is null if the
     * caller gave no "repairId" extra.
     */
    private String repairId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repairId = getIntent().getStringExtra("repairId");
        typeName = getIntent().getStringExtra("typeName");
        topViewManager().topView().setBackground(getDrawable(R.drawable.shape_bg_red_yellow));
        topViewManager().backTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_white, 0, 0, 0);
        topViewManager().titleTextView().setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));
        topViewManager().titleTextView().setText(R.string.redeploy_order);
        initView();
        getPageListView().setBackgroundColor(getResources().getColor(R.color.white));
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, v -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    /**
     * Inflates the search header into the top view, not into the list, so it stays fixed above the
     * list.
     */
    private void initView() {
        View top = View.inflate(getPageContext(), R.layout.activity_order_redeploy, null);
        top.setBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.background));
        searchEditText = getViewByID(top, R.id.et_redeploy_search);
        searchTextView = getViewByID(top, R.id.tv_redeploy_search);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any text at all turns search mode on. An empty box turns it off, so the next
                // load goes back to the server.
                if(searchEditText.getText().length() > 0) {
                    isSearch = true;
                }else {
                    isSearch = false;
                }
                // Hides the keyboard before reloading, so the results are not hidden behind it.
                closeKeyboard();
                onPageLoad();
            }
        });
        topViewManager().topView().addView(top);
    }

    @Override
    protected void getListData(HHSoftCallBack hhSoftCallBack) {
        // Search never calls the server. It filters infoList, which the last server load filled
        // (empty until one succeeds), and holds the matches in searchList. itemClickListener
        // relies on searchList, so it must stay in the same order as what is shown.
        if (isSearch) {
            searchList = new ArrayList<>();
            for (OrderRedeployInfo orderRedeployInfo : infoList) {
                // Case-sensitive substring match on nickname, then on login name. Because of the
                // else-if, a user who matches both is added only once.
                if (orderRedeployInfo.getNickName().contains(searchEditText.getText())) {
                    searchList.add(orderRedeployInfo);
                } else if (orderRedeployInfo.getLoginName().contains(searchEditText.getText())) {
                    searchList.add(orderRedeployInfo);
                }
            }
            // Uses the same comparator as the server load, so search results keep the online
            // ordering.
            Collections.sort(searchList, new OrderRedeployInfo.orderByOnline());
            hhSoftCallBack.callBack(searchList);
        } else {
            addRequestCallToMap("groupUser", UserDataManager.groupUser(UserInfoUtils.getGroupId(getPageContext()), (call, response) -> {
                if (100 == response.code) {
                    List<OrderRedeployInfo> dataList = response.object;
                    // Replaced, not cleared. A searchList built earlier from the old list is left
                    // as it was.
                    infoList = new ArrayList<>();
                    for (OrderRedeployInfo info : dataList) {
                        // Keeps only users whose approve status is "4" and whose forbid status is
                        // not "1", and leaves out the logged-in user, so an order can't be sent
                        // back to its current holder.
                        if ("4".equals(info.getApproveStatus()) && !"1".equals(info.getForbidStatus()) && !UserInfoUtils.getUserID(getPageContext()).equals(info.getUserId())) {
                            infoList.add(info);
                        }
                    }
                    Collections.sort(infoList, new OrderRedeployInfo.orderByOnline());
                    hhSoftCallBack.callBack(infoList);
                } else if (101 == response.code) {
                    hhSoftCallBack.callBack(new ArrayList<>());
                } else {
                    hhSoftCallBack.callBack(null);
                }

            }, (call, t) -> {
                hhSoftCallBack.callBack(null);
            }));
        }
    }

    @Override
    protected boolean isLoadMore() {
        // The whole group list arrives in one response and is never paged. getPageSize returns 0
        // to match.
        return false;
    }
    /**
     * Sends the transfer with the logged-in user's stored nickname and the target's id and name.
     * On success it shows the server message and offers to send an SMS notice. Saying no closes
     * this screen and the order details screen.
     */
    private void transferOrder(String userId, String userName) {
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        String nickname = SharedPreferencesUtils.getInfo(HuahanApplication.getMyApplicationContext(), SharedPreferencesConstant.NICK_NAME);
        addRequestCallToMap("transferOrder", UserDataManager.transferOrder(repairId, userId, nickname, userName, (call, response) -> {
            // The progress dialog is closed before any toast or dialog, whatever code comes back.
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            if (response.code == 100) {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                DialogUtils.showOptionDialog(getPageContext(), "是确定否给【" + userName + "】发送短信通知？", (dialog, action) -> {
                    dialog.dismiss();
                    if (HHSoftDialogActionEnum.POSITIVE == action) {
                        // Both screens are closed only after the SMS request succeeds. A failed
                        // SMS leaves the user here.
                        transferOrderSMS(userId);
                    } else {
                        finish();
                        // Closes the order details screen through its static instance field as
                        // well, so neither screen stays open after the transfer.
                        OrderDetailsActivity.instance.finish();
                    }
                });

            } else {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            }
        }, (call, t) -> {
            ResponseUtils.defaultFailureCallBack(getPageContext(), call);
        }));
    }

    private void transferOrderSMS( String userId){
        // Uses the same request-map key as the transfer call.
        addRequestCallToMap("transferOrder", UserDataManager.transferOrderSMS(repairId, userId, typeName, (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            if (response.code == 100) {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), "发送成功");
                finish();
                // Closes the details screen the same way as the no-SMS branch does.
                OrderDetailsActivity.instance.finish();
            } else {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), "发送失败");
            }
        }, (call, t) -> {
            ResponseUtils.defaultFailureCallBack(getPageContext(), call);
        }));
    }

    @Override
    protected BaseAdapter instanceAdapter(List<OrderRedeployInfo> pageList) {
        return new OrderRedeployAdapter(getPageContext(), pageList);
    }

    @Override
    protected void itemClickListener(int position) {
        // position is read from whichever list getListData last handed to the callback, so it
        // lines up with the rows shown.
        OrderRedeployInfo info;
        if (isSearch) {
            info = searchList.get(position);
        } else {
            info = infoList.get(position);
        }
        // Puts the chosen user's nickname into the confirmation text. Nothing is sent until the
        // user confirms.
        String checkStr = String.format(getPageContext().getString(R.string.redeploy_order_notice), info.getNickName());
        DialogUtils.showOptionDialog(getPageContext(), checkStr, (dialog, action) -> {
            dialog.dismiss();
            if (HHSoftDialogActionEnum.POSITIVE == action) {
                transferOrder(info.getUserId(), info.getNickName());
            }
        });
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists. Otherwise it does nothing.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected int getPageSize() {
        return 0;
    }
}
