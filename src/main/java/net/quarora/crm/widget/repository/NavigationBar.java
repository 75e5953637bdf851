/*
 * Keeps a list of navigation items in step with one text view per item inside a horizontally
 * scrolling row. Both are appended and trimmed together, so item i is always shown by child i.
 * Each new item scrolls the bar to its right end.
 */
package net.quarora.crm.widget.repository;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Breadcrumb bar of the levels opened so far ("A > B > C"). Tapping an earlier level drops the
 * levels after it and tells the listener which level is now current.
 */
public class NavigationBar extends HorizontalScrollView {

	public interface OnNavigationListener {
		void onNavigationItemSelect(NavigateAble item);
	}

	private final LinearLayout layout;
	private final List<NavigateAble> items = new ArrayList<NavigateAble>();
	private OnNavigationListener listener;

	public NavigationBar(Context context) {
		this(context, null);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		addView(layout);
	}

	public void setOnNavigationListener(OnNavigationListener listener) {
		this.listener = listener;
	}

	public void addNavigationItem(final NavigateAble item) {
		items.add(item);
		TextView text = new TextView(getContext());
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		text.setPadding(pad, pad, pad, pad);
		// Every item after the first gets a "> " prefix, giving "A", "> B", "> C".
		text.setText(items.size() > 1 ? "> " + item.getNavigateLabel() : item.getNavigateLabel());
		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is looked up at tap time because earlier taps may have removed
				// items. indexOf uses equals, so when equal items repeat the first match wins.
				int index = items.indexOf(item);
				// the current (last) level is already shown
				if (index < 0 || index == items.size() - 1) return;
				// Items are removed from the end until the tapped one is last; for example, with
				// four items and index 1, two are removed.
				while (items.size() > index + 1) {
					items.remove(items.size() - 1);
					layout.removeViewAt(layout.getChildCount() - 1);
				}
				// Called only after trimming, so the listener sees the tapped level as the last
				// entry of getItemList.
				if (listener != null) listener.onNavigationItemSelect(item);
			}
		});
		layout.addView(text);
		// Posted so the scroll runs after the new child has been laid out; scrolling at once would
		// still use the old width.
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(FOCUS_RIGHT);
			}
		});
	}

	public void clearItemViews() {
		items.clear();
		layout.removeAllViews();
	}

	public List<NavigateAble> getItemList() {
		// Returns the internal list rather than a copy, so changes made through it are not
		// mirrored in the views.
		return items;
	}
}
