package com.dorsavik.nuanweishi.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseFragment;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.activity.user.UserIncomeActivity;
import com.dorsavik.nuanweishi.activity.user.UserPersonActivity;
import com.dorsavik.nuanweishi.activity.user.UserPersonInfoActivity;
import com.dorsavik.nuanweishi.activity.user.UserSetActivity;
import com.dorsavik.nuanweishi.activity.user.UserSettingFeedbackActivity;
import com.dorsavik.nuanweishi.activity.user.UserSystemNewsActivity;
import com.dorsavik.nuanweishi.activity.user.UserWithdrawalOrderActivity;
import com.dorsavik.nuanweishi.base.WebViewHelperActivity;
import com.dorsavik.nuanweishi.datamanager.SystemDataManager;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.UserInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

/**
 * Drawer-style user center page. The profile, unread badge and service phone are reloaded each
 * time the page becomes visible, so views may show old values until the requests answer.
 */
public class UserCenterFragment extends HHSoftUIBaseFragment implements View.OnClickListener {
    private ImageView headImageView;
    private TextView nameTextView,stateTextView,profitTextView,orderTextView,newsTextView,telTextView,meTextView,feedbackTextView,setTextView;
    private FrameLayout newsFrameLayout;
    private UserInfo userInfo;
    private String tel;
    @Override
    protected void onCreate() {
        // The top bar is emptied so the inflated drawer layout stands alone without the base
        // fragment's header.
        topViewManager().topView().removeAllViews();
        containerView().addView(initView());
        // This must run after initView, which assigns every view that initListener dereferences.
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume lets edits made in the launched user pages show on return.
        getUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched by show/hide get no onResume, so the same refresh runs here when
        // shown again.
        if(!hidden){
            getUserInfo();
        }
    }

    private View initView(){
        View view = View.inflate(getPageContext(), R.layout.include_main_drawer_layout,null);
        headImageView = getViewByID(view,R.id.iv_user_center_head);
        nameTextView = getViewByID(view,R.id.tv_user_center_name);
        stateTextView = getViewByID(view,R.id.tv_user_center_audit_state);
        profitTextView = getViewByID(view,R.id.tv_user_center_profit);
        orderTextView = getViewByID(view,R.id.tv_user_center_order);
        newsFrameLayout = getViewByID(view,R.id.fl_user_center_news);
        newsTextView = getViewByID(view,R.id.tv_user_center_news);
        telTextView = getViewByID(view,R.id.tv_user_center_tel);
        meTextView = getViewByID(view,R.id.tv_user_center_about_me);
        feedbackTextView = getViewByID(view,R.id.tv_user_center_feedback);
        setTextView = getViewByID(view,R.id.tv_user_center_set);
        return view;
    }

    private void initListener(){
        headImageView.setOnClickListener(this);
        profitTextView.setOnClickListener(this);
        orderTextView.setOnClickListener(this);
        newsFrameLayout.setOnClickListener(this);
        telTextView.setOnClickListener(this);
        meTextView.setOnClickListener(this);
        feedbackTextView.setOnClickListener(this);
        setTextView.setOnClickListener(this);
        stateTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_user_center_head:
                startActivity(new Intent(getPageContext(),UserPersonActivity.class));
                break;
            case R.id.tv_user_center_audit_state:
                startActivity(new Intent(getPageContext(),UserPersonInfoActivity.class));
                break;
            case R.id.tv_user_center_profit:
                startActivity(new Intent(getPageContext(), UserIncomeActivity.class));
                break;
            case R.id.tv_user_center_order:
                startActivity(new Intent(getPageContext(), UserWithdrawalOrderActivity.class));
                break;
            case R.id.fl_user_center_news:
                startActivity(new Intent(getPageContext(),UserSystemNewsActivity.class));
                break;
            case R.id.tv_user_center_tel:
                // The number arrives from an async config request. Until then, or if it is empty,
                // taps do nothing.
                if(!TextUtils.isEmpty(tel)){
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel)));
                }
                break;
            case R.id.tv_user_center_about_me:
                Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
                intent.putExtra("title",getString(R.string.user_center_about_us));
                intent.putExtra("explainId","14");
                startActivity(intent);
                break;
            case R.id.tv_user_center_feedback:
                startActivity(new Intent(getPageContext(), UserSettingFeedbackActivity.class));
                break;
            case R.id.tv_user_center_set:
                startActivity(new Intent(getPageContext(), UserSetActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * This sends two independent requests. The phone lookup runs even if the profile request
     * fails. Failures are swallowed and the previous values stay on screen.
     */
    public void getUserInfo() {
        UserDataManager.getUserInfoByUserId(UserInfoUtils.getUserID(getPageContext()), (call, response) -> {
            // 100 is the success code. Any other code leaves userInfo and the views unchanged.
            if(100==(response.code)){
                userInfo = response.object;
                // The unread count is fetched only after a successful profile load.
                getSystemCount();
                // The reply can land after the fragment is detached, when touching views or the
                // context would fail.
                if(isAdded()){
                    addUserInfo();
                }
            }
        }, (call, e) -> {});
        loadTel();
    }

    private void loadTel(){
        SystemDataManager.getAppConfig("service_tel", (call, response) -> {
            if(100==(response.code)){
                tel = response.object.getConfigValue();
            }
        }, (call, e) -> {});
    }

    private void getSystemCount(){
        addRequestCallToMap("getUnreadUserSystemInfoCount", SystemDataManager.getUnreadUserSystemInfoCount(UserInfoUtils.getUserID(getPageContext()), (call, response) -> {
            if(100==(response.code)){
                UserInfo countInfo = response.object;
                if(isAdded()){
                    // The count is compared as text. Only exactly "0" hides the badge, and
                    // INVISIBLE keeps its space so the layout doesn't shift.
                    if("0".equals(countInfo.getUnreadCount())){
                        newsTextView.setVisibility(View.INVISIBLE);
                    }else{
                        newsTextView.setVisibility(View.VISIBLE);
                        newsTextView.setText(countInfo.getUnreadCount());
                    }
                }
            }
        }, (call, e) -> {}));
    }

    /**
     * This expects userInfo to be set and the fragment to be added.
     */
    private void addUserInfo(){
        HHSoftImageUtils.loadCircleImage(getPageContext(),R.drawable.default_user_head,userInfo.getHeadImg(),headImageView);
        nameTextView.setText(userInfo.getNickName());

        // Statuses 1 to 3 hide the profit entry and only "4" shows it. Any other value leaves the
        // profit entry and the label's text as they were.
        stateTextView.setVisibility(View.VISIBLE);
        stateTextView.setEnabled(true);
        if("1".equals(userInfo.getApproveStatus())){
            stateTextView.setText(R.string.user_center_info_imperfect);
            profitTextView.setVisibility(View.GONE);
        }else if("2".equals(userInfo.getApproveStatus())){
            stateTextView.setText(R.string.user_center_info_audited);
            profitTextView.setVisibility(View.GONE);
        }else if("3".equals(userInfo.getApproveStatus())){
            stateTextView.setText(R.string.user_center_info_audit_failed);
            profitTextView.setVisibility(View.GONE);
        }else if("4".equals(userInfo.getApproveStatus())){
            profitTextView.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(userInfo.getDeposit())){
                stateTextView.setText(String.format(getPageContext().getString(R.string.user_center_deposit),userInfo.getDeposit()));
                // Disabling the view stops its click from opening the info page while the deposit
                // is shown.
                stateTextView.setEnabled(false);
            }else{
                stateTextView.setVisibility(View.GONE);
            }
        }
    }
}
