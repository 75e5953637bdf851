/*
 * Hides a spinner header above the first row and reveals it as the user drags down from the top.
 * The touch handler starts tracking a pull only while the first row is visible. It turns half the
 * finger travel into header padding. On release it either pins the header open and calls the
 * listener, or hides the header again. The refreshing flag stays set until onRefreshComplete, and
 * no pull is tracked meanwhile.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView with pull-to-refresh: pulling down from the top further than the header height shows a
 * spinner and calls the refresh listener; onRefreshComplete hides it again.
 */
public class CustomListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final LinearLayout header;
	private final int headerHeight;
	private OnRefreshListener refreshListener;
	private boolean refreshing = false;
	private boolean refreshAble = true;
	private float startY = -1;

	public CustomListView(Context context) {
		this(context, null);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp in pixels: on a density 2.0 screen this is 100 px, and the spinner below is 3/5 of
		// that, 60 px square.
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		ProgressBar bar = new ProgressBar(context);
		header.addView(bar, new LinearLayout.LayoutParams(headerHeight * 3 / 5, headerHeight * 3 / 5));
		// A top padding of minus the header height pushes the header fully above the list top, so
		// it shows nothing until pulled.
		setHeaderPadding(-headerHeight);
		// Added as not selectable; being a header it is position 0, so getFirstVisiblePosition()
		// == 0 means the top of the list is showing.
		addHeaderView(header, null, false);
	}

	private void setHeaderPadding(int top) {
		header.setPadding(0, top, 0, 0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** Turns pull-to-refresh off, e.g. while rows are being deleted. */
	public void forbidRefresh() {
		refreshAble = false;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeaderPadding(-headerHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches pass through untouched with no listener, with refresh forbidden, or during a
		// refresh; super still gets every event so scrolling works.
		if (refreshListener != null && refreshAble && !refreshing) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// -1 means no pull is being tracked; a press while scrolled down starts none.
					startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
					break;
				case MotionEvent.ACTION_MOVE:
					// Lets a pull begin mid-gesture once scrolling has reached the top.
					if (startY < 0 && getFirstVisiblePosition() == 0) startY = ev.getY();
					if (startY >= 0) {
						// With headerHeight 100, a 240 px drag gives pull 120 and padding min(120,
						// 200) - 100 = 20; the header stops growing at a 400 px drag.
						int pull = (int) (ev.getY() - startY) / 2;
						if (pull > 0) setHeaderPadding(Math.min(pull, headerHeight * 2) - headerHeight);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The same halving: with headerHeight 100, releasing after a drag of 200 px or
					// more starts a refresh.
					if (startY >= 0 && (ev.getY() - startY) / 2 >= headerHeight) {
						refreshing = true;
						setHeaderPadding(0);
						refreshListener.onRefresh();
					} else {
						setHeaderPadding(-headerHeight);
					}
					startY = -1;
					break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
