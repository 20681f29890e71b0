/*
 * Routes scanned QR text and decodes QR codes from images. Text with the repair-API prefix has its
 * query split; other text opens WebViewHelperActivity and finishes the calling activity. Some
 * overloads store extras or the context in static fields that persist between calls.
 */
package com.zenvirix.modules.zxing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftCallBack;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftLogUtils;
import com.zenvirix.modules.zxing.decode.BitmapDecoder;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.base.WebViewHelperActivity;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtils {
	private static String shop_id = "";
	private static boolean isShop;
	private static Context mContext = null;

	/**
	 * 二维码扫描处理
	 *
	 * @param context
	 * @param code
	 * @param intent
	 */
	public static void qrCodeOper(Context context, String code,
			Intent intent) {
		// Missing extras become false and null, overwriting values from any earlier scan.
		isShop = intent.getBooleanExtra("input", false);
		shop_id = intent.getStringExtra("id");
		qrCodeOper(context, code);
	}

	/**
	 * 二维码扫描处理
	 *
	 * @param context
	 * @param code
	 */
	public static void qrCodeOper(Context context, String code) {
		// Only this overload, and the intent overload through it, records the context; the
		// callback overload leaves mContext unchanged.
		mContext = context;
		Log.i("scan", "qrCodeOper====" + code);
		dealQRCode(context, code, null);
	}


	/**
	 * 二维码扫描处理
	 *
	 * @param context
	 * @param code
	 * @param back    返回回调
	 */
	public static void qrCodeOper(Context context, String code, HHSoftCallBack back) {
		dealQRCode(context, code, back);

	}

	/**
	 * 处理扫码结果
	 *
	 * @param context
	 * @param code
	 */
	private static void dealQRCode(Context context, String code, HHSoftCallBack back) {

		// A case-sensitive prefix test; a null code makes startsWith throw.
		if (code.startsWith("https://www.app-host.example/chat/repair/api/")) {

			handleQrcodeJump(context, code);

		} else {
			// The context is cast to Activity below, so callers must pass an Activity.
			Intent intent = new Intent(context, WebViewHelperActivity.class);
			intent.putExtra("title", context.getString(R.string.zxing_barcode_result));
			intent.putExtra("url", code);
			context.startActivity(intent);
			((Activity) context).finish();
		}
	}

	private static void handleQrcodeJump(Context context, String code) {
		Log.i("scan", "content==" + code);
		// Keeps text after the last '?', or the whole code when there is none (-1 + 1 = 0);
		// "...?repair_id=1&client_id=9" yields "repair_id=1&client_id=9".
		String result = code.substring(code.lastIndexOf("?") + 1);
		String[] resultList = result.split("&");


		if (resultList.length == 2) {
			// Each value is the text after the last '=' of its pair, giving 1 and 9 in the
			// example.
			String repair_id = resultList[0].substring(resultList[0].lastIndexOf("=") + 1);
			String client_id = resultList[1].substring(resultList[1].lastIndexOf("=") + 1);
			if ("1".equals(repair_id)) {
			}
			if ("2".equals(repair_id)) {
			}
		} else {
			Intent intent = new Intent(context, WebViewHelperActivity.class);
			intent.putExtra("title", context.getString(R.string.zxing_barcode_result));
			intent.putExtra("url", code);
			context.startActivity(intent);
			((Activity) context).finish();
		}

	}


	/**
	 * 识别二维码并返回扫码内容
	 *
	 * @param img
	 * @return
	 */
	public static String identificationQRCodeByImageView(Context context, ImageView img) {
		Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One packed ARGB int per pixel with row stride equal to width, the layout
		// RGBLuminanceSource reads.
		int[] data = new int[width * height];
		bitmap.getPixels(data, 0, width, 0, 0, width, height);
		// 创建二进制位图对象
		Map<DecodeHintType, String> hints = new HashMap<DecodeHintType, String>();
		// Tells the reader to interpret byte-mode data as UTF-8.
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, data);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		Result result = null;
		try {
			// Decode throws when no QR code is found or it fails to read, so the empty string from
			// the catch signals failure.
			result = reader.decode(binaryBitmap, hints);
			HHSoftLogUtils.i("decode", "identificationQRCodeByImageView==result2==" + result);
			return result.getText();
		} catch (Exception e) {
			e.printStackTrace();
			HHSoftLogUtils.i("decode", "error==" + Log.getStackTraceString(e));
			return "";
		}
	}

	/**
	 * 识别二维码并返回扫码内容
	 *
	 * @param imgPath
	 * @return
	 */
	public static String identificationQRCodeByPath(Context context, String imgPath) {
		Bitmap bitmap = BitmapUtils.getCompressedBitmap(imgPath);
		BitmapDecoder decoder = new BitmapDecoder(context);
		// A null result means nothing was recognised, giving "".
		Result result = decoder.getRawResult(bitmap);
		if (null != result) {
			// ResultParser turns raw text into a typed result such as a URI or plain text.
			return ResultParser.parseResult(result).toString();
		}
		return "";
	}


}
