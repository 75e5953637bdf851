/*
 * Turns a string into a w by h QR bitmap through ZXing, with an optional logo in the middle.
 * createQRCode encodes to a bit matrix at the target size, copies each module as black or white
 * into a row-major pixel array, and loads that array into an ARGB bitmap. It passes the bitmap to
 * addLogo only when a logo is given, and returns null for null or empty text or on a
 * WriterException.
 */
package com.quarora.widgetlib.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class EncodingUtils {

	/** * w和h为图片的宽和高 * */
	public static Bitmap createQRCode(String str, int w, int h,Bitmap logo) {
		try {
			if (str == null || "".equals(str)) {
				return null;
			}
			
			
			
			Map<EncodeHintType,Object> hint=new HashMap<EncodeHintType, Object>();
			hint.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H keeps the most redundancy, so a code partly covered by a logo can still be
			// read.
			hint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			BitMatrix matrix = new QRCodeWriter().encode(str,
					BarcodeFormat.QR_CODE, w, h,hint);
			
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (matrix.get(x, y)) {
						// With w = 650, module (3, 2) goes to index 2 * 650 + 3 = 1303.
						pixels[y * w + x] = 0xff000000;
					} else {
						pixels[y * w + x] = 0xffffffff;
					}
				}
			}
			
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			
			// 通过像素数组生成bitmap,具体参考api
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			if(logo!=null){
				bitmap = addLogo(bitmap, logo);
			}
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * add logo png
	 */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		if (src == null) {
			return null;
		}
		
		if (logo == null) {
			return src;
		}
		
		// get image size
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		
		if (srcWidth == 0 || srcHeight == 0) {
			return null;
		}
		
		if (logoWidth == 0 || logoHeight == 0) {
			return src;
		}
		
		// 提取logo缩放范围,为图片宽度的1/5
		float xSize = srcWidth * 1.0f / 5;
		
		// 通过logo缩放范围,计算对应缩放比例 
		float scaleValue = xSize / logoWidth;
		
		Bitmap b = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		// create canvas
		try {
			Canvas canvas = new Canvas(b);
			canvas.drawBitmap(src, 0, 0, null);

			// Scaling about the centre and then drawing the logo centred in unscaled coordinates
			// leaves it centred at a fifth of the code's width: for a 650 wide code and a 100 wide
			// logo the scale is 1.3, so the logo drawn at 275 ends up covering 260 to 390.
			canvas.scale(scaleValue, scaleValue, srcWidth / 2, srcHeight / 2);
			// draw logo into
			canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);// 在src的正中间贴上logo
			canvas.save();
			// store
			canvas.restore();
		} catch (Exception e) {
			b = null;
			e.getStackTrace();
		}
		
		return b;
	}
}
