/*
 * Binds image items to grid cells that load each file and mirror the shared ImagePicker selection
 * with a mask and a checkbox. Tapping either the cell or its checkbox area toggles the selection
 * through the picker and refuses additions once the picker's limit is reached.
 */
package com.quarora.widgetlib.media.photo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.ImagePicker;
import com.quarora.widgetlib.media.photo.bean.ImageItem;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewAdapter;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;

import java.util.List;

import net.quarora.crm.corelib.util.imageaware.ImageScheme;

public class ImageGridAdapter extends BaseRecyclerViewAdapter<ImageItem>
{

	private QuaroraImageLoader imageloader = QuaroraImageLoader.getInstance();
	private ImagePicker imagePicker;

	public ImageGridAdapter(Context context, List<ImageItem> items){
		super(context, R.layout.adapter_image_list_item, items);
		imagePicker=ImagePicker.getInstance();
	}

	@Override
	protected void convert(final BaseRecyclerViewHolder holder,final ImageItem data,final int position)
	{

		final CheckBox cbCheck = (CheckBox) holder.getView(R.id.cb_check);
		RoundedImageView ivPhoto = (RoundedImageView) holder.getView(R.id.img_photo);
		View mask = holder.getView(R.id.mask);
		FrameLayout layoutCheck = (FrameLayout) holder.getView(R.id.layout_cb);

		// Wraps the raw path in the file scheme before handing it to the loader.
		imageloader.displayImage(ImageScheme.Scheme.FILE.wrap(data.path), ivPhoto);

		//处理选中状态的显示
		if (imagePicker.getSelectedImages().contains(data))
		{
			// State is read from the picker on every bind, because recycled holders keep the
			// previous item's mask and check.
			mask.setVisibility(View.VISIBLE);
			cbCheck.setChecked(true);
		}
		else
		{
			mask.setVisibility(View.GONE);
			cbCheck.setChecked(false);
		}

		//点击条目切换选中
		holder.getConvertView().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Flips first, then reverts: with a limit of 3 and 3 already selected, a fourth
				// tap shows the toast and unchecks the box without touching the picker.
				cbCheck.setChecked(!cbCheck.isChecked());
				final int limitCount=imagePicker.getSelectLimit();
				if(cbCheck.isChecked()){
					if(imagePicker.getSelectImageCount()>=limitCount){
						Toast.makeText(mContext, String.format("最多选择%s张图片", limitCount), Toast.LENGTH_SHORT).show();
						cbCheck.setChecked(false);
					}else{
						imagePicker.addSelectedImageItem(position,data);
					}
				}else{
					imagePicker.removeSelectedImageItem(position,data);
				}

			}
		});

		// Like the cell listener, this one is set again on each bind, so it captures this
		// binding's position and item and applies the same toggle rule.
		layoutCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cbCheck.setChecked(!cbCheck.isChecked());
				final int limitCount=imagePicker.getSelectLimit();
				if(cbCheck.isChecked()){
					if(imagePicker.getSelectImageCount()>=limitCount){
						Toast.makeText(mContext, String.format("最多选择%s张图片", limitCount), Toast.LENGTH_SHORT).show();
						cbCheck.setChecked(false);
					}else{
						imagePicker.addSelectedImageItem(position,data);
					}
				}else{
					imagePicker.removeSelectedImageItem(position,data);
				}
			}
		});
	}
}
