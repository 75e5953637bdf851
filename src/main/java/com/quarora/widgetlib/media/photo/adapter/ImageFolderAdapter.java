/*
 * Binds a list of image folders to rows showing each folder's name and image count, marking one
 * row as chosen with a check icon.
 */
package com.quarora.widgetlib.media.photo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.common.adapter.BaseViewCommonAdapter;
import com.quarora.widgetlib.common.adapter.BaseViewHolder;
import com.quarora.widgetlib.media.photo.bean.ImageFolder;

import java.util.List;

public class ImageFolderAdapter extends BaseViewCommonAdapter<ImageFolder>
{

	/**
	 * Starts at 0, so the first folder is marked until another index is set.
	 */
	private int lastSelected = 0;

	public ImageFolderAdapter(Context context, List<ImageFolder> folders)
	{
		super(context, R.layout.adapter_folder_list_item, folders);
	}

	@Override
	protected void convert(BaseViewHolder holder, ImageFolder data, int position)
	{
		ImageView ivCheck = (ImageView) holder.getView(R.id.img_check);
		TextView tvName = (TextView) holder.getView(R.id.tv_name);
		TextView tvCount = (TextView) holder.getView(R.id.tv_count);

		tvName.setText(data.name);
		tvCount.setText(data.images.size() + "张");
		ivCheck.setVisibility(lastSelected == position ? View.VISIBLE : View.INVISIBLE);

	}

	public void setSelectIndex(int index)
	{
		// Skips the full redraw when the index has not changed; otherwise every row rebinds, so
		// the old mark hides and the new one shows.
		if (lastSelected == index) { return; }
		lastSelected = index;
		notifyDataSetChanged();
	}

	public int getSelectIndex()
	{
		return lastSelected;
	}
}
