package net.quarora.crm.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Pull-to-refresh list that also asks for more rows when scrolled to its end (foot) or back to its
 * first row (head). A foot load runs until the adapter's data changes.
 */
public class ScrollRefreshListView extends CustomListView {

	public interface OnScrollFootListener {
		/** Loads more rows from the local store; false when there were none. */
		boolean loadFromLocal();

		/** Starts a server request for more rows; false when none was started. */
		boolean loadFromService();
	}

	public interface OnScrollHeadListener {
		void onScrollHead();
	}

	protected boolean footLoadingAble = true;
	private boolean footLoading = false;
	private OnScrollFootListener scrollFootListener;
	private OnScrollHeadListener scrollHeadListener;
	private BaseAdapter current;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			footLoading = false;
		}
	};

	public ScrollRefreshListView(Context context) {
		this(context, null);
	}

	public ScrollRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != SCROLL_STATE_IDLE || getCount() == 0) return;
				if (getLastVisiblePosition() >= getCount() - 1) {
					onScrollFoot();
				} else if (getFirstVisiblePosition() == 0 && scrollHeadListener != null) {
					scrollHeadListener.onScrollHead();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void onScrollFoot() {
		if (!footLoadingAble || footLoading || scrollFootListener == null) return;
		if (scrollFootListener.loadFromLocal()) return;
		footLoading = scrollFootListener.loadFromService();
	}

	public void setAdapter(BaseAdapter adapter) {
		if (current != null) current.unregisterDataSetObserver(observer);
		current = adapter;
		super.setAdapter(adapter);
		if (adapter != null) adapter.registerDataSetObserver(observer);
	}

	public void setOnScrollFootListener(OnScrollFootListener listener) {
		this.scrollFootListener = listener;
	}

	public void setOnScrollHeadListener(OnScrollHeadListener listener) {
		this.scrollHeadListener = listener;
	}

	public void setFootLoadingAble(boolean able) {
		this.footLoadingAble = able;
	}
}
