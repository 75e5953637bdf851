/*
 * Shows a read-only grid of photos with no add or delete controls. The caller's list is copied
 * into gridData, and notifyDataSetChanged recopies it before redrawing. An inner view holder binds
 * each cell, and a click on a cell is reported to the listener with its position.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUri;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;

public class PhotoGridViewDetailAdapter extends BaseAdapter {

	private OnGridItemClickListener onGridItemClickListener;

	int viewResource = R.layout.item_photo_grid;

	List<ImageUri> data;
	private List<ImageUri> gridData = new ArrayList<ImageUri>();
	Context context;
	QuaroraImageLoader imageLoader;

	public PhotoGridViewDetailAdapter(Context context, List<ImageUri> data) {
		super();
		this.data = data;
		this.context = context;
		imageLoader = QuaroraImageLoader.getInstance();
		init();
		setViewResource(viewResource);
	}

	/**
	 * The copy is what getCount and getItem read, so changes to data show only after
	 * notifyDataSetChanged.
	 */
	private void init() {
		gridData.clear();
		gridData.addAll(data);
	}

	public void setViewResource(int viewResource) {
		this.viewResource = viewResource;
	}

	@Override
	public void notifyDataSetChanged() {
		init();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return gridData.size();
	}

	@Override
	public ImageUri getItem(int position) {
		return gridData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(viewResource, null);
			holder = new ViewHolder();
			// The delete badge is hidden once, when the view is inflated, because this grid never
			// offers deletion.
			holder.initItemView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageUri dalex = getItem(position);
		holder.setData(position, convertView, holder, dalex);
		if (parent.getChildCount() != position) {
			return convertView;
		}
		return convertView;
	}

	/**
	 * This is a non-static inner class, so it can use the adapter's imageLoader and listener
	 * directly.
	 */
	private class ViewHolder {
		ImageView icon;
		ImageView reduce;

		private void initItemView(ViewHolder holder, View convertView) {
			holder.icon = (ImageView) convertView.findViewById(R.id.item_grid_icon);
			holder.reduce = (ImageView) convertView.findViewById(R.id.item_grid_reduce);
			holder.reduce.setVisibility(View.GONE);
		}

		private void setData(final int position, View convertView, ViewHolder holder, final ImageUri dalex) {
			// The placeholder is reset first, so a recycled view does not keep its previous photo
			// while the new one loads.
			holder.icon.setBackgroundResource(R.drawable.bg_icon_background);
			holder.icon.setImageResource(R.drawable.bg_icon_background);
			// Only null sends the image to the thumbnail scheme with its upload value; any
			// non-null local path, even empty, is loaded as a file.
			if (dalex.getLocalPath() != null) {
				imageLoader.displayImage(ImageScheme.Scheme.FILE.wrap(dalex.getLocalPath()), holder.icon);
			} else {
				imageLoader.displayImage(ImageScheme.Scheme.THUM.wrap(dalex.getUploadUrl()), holder.icon);
			}
			// The listener is replaced on every bind, so a recycled view reports its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onGridItemClickListener != null) {
						onGridItemClickListener.onItemClick(v, position);
					}
				}
			});
		}
	}

	public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
		this.onGridItemClickListener = onGridItemClickListener;
	}

	public interface OnGridItemClickListener {
		public void onItemClick(View v, int position);
	}

}
