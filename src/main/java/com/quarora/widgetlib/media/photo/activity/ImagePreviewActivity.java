/*
 * Shows a swipeable pager of the images passed in the intent and lets the user mark each one as
 * selected or as original size, writing the choice into the shared ImagePicker singleton.
 * handleIntent loads the list and start index, initView wires the pager and checkboxes, and the
 * page listener keeps both checkboxes and the "n/total" counter in step with the visible page. The
 * activity also listens to the picker so the confirm button is enabled only while at least one
 * image is selected, and confirm returns the picker's whole selection as the result.
 */
package com.quarora.widgetlib.media.photo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.media.photo.ImagePicker;
import com.quarora.widgetlib.media.photo.adapter.ImagePageAdapter;
import com.quarora.widgetlib.media.photo.bean.ImageItem;
import com.quarora.widgetlib.media.photo.view.ViewPagerFixed;

import java.util.ArrayList;

public class ImagePreviewActivity extends QuaroraBasicActivity implements ImagePicker.OnImageSelectedListener, View.OnClickListener
{

	private ViewPagerFixed			mViewPager;

	private ImagePageAdapter		mAdapter;

	private ImagePicker				imagePicker;

	private ArrayList<ImageItem>	mImageItems;								//预览的图片列表
	private int						mCurrentPosition		= 0;				//当前预览图片的序号
	private Button					mBtnOk;									//确认图片的选择
	private View					mllOrigin;									//原图
	private CheckBox				mcbOrigin;
	private View					mllSelect;									//选择
	private CheckBox				mcbSelect;

	private ArrayList<ImageItem>	selectedImages;							//选中的图片集合

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		// Must run before initView, which reads mImageItems and mCurrentPosition; the start index
		// falls back to 0 when the extra is absent.
		handleIntent();
		//init views
		initView();
	}

	private void handleIntent()
	{
		mCurrentPosition = getIntent().getIntExtra("selected_image_position", 0);
		mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");
		imagePicker = ImagePicker.getInstance();
		selectedImages = imagePicker.getSelectedImages();
	}

	private void initView()
	{
		// The counter shows a 1-based position, e.g. index 2 of 5 items reads "3/5".
		getDefaultNavigation().setTitle(getString(R.string.photo_preview)).setRightButton(String.format("%s/%s", mCurrentPosition + 1, mImageItems.size()), null);
		mViewPager = (ViewPagerFixed) findViewById(R.id.viewpager);
		mllOrigin = findViewById(R.id.ll_origin);
		mcbOrigin = (CheckBox) findViewById(R.id.cb_origin);
		mllSelect = findViewById(R.id.ll_select);
		mcbSelect = (CheckBox) findViewById(R.id.cb_select);
		mBtnOk = (Button) findViewById(R.id.btn_confirm);

		mBtnOk.setOnClickListener(this);
		mllOrigin.setOnClickListener(this);
		mllSelect.setOnClickListener(this);

		imagePicker.addOnImageSelectedListener(this);

		mAdapter = new ImagePageAdapter(this, mImageItems);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{//页面滑动监听，刷新每个选中状态
					@Override
					public void onPageSelected(int position)
					{
						// Each page change re-reads the selected state from the picker and the
						// original flag from the item, since one pair of checkboxes serves every
						// page.
						mCurrentPosition = position;
						ImageItem item = mImageItems.get(mCurrentPosition);
						mcbSelect.setChecked(imagePicker.isSelect(item));
						mcbOrigin.setChecked(item.isOrigin == 1);
						getDefaultNavigation().setRightButton(String.format("%s/%s", mCurrentPosition + 1, mImageItems.size()), null);
					}
				});
		mViewPager.setAdapter(mAdapter);
		// Jumps without animation; the lines below then set the checkboxes for the starting item
		// directly.
		mViewPager.setCurrentItem(mCurrentPosition, false);
		ImageItem item = mImageItems.get(mCurrentPosition);
		mcbSelect.setChecked(imagePicker.isSelect(item));
		mcbOrigin.setChecked(item.isOrigin == 1);
		// The callback ignores its arguments and only reads the picker's count, so placeholder
		// values are enough to set the initial button state.
		onImageSelected(0, null, false);//初始化确认按钮状态
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in initView so the shared picker no longer calls back into
		// this activity once it is gone.
		imagePicker.removeOnImageSelectedListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.ll_select)
		{
			ImageItem imageItem = mImageItems.get(mCurrentPosition);
			// The checkbox is flipped first, and its new state then decides whether the item is
			// added to or removed from the picker.
			mcbSelect.setChecked(!mcbSelect.isChecked());
			if (mcbSelect.isChecked())
			{
				imagePicker.addSelectedImageItem(mCurrentPosition, imageItem);
			}
			else
			{
				imagePicker.removeSelectedImageItem(mCurrentPosition, imageItem);
			}
			return;
		}
		if (v.getId() == R.id.ll_origin)
		{
			ImageItem imageItem = mImageItems.get(mCurrentPosition);
			mcbOrigin.setChecked(!mcbOrigin.isChecked());
			imageItem.isOrigin = mcbOrigin.isChecked() ? 1 : 0;
			// Matches by path rather than by reference, so the flag also reaches the entry in the
			// picker's selection that stands for the same file; only the first match is updated.
			for (ImageItem im : imagePicker.getSelectedImages())
			{
				if (im.path != null && im.path.equals(imageItem.path))
				{
					im.isOrigin = mcbOrigin.isChecked() ? 1 : 0;
					break;
				}
			}
			return;
		}
		if (v.getId() == R.id.btn_confirm)
		{
			Intent intent = new Intent();
			intent.putExtra("extra_result_items", imagePicker.getSelectedImages());
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
	}

	@Override
	public void onImageSelected(int position, ImageItem item, boolean isAdd)
	{
		if (imagePicker.getSelectImageCount() > 0)
		{
			mBtnOk.setEnabled(true);
			mBtnOk.setTextColor(Color.parseColor("#ffffff"));
		}
		else
		{
			mBtnOk.setTextColor(Color.parseColor("#66ffffff"));
			mBtnOk.setEnabled(false);
		}
	}
}
