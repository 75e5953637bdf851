/*
 * Runs the system camera for a caller and returns the photo's name. A fresh launch makes a UUID
 * pic_name, creates an empty file at its photo path and asks the camera to write there. When the
 * camera returns, the file is decoded, rotated by the angle readPictureDegree reads from it, and
 * written back. The photo is then either cropped to 250 by 250 or returned at once. A failure or
 * cancellation finishes without a result, and pic_name is kept in the saved-state bundle so a
 * recreated activity handles the camera's answer for the same file.
 */
package com.quarora.widgetlib.media.photo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.quarora.widgetlib.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.quarora.crm.corelib.constant.Constant;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CorePhotoUtils;

/**
 * 拍照中转界面，可选剪切，结果通过 pic_name 返回
 */
public class CameraTransitionActvity extends Activity {

	/**
	 * Public and static, so callers can read the name after the result arrives; each fresh launch
	 * replaces it.
	 */
	public static String pic_name = "";

	public static final int ActivityResult_CAMERA_WITH_DATA = 11111;

	public static final int ActivityResult_CAMERA_CROP_WITH_DATA = 12121;

	public static final int ActivityResult_CROP_SMALL_PICTURE = 22222;

	public static final String ActivityResult_PicName = "pic_name";

	public static final String Tag_isCrop = "isCrop";

	private boolean isCrop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// The saved name is kept and the camera already in front is not launched again.
			pic_name = savedInstanceState.getString(ActivityResult_PicName);
		}

		// Read on every creation, including after recreation, because the camera-result handler
		// checks isCrop again.
		isCrop = getIntent().getBooleanExtra(Tag_isCrop, true);

		if (savedInstanceState == null) {
			pic_name = UUID.randomUUID().toString();

			// 启动拍照界面
			cropCameraPhoto(isCrop);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ActivityResult_PicName, pic_name);
	}

	/**
	 * 启动相机拍照，isCropPhoto 决定拍完后是否剪切
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void cropCameraPhoto(boolean isCropPhoto) {
		// A free-space reading under 10 only shows a warning; the capture still goes ahead.
		int shengyu = CoreFileUtils.freeSpaceOnSd();
		String largeFileNotifyFormat = getString(R.string.alert_picturefailedroomnotenough);
		if (shengyu < 10) {
			String notifyTxt = String.format(largeFileNotifyFormat, 10 + "");
			Toast.makeText(CameraTransitionActvity.this, notifyTxt, Toast.LENGTH_SHORT).show();
		}
		try {
			// Both directories are created if missing so createNewFile below can succeed; mkdir
			// makes only the last level, while mkdirs makes the whole chain.
			File dirs = new File(Constant.IMAGEPATH);
			if (!dirs.exists()){
				dirs.mkdir();
			}
			dirs = new File(CorePhotoUtils.getBasePath());
			if (!dirs.exists()){
				dirs.mkdirs();
			}
			// The empty file exists before the camera starts, so getUriFromFile can build the
			// EXTRA_OUTPUT URI for it, and the camera writes the full image into that file.
			File pictureFile = new File(CorePhotoUtils.getPhotoPath(pic_name));
			if (!pictureFile.exists())
				pictureFile.createNewFile();
			Uri photoUri = CoreFileUtils.getUriFromFile(CameraTransitionActvity.this,pictureFile);
			Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			iCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

			// Both request codes launch the same camera intent; the code only decides which branch
			// of onActivityResult handles the photo.
			if (isCropPhoto) {
				// 剪切拍出的照片
				startActivityForResult(iCamera, ActivityResult_CAMERA_CROP_WITH_DATA);
			} else {
				// 不剪切拍出照片
				startActivityForResult(iCamera, ActivityResult_CAMERA_WITH_DATA);
			}
		} catch (IOException e) {
			// If the file cannot be created, the activity ends without a result.
			e.printStackTrace();
			CameraTransitionActvity.this.finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case ActivityResult_CROP_SMALL_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				if (CorePhotoUtils.saveCropResult(intent, pic_name)) {
					setResultBack();
				} else {
					CameraTransitionActvity.this.finish();
				}
			}else{
				CameraTransitionActvity.this.finish();
			}

			break;
		// The file is read after a 100 ms pause. A failed decode ends the activity here. Otherwise
		// the image is rotated by the stored angle and saved over the original, and the saved file
		// goes to the crop when isCrop is true.
		case ActivityResult_CAMERA_CROP_WITH_DATA:
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (resultCode == Activity.RESULT_OK) {

				Bitmap tmpBitmap = CorePhotoUtils.decodeUriAsBitmap(CorePhotoUtils.getPhotoPath(pic_name), 200);
				if (tmpBitmap == null) {
					CameraTransitionActvity.this.finish();
					break;
				}

				int spinAngle = CorePhotoUtils.readPictureDegree(CorePhotoUtils.getPhotoPath(pic_name));
				Matrix matrix = new Matrix();
				matrix.setRotate(spinAngle);
				tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);

				CorePhotoUtils.saveBitmap2file(tmpBitmap, CorePhotoUtils.getPhotoPath(pic_name));

				// Recycled only after saveBitmap2file has written it, since this bitmap is not
				// used again.
				bitmapRecycle(tmpBitmap);
				Uri uri = CoreFileUtils.getUriFromFile(CameraTransitionActvity.this,new File(CorePhotoUtils.getPhotoPath(pic_name)));
				if (isCrop) {
					CorePhotoUtils.cropImageUri(CameraTransitionActvity.this, pic_name, uri, 250, 250, ActivityResult_CROP_SMALL_PICTURE);
				} else {
					setResultBack();
				}
			}else{
				CameraTransitionActvity.this.finish();
			}
			break;
		// The same rotate-and-save steps as above, with 400 passed to the decoder and no crop. A
		// null decode throws at getWidth, and the catch finishes the activity.
		case ActivityResult_CAMERA_WITH_DATA:
			try {
				Thread.sleep(100);
				if (resultCode == Activity.RESULT_OK) {
					Bitmap tmpBitmap = CorePhotoUtils.decodeUriAsBitmap(CorePhotoUtils.getPhotoPath(pic_name), 400);
					int spinAngle = CorePhotoUtils.readPictureDegree(CorePhotoUtils.getPhotoPath(pic_name));
					Matrix matrix = new Matrix();
					matrix.setRotate(spinAngle);
					tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);

					CorePhotoUtils.saveBitmap2file(tmpBitmap, CorePhotoUtils.getPhotoPath(pic_name));
					bitmapRecycle(tmpBitmap);
					setResultBack();
				}else{
					CameraTransitionActvity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				CameraTransitionActvity.this.finish();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Only the name is returned; the file itself sits at CorePhotoUtils.getPhotoPath(pic_name).
	 */
	private void setResultBack() {
		Intent i = new Intent();
		i.putExtra(ActivityResult_PicName, pic_name);
		setResult(RESULT_OK, i);
		CameraTransitionActvity.this.finish();
	}

	private void bitmapRecycle(Bitmap res) {
		res.recycle();
	}

}
