package com.cyrofen.ruifu.presenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.view.IUserCodeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的二维码Presenter
 */
public class UserCodePresenter {
	/**
	 * Side of the QR code bitmap in px.
	 */
	private static final int CODE_SIZE = 400;

	IUserCodeView mIUserCodeView;

	public UserCodePresenter(IUserCodeView iUserCodeView) {
		this.mIUserCodeView = iUserCodeView;
	}

	public void OnClickListener(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			mIUserCodeView.gotofinish();
			break;
		default:
			break;
		}
	}

	/**
	 * 生成二维码：black modules on white, UTF-8 content. Returns null if the content cannot be
	 * encoded.
	 */
	public Bitmap cretaeCodeBitmap(String content) {
		Map<EncodeHintType, Object> hints = new HashMap<>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, CODE_SIZE, CODE_SIZE, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			return null;
		}
	}
}
