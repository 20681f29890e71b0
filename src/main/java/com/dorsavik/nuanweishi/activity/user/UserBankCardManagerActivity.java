/*
 * Shows the signed-in user's bank cards one page of 15 at a time and lets the user add, delete or
 * change the default card. The base swipe list calls getListData for each page and builds rows
 * through instanceAdapter. Every change that succeeds, and every return to the screen, resets to
 * page 1 and calls onPageLoad again, so the list is always reread from the server rather than
 * edited in place. When started with the isChooseBank extra, the screen also works as a picker
 * that hands the tapped card back to its caller.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.zenvirix.activity.HHSoftUIBaseSwipeListActivity;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.utils.dialog.HHSoftDialogActionEnum;
import com.zenvirix.imp.IAdapterViewClickListener;
import com.zenvirix.utils.DialogUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.view.swipe.SwipeMenuItem;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.adapter.UserBankCardManagerAdapter;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.UserBankCardInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @类（简要描述）：银行卡管理
 */

public class UserBankCardManagerActivity extends HHSoftUIBaseSwipeListActivity<UserBankCardInfo> {
    /**
     * Request code for the add-card screen; onActivityResult matches on it to know when to reload.
     */
    private static final int REQUEST_CODE_USER_ADD_BANK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(R.string.user_bank_card_manager);
        topViewManager().moreTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bank_card_add, 0);
        // The add button opens the edit screen for a result, so a card saved there shows up
        // through onActivityResult.
        topViewManager().moreTextView().setOnClickListener((v) -> startActivityForResult(new Intent(getPageContext(), UserBankCardEditActivity.class), REQUEST_CODE_USER_ADD_BANK));
        initValue();
        // Tapping the no-data view puts the screen back into the loading state as a retry.
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA, (v) -> {
            loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
        });
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
    }

    private void initValue() {
        // Each row gets one swipe item, a 65dp delete button; returning true keeps the menu for
        // that row.
        getPageListView().setMenuCreator((menu, itemViewType) -> {
            // 创建一个滑动项
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getPageContext());

            deleteItem.setBackground(ContextCompat.getDrawable(getPageContext(), R.color.transparent));
            deleteItem.setWidth(HHSoftDensityUtils.dip2px(getPageContext(), 65));
            deleteItem.setTitle(R.string.delete_account);
            deleteItem.setTitleColor(getPageContext().getResources().getColor(R.color.text_white));
            deleteItem.setTitleSize(13);
            deleteItem.setBackground(R.drawable.shape_bg_red_yellow_corner);
            menu.addMenuItem(deleteItem);
            return true;
        });

        getPageListView().setDivider(new ColorDrawable(ContextCompat.getColor(getPageContext(), R.color.background)));
        getPageListView().setDividerHeight(HHSoftDensityUtils.dip2px(getPageContext(), 10));

        getPageListView().setBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.background));
        getPageListView().setOnMenuItemClickListener((position, menu, index) -> {
            // A card whose isDefault is "1" cannot be deleted; the user only gets a toast, and any
            // other card goes to the confirm dialog first.
            if ("1".equals(getPageListData().get(position).getIsDefault())) {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.no_delete_default_account);
            } else {
                deleteDialog(position);
            }
            return false;
        });
    }


    @Override
    protected void getListData(HHSoftCallBack callBack) {
        // Page index and size go to the server as strings. Code 100 passes the cards on, 101
        // passes an empty list, and any other code or a network failure passes null to the base
        // list.
        addRequestCallToMap("getUserBankCardList", UserDataManager.getUserBankCardList(String.valueOf(getPageIndex()), String.valueOf(getPageSize()), UserInfoUtils.getUserID(getPageContext()), (call, response) -> {
            if (response.code == 100) {
                callBack.callBack(response.object);
            } else if (response.code == 101) {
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
    protected BaseAdapter instanceAdapter(List<UserBankCardInfo> list) {
        return new UserBankCardManagerAdapter(getPageContext(), list,
                new IAdapterViewClickListener() {
                    @Override
                    public void adapterClickListener(int pos, View v) {
                        if (v.getId() == R.id.tv_user_bank_card_set_default) {
                            // Flips the default flag: a card at "1" is sent as "0", and any other
                            // value is sent as "1".
                            String status = getPageListData().get(pos).getIsDefault().equals("1") ? "0" : "1";
                            setDefaultBankCard(String.valueOf(getPageListData().get(pos).getUserCardId()), status);
                        }
                    }

                    @Override
                    public void adapterClickListener(int returnPos, int position, View v) {

                    }
                });
    }

    /**
     * The progress dialog is not cancelable. The server message is shown as a toast whatever the
     * result, and only code 100 reloads the list from page 1.
     */
    private void setDefaultBankCard(String cardId, String status) {
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        addRequestCallToMap("setUserBankCardStatus", UserDataManager.setUserBankCardStatus(status, cardId, UserInfoUtils.getUserID(getPageContext()), (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            if (response.code == 100) {
                setPageIndex(1);
                onPageLoad();
            }
        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    private void deleteDialog(final int position) {
        // Deletion needs the user's confirmation; only the positive action goes on to the request.
        DialogUtils.showOptionDialog(getPageContext(), getPageContext().getString(R.string.is_delete_account), (dialog, action) -> {
            dialog.dismiss();
            if (HHSoftDialogActionEnum.POSITIVE == action) {
                deleteUserBankCard(position);
            }
        });
    }

    private void deleteUserBankCard(int position) {
        // The card id is read by position before the request, while the list still matches what
        // the user swiped.
        String userCardId = getPageListData().get(position).getUserCardId();
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
        addRequestCallToMap("deleteUserBankCard", UserDataManager.deleteUserBankCard(userCardId, UserInfoUtils.getUserID(getPageContext()), (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            // A successful delete reloads from page 1 without a toast; any other code shows the
            // server message.
            if (100 == response.code) {
                setPageIndex(1);
                onPageLoad();
            } else {
                HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            }
        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the add-card screen triggers a reload; cancelled or unknown
        // results leave the list as it is.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_USER_ADD_BANK:
                    setPageIndex(1);
                    onPageLoad();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void itemClickListener(int position) {
        // Tapping a row only does something when the screen was opened with isChooseBank. The card
        // goes back as a Serializable extra under "chooseBankCard".
        if (getIntent().getBooleanExtra("isChooseBank", false)) {
            Intent intent = new Intent();
            intent.putExtra("chooseBankCard", getPageListData().get(position));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Reloads from page 1 each time the screen comes to the foreground, so changes made on
        // other screens show up.
        super.onResume();
        setPageIndex(1);
        onPageLoad();
    }
}
