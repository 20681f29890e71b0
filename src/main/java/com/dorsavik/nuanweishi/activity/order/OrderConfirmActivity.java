/*
 * Screen for sending an order's completion or requested information: a text description plus at
 * least one picked image. The confirmType extra, read in onCreate, chooses both the title and
 * which request doneOrder sends. Picked images come back through onActivityResult as compressed
 * file paths and are added to the gallery view that doneOrder reads. On response code 100 the
 * screen sets RESULT_OK, posts a RefreshOrderCountChangeEvent, and finishes itself and the screen
 * held in OrderDetailsActivity.instance.
 */
package com.dorsavik.nuanweishi.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.view.image.GalleryUploadImageInfo;
import com.zenvirix.view.image.GalleryUploadImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.dorsavik.nuanweishi.MainActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.event.RefreshOrderCountChangeEvent;
import com.dorsavik.nuanweishi.utils.ImageUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 完工信息
 */
public class OrderConfirmActivity extends HHSoftUIBaseActivity implements View.OnClickListener {

    private EditText inputEditText;
    private GalleryUploadImageView pictureGUIV;
    private TextView submitTextView;
    /**
     * "1" selects the information branch (title need_information, centerApproveAddSug). Any other
     * value selects completion. The extra is dereferenced with equals, so callers must supply it.
     */
    private String confirmType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmType = getIntent().getStringExtra("confirmType");
        if (confirmType.equals("1")) {
            topViewManager().titleTextView().setText(R.string.need_information);
        } else {
            topViewManager().titleTextView().setText(R.string.confirm_complete);
        }
        topViewManager().lineViewVisibility(View.GONE);
        initView();
        initListener();
    }


    /**
     * 完成订单
     *
     * @param orderRepairID 订单ID
     */
    private void doneOrder(String orderRepairID) {
        // String.valueOf turns the Editable into text. Empty input is sent as a single space, so
        // the request always has non-empty content.
        String content = String.valueOf(inputEditText.getText());
        if (TextUtils.isEmpty(content)) {
            content = " ";
        }
        // At least one image is required in both branches. That makes the later
        // getChooseImageSize() > 0 checks true whenever they are reached.
        if (pictureGUIV.getChooseImageSize() == 0) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.give_up_order_reason_img);
            return;
        }
        if (confirmType.equals("1")) {
            if (pictureGUIV.getChooseImageSize() > 0) {
                HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
                // This branch passes getAllChooseImageList, where the completion branch passes
                // getChooseImageList. Both register under the key "updateOrderForDone".
                addRequestCallToMap("updateOrderForDone", UserDataManager.centerApproveAddSug(content, pictureGUIV.getAllChooseImageList(), orderRepairID, UserInfoUtils.getUserID(getPageContext()), (call, response) -> {
                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                    HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                    if (response.code == 100) {
                        setResult(Activity.RESULT_OK);
                        // The event is posted before finishing, so subscribers refresh order
                        // counts. Closing OrderDetailsActivity.instance needs that static field to
                        // be set while this screen is open.
                        EventBus.getDefault().post(new RefreshOrderCountChangeEvent());
                        finish();
                        //销毁订单详情页面
                        OrderDetailsActivity.instance.finish();
                    }
                }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
            }
        } else {
            if (pictureGUIV.getChooseImageSize() > 0) {
                HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting);
                addRequestCallToMap("updateOrderForDone", UserDataManager.updateOrderForDone(content, pictureGUIV.getChooseImageList(), orderRepairID, UserInfoUtils.getUserID(getPageContext()), (call, response) -> {
                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                    HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                    if (response.code == 100) {
                        setResult(Activity.RESULT_OK);
                        EventBus.getDefault().post(new RefreshOrderCountChangeEvent());
                        finish();
                        //销毁订单详情页面
                        OrderDetailsActivity.instance.finish();
                    }
                }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
            }
        }
    }

    /**
     * 绑定侦听器
     */
    private void initListener() {
        submitTextView.setOnClickListener(this);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // From 60 characters on, a toast appears on every edit. Nothing is truncated here.
                if (inputEditText.getText().length() >= 60) {
                    HHSoftTipUtils.getInstance().showToast(getPageContext(), getString(R.string.confirm_complete_max_length));
                }
            }

        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_confirm_complete_order, null);
        containerView().addView(view);
        inputEditText = view.findViewById(R.id.et_confirm_complete_des);
        pictureGUIV = view.findViewById(R.id.guiv_confirm_complete_up);
        submitTextView = view.findViewById(R.id.tv_confirm_complete_submit);
        // Sets the gallery width to the screen width minus 20dp, with 10dp spacing. For example, a
        // 1080px screen at density 3 gives 1080 - 60 = 1020px.
        GalleryUploadImageView.Builder builder = new GalleryUploadImageView.Builder(getPageContext())
                .maxCount(9).paddingWidth(HHSoftDensityUtils.dip2px(getPageContext(), 10)).totalWidth(HHSoftScreenUtils.screenWidth(getPageContext()) - HHSoftDensityUtils.dip2px(getPageContext(), 20))
                .uploadImageListener(new GalleryUploadImageView.IGalleryUploadImageListener() {
                    public void onChooseImage(int chooseImageSize) {
                        // The picker is asked for at most 3 minus the images already chosen; for
                        // example, with 1 chosen it allows 2 more.
                        ImageUtils.imagePicker(getPageContext(), false, 1, 3 - pictureGUIV.getChooseImageSize(), true);
                    }

                    public void onBrowerImage(int clickPosition, List<GalleryUploadImageInfo> images) {
                        // Each thumbnail is copied into the big-image slot so the viewer has a
                        // source to show. The cast requires the gallery to hand over an ArrayList.
                        for (int i = 0; i < images.size(); i++) {
                            images.get(i).setBigImage(images.get(i).thumbImage());
                        }
                        ImageUtils.lookBigImage(getPageContext(), clickPosition, (ArrayList<GalleryUploadImageInfo>) images);
                    }

                    public void onLoadImage(String imageUrl, ImageView imageView) {
                    }

                    public void onDeleteImage(int position, String imageUrl) {
                    }
                });
        pictureGUIV.init(builder);
    }

    /**
     * 处理图片选择结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // Only the compressed path of each picked item is added. The gallery therefore
                    // holds paths to the compressed files.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    List<String> shangmenImgList = new ArrayList<>();
                    for (int i = 0; i < selectList.size(); i++) {
                        shangmenImgList.add(selectList.get(i).getCompressPath());
                    }
                    pictureGUIV.addItems(shangmenImgList);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_complete_submit:
                // The order id is read from the repairId extra at click time and passed straight
                // to doneOrder.
                String orderId = getIntent().getStringExtra("repairId");
                doneOrder(orderId);
                break;
            default:
                break;
        }
    }

    /**
     * Starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP. If MainActivity is already in the task,
     * the activities above it are closed.
     */
    protected void backToHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
