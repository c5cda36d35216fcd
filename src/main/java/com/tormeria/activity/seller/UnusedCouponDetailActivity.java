/*
 * Loads one user coupon by the "id" intent extra, fills the detail text views and draws the
 * coupon's card number as a QR code. onCreate has to run initView before requestData, because
 * bindData, called from the response callback, writes into the views looked up there.
 * createQRImage uses ZXing to encode the text into a BitMatrix, copies that matrix pixel by pixel
 * into mBitmap and shows it. mBitmap is shared with onClick, which opens an enlarged copy in a
 * dialog only after a bitmap has been built. The optional centre-logo path stays inactive because
 * bindData passes a null bitmap.
 */
package com.tormeria.activity.seller;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.seller.bean.UnuserCouponBean;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class UnusedCouponDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private UnuserCouponBean mUnuserCouponBean;
	private TextView money, useRule, coupon_name, coupon_validity,
			pay_code_detail, instructions_detail;
	private ImageView qrcode_image;
	private String mId;
	private Bitmap mBitmap;

	private RelativeLayout rl_qr_code;
	/**
	 * (int)(40 / 3.3) truncates 12.12 to 12. The strict bounds in createQRImage therefore keep a
	 * 23-pixel square around the centre, and the logo is scaled to 24 by 24.
	 */
	private static final int IMAGE_HALFWIDTH = (int) (40 / 3.3);// 二维码中间小图片的半宽

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unused_coupon_detail);
		mId = getIntent().getStringExtra("id");
		setToolbarTitle("优惠券");
		initView();
		requestData();
	}

	private void initView() {
		money = (TextView) findViewById(R.id.money);
		useRule = (TextView) findViewById(R.id.useRule);
		coupon_name = (TextView) findViewById(R.id.coupon_name);
		coupon_validity = (TextView) findViewById(R.id.coupon_validity);
		pay_code_detail = (TextView) findViewById(R.id.pay_code_detail);
		instructions_detail = (TextView) findViewById(R.id.instructions_detail);
		qrcode_image = (ImageView) findViewById(R.id.qrcode_image);
		rl_qr_code = (RelativeLayout) findViewById(R.id.rl_qr_code);
		rl_qr_code.setOnClickListener(this);
	}

	private void requestData() {
		Map<String, String> params = new HashMap<String, String>();
		// If the extra is missing, mId is null and is still put into the map.
		params.put("id", mId);
		HttpUtils.post("/nearShop/getUserCoupon",
				params, new HttpCallBackListener<UnuserCouponBean>() {

					@Override
					public void onBack(HttpResult<UnuserCouponBean> result) {
						// Only code 1 counts as success; a null payload then leaves the views
						// blank without an error.
						if (result.code == 1) {
							mUnuserCouponBean = result.data;
							if (mUnuserCouponBean != null) {
								bindData();
							}
						} else {
							ToastUtil.show(result.msg);
						}

					}
				});
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		money.setText(String.valueOf(mUnuserCouponBean.getCouponMoney()));
		useRule.setText(mUnuserCouponBean.getUseRule());
		coupon_name.setText(mUnuserCouponBean.getCouponExplain());
		// Both epoch-millisecond times are formatted as yyyy.MM.dd and joined by "-" into a single
		// range.
		coupon_validity.setText("有效期:"
				+ new SimpleDateFormat("yyyy.MM.dd")
						.format(new Date(mUnuserCouponBean.getStartTime()))
				+ "-"
				+ new SimpleDateFormat("yyyy.MM.dd").format(new Date(
						mUnuserCouponBean.getEndTime())));
		pay_code_detail.setText(mUnuserCouponBean.getShopCouponCard());
		instructions_detail.setText(mUnuserCouponBean.getCouponExplain());
		// With a null bitmap, every pixel comes from the QR matrix.
		createQRImage(mUnuserCouponBean.getShopCouponCard(), null);
	}

	/**
	 * 生成二维码
	 *
	 * @param content
	 * @param bitmap
	 */
	private void createQRImage(String content, Bitmap bitmap) {
		if (bitmap != null) {
			bitmap = zoomBitmap(bitmap, IMAGE_HALFWIDTH);// 压缩
		}
		// 设置二维码参数
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();

		// Level H is the highest ZXing recovery level, which leaves room for a logo to cover the
		// centre.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// 设置二维码内容的纠错级别
		// UTF-8 lets non-ASCII card text be encoded.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix bitMatrix;
		try {
			// 像素点个数，可以自己定义
			int qrcodeSize = ScreenUtility.getInstance().dip2px(50);
			bitMatrix = new MultiFormatWriter().encode(content,
					BarcodeFormat.QR_CODE, qrcodeSize, qrcodeSize, hints);
			int matrixWidth = bitMatrix.getWidth();// 矩阵宽度
			int matrixHeight = bitMatrix.getHeight();// 矩阵高度
			int halfW = matrixWidth / 2;
			int halfH = matrixHeight / 2;
			// Pixels are stored row by row, so (x, y) is at index y * matrixWidth + x.
			int[] pixels = new int[matrixWidth * matrixHeight];// 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息

			for (int y = 0; y < matrixHeight; y++) {// 从行开始迭代矩阵
				for (int x = 0; x < matrixWidth; x++) {// 迭代列
					// The logo's offsets x - halfW + 12 run from 1 to 23, which stays inside the
					// 24-pixel scaled logo.
					if (bitmap != null && x > halfW - IMAGE_HALFWIDTH
							&& x < halfW + IMAGE_HALFWIDTH
							&& y > halfH - IMAGE_HALFWIDTH
							&& y < halfH + IMAGE_HALFWIDTH) {// 该位置用于存放图片信息
						// 记录图片每个像素信息
						pixels[y * matrixWidth + x] = bitmap.getPixel(x - halfW
								+ IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
					} else {
						if (bitMatrix.get(x, y)) {// 如果有黑块点，记录信息
							pixels[y * matrixWidth + x] = Color.BLACK;// 记录黑块信息
						} else {
							// 记录空白信息
							pixels[y * matrixWidth + x] = Color.WHITE;
						}
					}

				}
			}

			// ARGB_8888 holds the opaque Color.BLACK and Color.WHITE values unchanged.
			mBitmap = Bitmap.createBitmap(matrixWidth, matrixHeight,
					Bitmap.Config.ARGB_8888);

			// 通过像素数组生成bitmap
			mBitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth,
					matrixHeight);
			qrcode_image.setImageBitmap(mBitmap);
		} catch (WriterException e) {
			// If encoding fails, mBitmap keeps its earlier value (null on the first load), so
			// tapping the QR area does nothing.
			e.printStackTrace();
		}
	}

	/**
	 * 二维码中间图片的缩放
	 *
	 * @param bitmap
	 * @param w
	 * @return
	 */
	private Bitmap zoomBitmap(Bitmap bitmap, int w) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Scales each side to 2 * w; a 100x50 image with w = 12 gets factors 0.24 and 0.48 and
		// ends up 24x24.
		float scaleWidht = ((float) w * 2 / width);
		float scaleHeight = ((float) w * 2 / height);
		matrix.setScale(scaleWidht, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_qr_code:
			// Prevents showing the dialog before a QR bitmap exists.
			if (mBitmap != null) {
				showImageCodeDialog();
			}
			break;
		}
	}

	/**
	 * Holds the most recent dialog; every tap creates a new one.
	 */
	Dialog dia;

	/**
	 * 弹出二维码对话框
	 */
	private void showImageCodeDialog() {
		dia = new Dialog(context, R.style.edit_AlertDialog_style);
		dia.setContentView(R.layout.seller_qrcode_dialog);

		ImageView qr_image = (ImageView) dia.findViewById(R.id.qr_image);
		qr_image.setImageBitmap(mBitmap);
		dia.setCanceledOnTouchOutside(true);
		Window window = dia.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Moves the dialog 40 px vertically from its gravity position, and
		// onWindowAttributesChanged applies the change before show.
		wl.x = 0;
		wl.y = 40;
		dia.onWindowAttributesChanged(wl);
		dia.show();
	}
}
