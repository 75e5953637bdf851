/*
 * Shows a grid of photos with an optional trailing "add" tile and an optional "reduce" tile that
 * switches the grid into delete mode. The caller's list is copied into gridData by init, and the
 * placeholder tiles are appended after it; every count and item lookup reads that copy. getView
 * decides from the position whether a cell is a photo, the add tile or the reduce tile. In delete
 * mode, photo cells show a badge, and a click reports onReduceClick instead of onItemClick. Tiles
 * toggle isReducing and call notifyDataSetChanged, which rebuilds gridData before redrawing.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class PhotoGridViewAdapter extends BaseAdapter {

	private OnGridItemClickListener onGridItemClickListener;
	/**
	 * These flags decide whether the add and reduce tiles are appended; a change made through the
	 * setters only shows after the next init, which notifyDataSetChanged runs.
	 */
	private boolean operatorAdd = false;
	private boolean operatorReduce = false;

	int viewResource = R.layout.item_photo_grid;

	protected class ViewHolder {
		ImageView icon;
		ImageView reduce;
	}

	/**
	 * data is the caller's list, and gridData is rebuilt from it by init; edits to data appear
	 * only after notifyDataSetChanged.
	 */
	List<ImageUri> data;
	private List<ImageUri> gridData = new ArrayList<ImageUri>();
	Context context;
	QuaroraImageLoader imageLoader;

	/**
	 * True while the grid is in delete mode; the reduce tile toggles it, the add tile clears it,
	 * and init clears it once data is empty.
	 */
	boolean isReducing = false;
	/**
	 * When allCanReduce is false, positions up to and including this index get no delete badge and
	 * ignore clicks; the default 0 protects the first photo.
	 */
	private int disableReducePosition = 0;
	private boolean allCanReduce = false;

	private int res_default = R.drawable.bg_icon_background;
	private int res_add = R.drawable.img_grid_picture_add;
	private int res_reduce = R.drawable.img_grid_picture_delete;

	public PhotoGridViewAdapter(Context context, List<ImageUri> data, boolean operatorAdd, boolean operatorReduce) {
		super();
		this.data = data;
		this.context = context;
		setOperatorReduce(operatorReduce);
		setOperatorAdd(operatorAdd);
		imageLoader = QuaroraImageLoader.getInstance();
		init();
		setViewResource(viewResource);
	}

	public PhotoGridViewAdapter(Context context, List<ImageUri> data, boolean operatorAdd, boolean operatorReduce, int res_default, int res_add, int res_reduce) {
		super();
		this.data = data;
		this.context = context;
		this.operatorReduce = operatorReduce;
		this.operatorAdd = operatorAdd;
		this.res_default = res_default;
		this.res_add = res_add;
		this.res_reduce = res_reduce;
		imageLoader = QuaroraImageLoader.getInstance();
		init();
		setViewResource(viewResource);
	}

	/**
	 * Rebuilds gridData in this order: the photos, then the add placeholder, then the reduce
	 * placeholder. getView relies on this order to find the tiles from the end.
	 */
	public void init() {
		gridData.clear();
		gridData.addAll(data);
		if (data.size() == 0) {
			isReducing = false;
		}
		if (isOperatorAdd()) {
			// Placeholders are empty ImageUri entries; getView routes their positions to
			// setAddItem or setReduceItem, so setData never sees them.
			gridData.add(new ImageUri("", ""));
		}
		if (isOperatorReduce()) {
			// The reduce tile appears only when there is at least one photo to remove.
			if (data.size() > 0) {
				gridData.add(new ImageUri("", ""));
			}
		}
	}

	public void setDisableReducePosition(int index) {
		this.disableReducePosition = index;
	}

	public void setAllCanReduce(boolean allReduce) {
		this.allCanReduce = allReduce;
	}

	public void setViewResource(int viewResource) {
		this.viewResource = viewResource;
	}

	@Override
	public void notifyDataSetChanged() {
		// gridData must be rebuilt before the base call, or getCount would still report the old
		// size while views redraw.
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
			initItemView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		System.out.println("grid position = " + position);
		final ImageUri dalex = getItem(position);
		// Example: with 3 photos and both tiles, getCount is 5, so position 4 is the reduce tile,
		// 3 is the add tile and 0 to 2 are photos; with 0 photos, getCount is 1 and position 0 is
		// the add tile.
		if (isOperatorAdd() && isOperatorReduce()) {
			if (data.size() > 0) {
				if (position == getCount() - 1) {
					setReduceItem(convertView, holder);
				} else if (position == getCount() - 2) {
					setAddItem(convertView, holder);
				} else {
					setData(position, convertView, holder, dalex);
				}
			} else {
				if (position == getCount() - 1) {
					setAddItem(convertView, holder);
				} else {
					setData(position, convertView, holder, dalex);
				}
			}
		} else if (isOperatorAdd()) {
			if (position == getCount() - 1) {
				setAddItem(convertView, holder);
			} else {
				setData(position, convertView, holder, dalex);
			}
		} else if (isOperatorReduce()) {
			// With no photos there is no reduce tile and getCount is 0, so this branch leaves no
			// position unhandled.
			if (data.size() > 0) {
				if (position == getCount() - 1) {
					setReduceItem(convertView, holder);
				} else {
					setData(position, convertView, holder, dalex);
				}
			}
		} else {
			setData(position, convertView, holder, dalex);
		}
		return convertView;
	}

	public void initItemView(ViewHolder holder, View convertView) {
		holder.icon = (ImageView) convertView.findViewById(R.id.item_grid_icon);
		holder.reduce = (ImageView) convertView.findViewById(R.id.item_grid_reduce);
	}

	/**
	 * Binds one photo cell. Every branch sets the badge visibility and replaces the click
	 * listener, so a recycled view never keeps the state of an earlier cell.
	 */
	public void setData(final int position, View convertView, ViewHolder holder, final ImageUri dalex) {
		// The default drawable is set before loading, so a recycled view does not briefly show its
		// previous photo.
		holder.icon.setBackgroundResource(res_default);
		holder.icon.setImageResource(res_default);
		// A non-empty local path is loaded as a file; otherwise the image is fetched from the
		// remote file service by its upload value.
		if (!TextUtils.isEmpty(dalex.getLocalPath())) {
			imageLoader.displayImage(ImageScheme.Scheme.FILE.wrap(dalex.getLocalPath()), holder.icon);
		} else {
			imageLoader.displayImage("http://files.example:701/api/fileservice/read?filetype=1&fileid=" + dalex.getUploadUrl(), holder.icon);
		}
		if (isReducing) {
			if (allCanReduce) {
				holder.reduce.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onGridItemClickListener != null) {
							onGridItemClickListener.onReduceClick(position, dalex);
						}
					}
				});
			} else {
				// Example: with disableReducePosition 1, positions 0 and 1 stay protected and
				// position 2 shows the badge.
				if (position <= disableReducePosition) {
					holder.reduce.setVisibility(View.INVISIBLE);
					// An empty listener is set, not none, so that a listener left over from a
					// recycled cell cannot fire.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
				} else {
					holder.reduce.setVisibility(View.VISIBLE);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (onGridItemClickListener != null) {
								onGridItemClickListener.onReduceClick(position, dalex);
							}
						}
					});
				}
			}
		} else {
			holder.reduce.setVisibility(View.GONE);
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

	/**
	 * Binds the add tile and hides the badge, since the tile's view may be recycled from a photo
	 * cell.
	 */
	private void setAddItem(View convertView, ViewHolder holder) {
		holder.icon.setImageResource(res_add);
		holder.icon.setBackgroundResource(res_add);
		holder.reduce.setVisibility(View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In delete mode, tapping add leaves delete mode instead of asking for a new
				// photo.
				if (isReducing) {
					isReducing = !isReducing;
					notifyDataSetChanged();
				} else {
					if (onGridItemClickListener != null) {
						onGridItemClickListener.onAddClick();
					}
				}
			}
		});
	}

	private void setReduceItem(View convertView, ViewHolder holder) {
		holder.icon.setImageResource(res_reduce);
		holder.icon.setBackgroundResource(res_reduce);
		holder.reduce.setVisibility(View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips delete mode, and the redraw shows or hides the badges on every
				// photo cell.
				isReducing = !isReducing;
				notifyDataSetChanged();
			}
		});
	}

	public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
		this.onGridItemClickListener = onGridItemClickListener;
	}

	public boolean isOperatorReduce() {
		return operatorReduce;
	}

	public void setOperatorReduce(boolean operatorReduce) {
		this.operatorReduce = operatorReduce;
	}

	public boolean isOperatorAdd() {
		return operatorAdd;
	}

	public void setOperatorAdd(boolean operatorAdd) {
		this.operatorAdd = operatorAdd;
	}

	/**
	 * Callbacks receive positions within gridData; photo positions match indices in data, because
	 * photos come first.
	 */
	public interface OnGridItemClickListener {
		public void onItemClick(View v, int position);

		public void onAddClick();

		public void onReduceClick(int position, ImageUri object);
	}

}
