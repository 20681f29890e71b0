/*
 * Provides subclasses with a six-digit PIN pad shown in a full-screen PopupWindow. A subclass
 * calls putInPsw with a title string resource. The activity is the click listener for every key.
 * Digits go through addPsw and delete goes through delPsw; both change the shared psw/length state
 * and the six dot images. Filling the sixth dot hands the digits and the popup to
 * onPswInPutComplete. Cancel dismisses the popup, and the next putInPsw call resets the state.
 */
package com.dorsavik.nuanweishi.base;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;
import com.dorsavik.nuanweishi.R;

/**
 * 输入密码的Activity
 * 用于输入支付密码和验证密码
 */
public abstract class PutInPwdActivity extends HHSoftUIBaseLoadActivity implements View.OnClickListener{

	private ImageView imageView1,imageView2,imageView3,imageView4,imageView5,imageView6;
	/**
	 * Always equals psw.length() and stays in the range 0 to 6.
	 */
	private int length = 0;
	private String psw = "";
	/**
	 * Created on the first call and reused afterwards; each call gives it a freshly inflated
	 * content view.
	 */
	private PopupWindow popupWindow;

	protected void putInPsw(int titleHit){
		// Clearing here matches the new inflated view, whose dots all start empty.
		length = 0;
		psw = "";
		View pswView = View.inflate(getPageContext(),R.layout.pwd_window_putin, null);
		popupWindow = popupWindow == null ? new PopupWindow(pswView) : popupWindow;
		//标题
		TextView titleTv = getViewByID(pswView,R.id.tv_put_in_hint);
		// titleHit is a string resource id, so setText(int) looks up the text.
		titleTv.setText(titleHit);
		//取消
		TextView cancalTv = getViewByID(pswView, R.id.tv_putin_cancel);
		//密码数字布局
		TextView tv1 = getViewByID(pswView,R.id.tv_psw_1);
		TextView tv2 = getViewByID(pswView,R.id.tv_psw_2);
		TextView tv3 = getViewByID(pswView,R.id.tv_psw_3);
		TextView tv4 = getViewByID(pswView,R.id.tv_psw_4);
		TextView tv5 = getViewByID(pswView,R.id.tv_psw_5);
		TextView tv6 = getViewByID(pswView,R.id.tv_psw_6);
		TextView tv7 = getViewByID(pswView,R.id.tv_psw_7);
		TextView tv8 = getViewByID(pswView,R.id.tv_psw_8);
		TextView tv9 = getViewByID(pswView,R.id.tv_psw_9);
		TextView tv0 = getViewByID(pswView,R.id.tv_psw_0);
		//密码View
		imageView1 = getViewByID(pswView,R.id.img_psw1);
		imageView2 = getViewByID(pswView,R.id.img_psw2);
		imageView3 = getViewByID(pswView,R.id.img_psw3);
		imageView4 = getViewByID(pswView,R.id.img_psw4);
		imageView5 = getViewByID(pswView,R.id.img_psw5);
		imageView6 = getViewByID(pswView,R.id.img_psw6);
		//按照屏幕宽度设置密码框大小
		int mianWidth = (HHSoftScreenUtils.screenWidth(getPageContext()) - HHSoftDensityUtils.dip2px(getPageContext(), 87.0f)) / 6;
		// One params object is shared by all six dots, so they are the same square size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mianWidth,mianWidth);
		imageView1.setLayoutParams(params);
		imageView2.setLayoutParams(params);
		imageView3.setLayoutParams(params);
		imageView4.setLayoutParams(params);
		imageView5.setLayoutParams(params);
		imageView6.setLayoutParams(params);
		//删除按钮
		ImageView delImg = getViewByID(pswView,R.id.img_psw_del);
		//关键代码 点击事件的监听 密码小数字键盘 有 取消 0~9数字 跟删除
		cancalTv.setOnClickListener(PutInPwdActivity.this);
		tv1.setOnClickListener(PutInPwdActivity.this);
		tv2.setOnClickListener(PutInPwdActivity.this);
		tv3.setOnClickListener(PutInPwdActivity.this);
		tv4.setOnClickListener(PutInPwdActivity.this);
		tv5.setOnClickListener(PutInPwdActivity.this);
		tv6.setOnClickListener(PutInPwdActivity.this);
		tv7.setOnClickListener(PutInPwdActivity.this);
		tv8.setOnClickListener(PutInPwdActivity.this);
		tv9.setOnClickListener(PutInPwdActivity.this);
		tv0.setOnClickListener(PutInPwdActivity.this);
		delImg.setOnClickListener(PutInPwdActivity.this);
		//弹出PopupWindow，获取焦点
		popupWindow.setContentView(pswView);
		// A focusable popup takes touches and key events away from the activity underneath, and
		// outside touches do not close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置弹出动画
		popupWindow.setAnimationStyle(R.style.ZenviRix_Window_Fade_Anim);
		popupWindow.showAtLocation(pswView, Gravity.BOTTOM, 0, 0);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_psw_del:
				delPsw();
				break;
			case R.id.tv_putin_cancel:
				// Cancel needs no work in the switch; it is handled by the check below.
				break;
			case R.id.tv_psw_1:
				addPsw("1");
				break;
			case R.id.tv_psw_2:
				addPsw("2");
				break;
			case R.id.tv_psw_3:
				addPsw("3");
				break;
			case R.id.tv_psw_4:
				addPsw("4");
				break;
			case R.id.tv_psw_5:
				addPsw("5");
				break;
			case R.id.tv_psw_6:
				addPsw("6");
				break;
			case R.id.tv_psw_7:
				addPsw("7");
				break;
			case R.id.tv_psw_8:
				addPsw("8");
				break;
			case R.id.tv_psw_9:
				addPsw("9");
				break;
			case R.id.tv_psw_0:
				addPsw("0");
				break;


		}
		//点击取消关闭密码输入键盘
		if (v.getId() == R.id.tv_putin_cancel){
			// The entered digits stay in psw until the next putInPsw call clears them.
			popupWindow.dismiss();
		}

	}

	//删除密码
	private void delPsw(){
		// The dot cleared is the one at the current length, which is the last one filled; at
		// length 0 no case matches and the guard below leaves the state unchanged.
		switch (length){
			case 1:
				imageView1.setImageResource(0);
				break;
			case 2:
				imageView2.setImageResource(0);
				break;
			case 3:
				imageView3.setImageResource(0);
				break;
			case 4:
				imageView4.setImageResource(0);
				break;
			case 5:
				imageView5.setImageResource(0);
				break;
			case 6:
				imageView6.setImageResource(0);
				break;
		}
		if(length > 0){
			// For example, "123" becomes "12" and length goes from 3 to 2.
			psw = psw.substring(0,psw.length() - 1);
			length --;
		}
	}

	//增加密码
	private void addPsw(String digit){
		// At six digits a further digit is ignored, so onPswInPutComplete runs once for the six
		// digits.
		if(length < 6){
			psw = psw + digit;
			length ++;
		}else{
			return;
		}
		// The dot for the new length is filled; a fourth digit fills imageView4.
		switch (length){
			case 1:
				imageView1.setImageResource(R.drawable.account_pwd_round);
				break;
			case 2:
				imageView2.setImageResource(R.drawable.account_pwd_round);
				break;
			case 3:
				imageView3.setImageResource(R.drawable.account_pwd_round);
				break;
			case 4:
				imageView4.setImageResource(R.drawable.account_pwd_round);
				break;
			case 5:
				imageView5.setImageResource(R.drawable.account_pwd_round);
				break;
			case 6:
				imageView6.setImageResource(R.drawable.account_pwd_round);
				// The popup is not dismissed here, so the subclass decides whether to close it.
				// length stays at 6, so further digits do nothing until a delete or a new putInPsw
				// call.
				onPswInPutComplete(psw,popupWindow);
				break;
		}
	}

	/**
	 * 密码输入完成
	 * @param psw
	 * @param popupWindow
	 */
	protected abstract void onPswInPutComplete(String psw,PopupWindow popupWindow);
}
