/*
 * Launches ImageGridActivity and relays its outcome back to its own caller, either passing the
 * picked items straight through or, when isCrop is set, sending the first picked image to a crop
 * step and returning the single cropped file. The request code chosen at launch (9001 without
 * crop, 9002 with crop) routes the result, and the crop result comes back under 9003. pic_name
 * carries the crop output name across these steps and across recreation through the saved state.
 */
package com.quarora.widgetlib.media.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quarora.widgetlib.media.photo.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CorePhotoUtils;

public class ImageTransitionActvity extends Activity
{
	public static final String	Tag_isCrop			= "isCrop";
	public static final String	Tag_isMutiChoice		= "isMutiChoice";
	public static final String	Tag_maxlimit			= "maxlimit";
	public static final String	ActivityResult_PicName		= "pic_name";

	private boolean				isCrop;
	private boolean				isMutiChoice;
	private int					maxlimit;
	/**
	 * Static, so its value is shared by every instance; it gets a fresh UUID only on the crop
	 * path.
	 */
	public static String		pic_name				= "";					//拍照的名字

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
		{
			pic_name = savedInstanceState.getString(ActivityResult_PicName);
		}

		Intent intent = getIntent();
		isMutiChoice = intent.getBooleanExtra(Tag_isMutiChoice, false);
		// The selection limit falls back to 3 when the caller passes none.
		maxlimit = intent.getIntExtra(Tag_maxlimit, 3);
		isCrop = intent.getBooleanExtra(Tag_isCrop, false);

		ImageGridActivity.ActivityIntentExtra mActivityIntentExtra = new ImageGridActivity.ActivityIntentExtra();
		mActivityIntentExtra.isMutiChoice = isMutiChoice;
		mActivityIntentExtra.maxlimit = maxlimit;

		// On recreation the grid was already launched, so returning here avoids opening it a
		// second time; only pic_name is restored.
		if (savedInstanceState != null)
		{
			return;
		}

		if (isCrop)
		{
			pic_name = UUID.randomUUID().toString();
			ImageGridActivity.startActivityForResult(this, mActivityIntentExtra, 9002);
		}
		else
		{
			ImageGridActivity.startActivityForResult(this, mActivityIntentExtra, 9001);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(ActivityResult_PicName, pic_name);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		pic_name = savedInstanceState.getString(ActivityResult_PicName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// 多选图片返回
			case 9001:
				if (resultCode == Activity.RESULT_OK)
				{
					Intent intent = new Intent();
					// Forwards the grid's items under the same extra key, so the caller gets the
					// same result shape as ImagePreviewActivity returns.
					intent.putExtra("extra_result_items", (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items"));
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				else
				{
					finish();
				}

				break;

			// 选图后进入裁剪
			case 9002:
				if (resultCode == Activity.RESULT_OK)
				{
					ArrayList<ImageItem> images = (ArrayList<ImageItem>)data.getSerializableExtra("extra_result_items");
					// Only the first picked image is cropped; the crop output is tied to pic_name
					// so case 9003 can find it.
					Uri uri=CoreFileUtils.getUriFromFile(this, new File(images.get(0).path));
					CorePhotoUtils.cropImageUri(this, pic_name, uri, 250, 250, 9003);
				}
				else
				{
					finish();
				}
				break;
			// 裁剪结果
			case 9003:
				if (resultCode == Activity.RESULT_OK)
				{
					// The cropper may return the bitmap inline in the "data" extra; otherwise it
					// is decoded from the file named by pic_name. If saving fails, no result is set
					// and the relay finishes.
					if (CorePhotoUtils.saveCropResult(data, pic_name))
					{
						Intent intent = new Intent();
						ArrayList<ImageItem> items = new ArrayList<ImageItem>();
						ImageItem item = new ImageItem();
						// The result is a one-item list whose path is built from pic_name,
						// matching the shape of the non-crop result.
						item.name = pic_name;
						item.path = CorePhotoUtils.getPhotoPath(pic_name);
						items.add(item);
						intent.putExtra("extra_result_items", items);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					else
					{
						finish();
					}
				}
				else
				{
					finish();
				}

				break;

			default:
				break;
		}
	}

}
