/*
 * Sits between a caller and AlbumIndexActivity. It forwards the choice options from its own
 * intent, starts the album, and turns what the album returns into its own result. Without
 * cropping, the album's result intent is handed back as is. With cropping, the first chosen file
 * is sent to a 250 by 250 crop, and the cropped image is saved under pic_name before returning.
 * pic_name is a fresh UUID for each new launch and survives recreation through the saved-state
 * bundle, because both the crop output and the returned paths are derived from it.
 */
package com.quarora.widgetlib.media.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quarora.widgetlib.media.photo.album.AlbumIndexActivity;

import java.io.File;
import java.util.UUID;

import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CorePhotoUtils;

public class AlbumTransitionActvity extends Activity {

	private String type;

	private boolean isMutiChoice;

	private int maxlimit;

	/**
	 * Static, so all instances share it and callers can read it once the result arrives;
	 * CorePhotoUtils.getPhotoPath turns it into the cropped photo's path.
	 */
	public static String pic_name = "";

	public static final int ActivityResult_AlbumIndex = 1003;

	public static final int ActivityResult_AlbumIndexCrop = 1004;

	public static final int ActivityResult_CROP_SMALL_PICTURE = 22222;

	public static final String ActivityResult_PicName = "pic_name";

	public static final String Tag_isCrop = "isCrop";

	public static final String Tag_labelId = "labelId";

	public static final String Tag_maxlimit = "maxlimit";

	public static final String Tag_ids = "ids";

	public static final String Tag_uris = "uris";

	public static final String Tag_isMutiChoice = "isMutiChoice";

	public static final String Tag_Type = "type";

	private String labelId;

	private boolean isCrop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// The value read here is kept and the album, which is already open, is not started
			// again. onRestoreInstanceState runs after onCreate and sets it from the bundle again.
			pic_name = savedInstanceState.getString(ActivityResult_PicName);
		}

		Intent intent = getIntent();
		isMutiChoice = intent.getBooleanExtra(Tag_isMutiChoice, false);
		// Defaults when the extras are absent: single choice, a limit of 3, and cropping on.
		maxlimit = intent.getIntExtra(Tag_maxlimit, 3);
		String[] uris = intent.getStringArrayExtra(Tag_uris);
		isCrop = intent.getBooleanExtra(Tag_isCrop, true);
		type = intent.getStringExtra(Tag_Type);

		// A recreated activity only restores its fields and waits for the album's result, so it
		// neither starts a second album nor replaces pic_name.
		if (savedInstanceState != null) {
			return;
		}
		// Each fresh launch gets its own file name, so one crop does not write to another launch's
		// file.
		pic_name = UUID.randomUUID().toString();

		// 启动图库界面
		Intent cameraIntent = new Intent(AlbumTransitionActvity.this, AlbumIndexActivity.class);
		cameraIntent.putExtra(Tag_isMutiChoice, isMutiChoice);
		cameraIntent.putExtra(Tag_maxlimit, maxlimit);
		cameraIntent.putExtra(Tag_uris, uris);
		cameraIntent.putExtra(Tag_isCrop, isCrop);
		// The request code records whether to crop, so onActivityResult takes the right path even
		// after recreation.
		if (isCrop) {
			startActivityForResult(cameraIntent, ActivityResult_AlbumIndexCrop);
		} else {
			startActivityForResult(cameraIntent, ActivityResult_AlbumIndex);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("onSaveInstanceState");
		// Saved so a recreated activity still knows which file the crop writes to.
		outState.putString(ActivityResult_PicName, pic_name);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		System.out.println("onRestoreInstanceState");
		pic_name = savedInstanceState.getString(ActivityResult_PicName);
	}

	/**
	 * Each cancelled or failed step finishes without calling setResult, which reaches the caller
	 * as RESULT_CANCELED.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case ActivityResult_CROP_SMALL_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// The crop activity may return the image in the "data" extra. Otherwise it is
				// decoded from the file at pic_name's photo path. The result is set only when the
				// save succeeds; otherwise the activity finishes without one.
				if (CorePhotoUtils.saveCropResult(intent, pic_name)) {
					setResultBack();
				} else {
					AlbumTransitionActvity.this.finish();
				}
			} else {
				AlbumTransitionActvity.this.finish();
			}
			break;
		// Only the first path in the album's uris is cropped, to 250 by 250, with the output tied
		// to pic_name, and the crop answers under ActivityResult_CROP_SMALL_PICTURE. A missing or
		// empty array throws, and the exception is caught and printed here.
		case ActivityResult_AlbumIndexCrop:
			if (resultCode == Activity.RESULT_OK) {
				try {
					String[] imageUris = null;
					imageUris = intent.getStringArrayExtra(Tag_uris);
					File f = new File(imageUris[0]);
					Uri uri = CoreFileUtils.getUriFromFile(AlbumTransitionActvity.this,f);
					CorePhotoUtils.cropImageUri(AlbumTransitionActvity.this, pic_name, uri, 250, 250, ActivityResult_CROP_SMALL_PICTURE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				AlbumTransitionActvity.this.finish();
			}
			break;
		// Without cropping, the album's own result intent becomes this activity's result.
		case ActivityResult_AlbumIndex:
			if (resultCode == Activity.RESULT_OK) {
				try {
					String[] ids = intent.getStringArrayExtra(Tag_ids);
					String[] imageUris = intent.getStringArrayExtra(Tag_uris);
					String labelId = intent.getStringExtra(Tag_labelId);
					Intent choicesIntent = new Intent();
					choicesIntent.putExtra(Tag_ids, ids);
					choicesIntent.putExtra(Tag_uris, imageUris);
					choicesIntent.putExtra(Tag_labelId, labelId);
					setResult(Activity.RESULT_OK, intent);
					AlbumTransitionActvity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				AlbumTransitionActvity.this.finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns one image in the same shape the album uses: ids holds pic_name and uris holds its
	 * photo path, beside the plain pic_name extra.
	 */
	private void setResultBack() {
		Intent intent = new Intent();
		intent.putExtra(ActivityResult_PicName, pic_name);
		intent.putExtra(Tag_ids, new String[] { pic_name });
		intent.putExtra(Tag_uris, new String[] { CorePhotoUtils.getPhotoPath(pic_name) });
		setResult(RESULT_OK, intent);
		AlbumTransitionActvity.this.finish();
	}

}
