/*
 * Screen for giving up an order: the user picks a reason type on OrderGiveUpTypeListActivity, adds
 * optional text and at least one image, then submits. Both picker results arrive in
 * onActivityResult and are told apart by request code: images go into the gallery view, and the
 * chosen reason sets giveUpReason and the label. submitGiveUpReason requires a reason and an
 * image, then sends updateOrderForRefuse and finishes with RESULT_OK on response code 100.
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
import android.widget.LinearLayout;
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
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.model.GiveUpOrderReasonInfo;
import com.dorsavik.nuanweishi.utils.ImageUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderGiveUpActivity extends HHSoftUIBaseActivity implements View.OnClickListener {

    /**
     * Must stay different from PictureConfig.CHOOSE_REQUEST, which carries picker results into the same onActivityResult.
     */
    private static final int REQUEST_CODE_FOR_TYPE = 10;
    private EditText reasonEditText;
    private GalleryUploadImageView pictureGUIV;
    private TextView submitTextView;
    private LinearLayout chooseTypeLayout;
    private TextView selectTextView;
    /**
     * giveUpReason stays null until a reason is chosen, and submitting is refused until then. info
     * holds the whole chosen reason object.
     */
    private String giveUpReason;
    private GiveUpOrderReasonInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置标题
        topViewManager().titleTextView().setText(R.string.give_up_order);
        //初始化界面
        initView();
        //绑定侦听器
        initListener();
    }


    private void initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_giveup_order, null);
        containerView().addView(view);
        chooseTypeLayout = view.findViewById(R.id.ll_give_up_reason_choose);
        selectTextView = view.findViewById(R.id.tv_give_up_order_select);
        reasonEditText = view.findViewById(R.id.et_give_up_order_reason);
        reasonEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns from 60 characters on, on every edit. The text is not cut.
                if (reasonEditText.getText().length() >= 60) {
                    HHSoftTipUtils.getInstance().showToast(getPageContext(), getString(R.string.confirm_complete_max_length));
                }
            }

        });
        pictureGUIV = view.findViewById(R.id.guiv_give_up);
        submitTextView = view.findViewById(R.id.tv_give_up_order_submit);
        GalleryUploadImageView.Builder builder = new GalleryUploadImageView.Builder(getPageContext())
                .maxCount(9).paddingWidth(HHSoftDensityUtils.dip2px(getPageContext(), 10)).totalWidth(HHSoftScreenUtils.screenWidth(getPageContext()) - HHSoftDensityUtils.dip2px(getPageContext(), 20))
                .uploadImageListener(new GalleryUploadImageView.IGalleryUploadImageListener() {
                    @Override
                    public void onChooseImage(int chooseImageSize) {
                        // The picker limit is 9 minus the images already chosen, matching
                        // maxCount(9). For example, with 4 chosen it allows 5 more.
                        ImageUtils.imagePicker(getPageContext(), false, 1, 9 - pictureGUIV.getChooseImageSize(), true);
                    }

                    @Override
                    public void onBrowerImage(int clickPosition, List<GalleryUploadImageInfo> images) {
                        // Copies each thumbnail into the big-image slot before the viewer opens.
                        // The cast needs the list to be an ArrayList.
                        for (int i = 0; i < images.size(); i++) {
                            images.get(i).setBigImage(images.get(i).thumbImage());
                        }
                        ImageUtils.lookBigImage(getPageContext(), clickPosition, (ArrayList<GalleryUploadImageInfo>) images);
                    }

                    @Override
                    public void onDeleteImage(int position, String imageUrl) {

                    }

                    @Override
                    public void onLoadImage(String imageUrl, ImageView imageView) {

                    }
                });
        pictureGUIV.init(builder);
    }

    private void initListener() {
        chooseTypeLayout.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
    }

    /**
     * Checks run in order: chosen reason, then at least one image. Empty text is allowed.
     */
    private void submitGiveUpReason() {
        //有放弃原因字段
        if (TextUtils.isEmpty(giveUpReason)) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.give_up_order_of_reason_tips);
            return;
        }
        if (pictureGUIV.getChooseImageSize() == 0) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.give_up_order_reason_img);
            return;
        }
        // Writes a single space back into the field, so the combined text below becomes the
        // reason, a full-width comma and a space.
        if (TextUtils.isEmpty(reasonEditText.getText().toString())) {
            reasonEditText.setText(" ");
        }
        String repairId = getIntent().getStringExtra("repairId");
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.waiting, false);
        // The chosen reason is sent twice: on its own and as the start of the combined text. For
        // example, reason R and text T give "R，T".
        addRequestCallToMap("updateOrderForRefuse", UserDataManager.updateOrderForRefuse(giveUpReason, pictureGUIV.getChooseImageList(), giveUpReason + "，" + reasonEditText.getText().toString(), repairId, UserInfoUtils.getUserID(getPageContext()), (call, response) -> {
            HHSoftTipUtils.getInstance().dismissProgressDialog();
            HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
            if (response.code == 100) {
                // RESULT_OK is set only on code 100, so the caller learns the order was given up.
                // Any other code keeps the form open with the server message.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    /**
     * 处理图片选择和放弃原因选择的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    List<String> shangmenImgList = new ArrayList<>();
                    for (int i = 0; i < selectList.size(); i++) {
                        shangmenImgList.add(selectList.get(i).getCompressPath());
                    }
                    pictureGUIV.addItems(shangmenImgList);
                    break;
                case REQUEST_CODE_FOR_TYPE:
                    // data is checked for null before reading the "reasonType" extra. That extra
                    // must be a GiveUpOrderReasonInfo, whose reason text becomes both giveUpReason
                    // and the label.
                    if (data != null) {
                        info = (GiveUpOrderReasonInfo) data.getSerializableExtra("reasonType");
                        giveUpReason = info.getReasonContent();
                        selectTextView.setText(giveUpReason);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_give_up_reason_choose:
                // Uses REQUEST_CODE_FOR_TYPE so the result reaches the reason case in
                // onActivityResult rather than the image case.
                startActivityForResult(new Intent(getPageContext(),
                        OrderGiveUpTypeListActivity.class), REQUEST_CODE_FOR_TYPE);
                break;
            case R.id.tv_give_up_order_submit:
                submitGiveUpReason();
                break;
            default:
                break;
        }
    }
}
