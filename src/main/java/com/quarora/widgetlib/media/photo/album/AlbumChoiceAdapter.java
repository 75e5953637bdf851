/*
 * Fills a grid with an album's photos as square thumbnails, each with a checkbox. getView reuses
 * cell views through a ViewHolder, which sizes the image once when a cell is inflated and rebinds
 * the image, checked state and click handlers on every bind. Tapping the checkbox area toggles the
 * photo's selection, gated by an optional listener that can refuse the change. Tapping elsewhere
 * opens a full-screen pager over every album photo, starting at that one. Selection lives on the
 * AlbumPhotoItem objects, so it survives view recycling.
 */
package com.quarora.widgetlib.media.photo.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarora.widgetlib.R;
import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUri;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUriParams;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;

public class AlbumChoiceAdapter extends BaseAdapter {

	private Context context;
	private AlbumIndexItem album;
	private boolean isMutipleChoice  = false;
	private OnCheckBoxSelectedListener onCheckBoxSelectedListener;
	private int width_item;
	
	private QuaroraImageLoader imageloader;

	/**
	 * The context must be an Activity, because it is cast to one to read the screen size; any
	 * other Context throws ClassCastException here.
	 */
	public AlbumChoiceAdapter(Context context, AlbumIndexItem album,
			boolean isMutipleChoice, GridView gv_img) {
		this.context = context;
		this.album = album;
		this.isMutipleChoice = isMutipleChoice;
		
		// Cell side is a quarter of the screen width after 5dp is taken off; on a 1080px screen
		// where dip2px returns 15, (1080 - 15) / 4 = 266px with integer division.
		width_item = (CoreScreenUtil.getWidHei((Activity) context).widthPixels - CoreScreenUtil.dip2px(context, 5)) / 4;
		imageloader = QuaroraImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return album.getBitList().size();
	}

	@Override
	public AlbumPhotoItem getItem(int position) {
		return album.getBitList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AlbumPhotoItem photoItem = getItem(position);
		ViewHolder holder = null;
		// A cell is inflated only when no recycled view is offered; otherwise the holder kept in
		// its tag is reused, and both paths end in a full rebind by setValue.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_album_choice, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setValue(convertView, photoItem, position);
		return convertView;
	}

	/**
	 * Keeps one cell's view lookups, so findViewById runs once per inflated cell rather than on
	 * each bind.
	 */
	class ViewHolder {

		public void init(View view) {
			iv_photo = (RoundedImageView) view.findViewById(R.id.item_albumselected_photo);
			cb_selected = (CheckBox) view
					.findViewById(R.id.item_albumselected_cb);
			cb_layout = (LinearLayout) view
					.findViewById(R.id.item_albumselected_cblayout);
			
			// 动态设置iv_photo的宽高
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)iv_photo.getLayoutParams();
			params.height = width_item;
			params.width = width_item;
			iv_photo.setLayoutParams(params);
		}

		public void setValue(View view, final AlbumPhotoItem photoItem, final int position) {
			// The grey placeholder goes in first so a recycled cell does not show its previous
			// photo while the new file loads.
			iv_photo.setImageResource(R.drawable.bg_gray_rd);
			String path = photoItem.getPath();
			imageloader.displayImage(ImageScheme.Scheme.FILE.wrap(path), iv_photo);
			cb_selected.setVisibility(View.VISIBLE);
			cb_layout.setVisibility(View.VISIBLE);
			cb_selected.setChecked(photoItem.isSelect());
			// The checkbox ignores taps itself, so every toggle passes through the cb_layout
			// handler and its validation.
			cb_selected.setClickable(false);
			cb_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The target state is the inverse of what the checkbox shows, which was synced
					// from photoItem.isSelect() above.
					boolean isSelected = !cb_selected.isChecked();
					if (onCheckBoxSelectedListener != null) {
						// Only when validate returns true is onSelected called and the checkbox
						// and item flipped; a refusal leaves both unchanged.
						if (onCheckBoxSelectedListener
								.validate(isSelected)) {
							onCheckBoxSelectedListener
									.onSelected(position, isSelected);
							cb_selected.setChecked(isSelected);
							photoItem.setSelect(isSelected);
						}
					} else {
						// With no listener set, every toggle is applied directly.
						cb_selected.setChecked(isSelected);
						photoItem.setSelect(isSelected);
					}
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The pager receives the paths of all photos in the album, selected or not,
					// and opens at this cell's position.
					List<ImageUri> list = new ArrayList<ImageUri>();
					for (AlbumPhotoItem albumPhoto : album.getBitList()) {
						String path = albumPhoto.getPath();
						list.add(new ImageUri(null, path));
					}
					Intent it = new Intent();
					it.setClass(context, ImageViewPagerActivity.class);
					it.putExtra("saveAble", false);
					it.putExtra("defaultPosition", position);
					it.putExtra("ImageUriParams", new ImageUriParams(list));
					it.putExtra("saveAble", false);
					context.startActivity(it);
				}
			});
		}

		CheckBox cb_selected;
		RoundedImageView iv_photo;
		LinearLayout cb_layout;
	}


	/**
	 * validate is asked before a toggle to the given state; onSelected runs only after approval,
	 * before the checkbox and item are updated.
	 */
	public interface OnCheckBoxSelectedListener {
		public boolean validate(boolean isSelected);

		public void onSelected(int position, boolean isselected);
	}

	public void setOnCheckBoxSelectedListener(
			OnCheckBoxSelectedListener onCheckBoxSelectedListener) {
		this.onCheckBoxSelectedListener = onCheckBoxSelectedListener;
	}
}
