/*
 * A full-screen overlay holds a dimmed backdrop and a grid of tab entries. show and dismiss
 * animate the backdrop and grid in or out. The container is hidden only after the slide-out
 * finishes. addTabsAndRefresh merges models into one list shared with the grid adapter, skipping
 * ids that are already present. A tap on a grid cell dismisses the menu first and then fires that
 * entry's event. A tap on the backdrop only dismisses.
 */
package net.quarora.crm.widget.dynamic.tabmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.quarora.widgetlib.common.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;

public class TabMenuContainer extends FrameLayout {

	/**
	 * The adapter holds this same list instance, so changes here show once notifyDataSetChanged is
	 * called.
	 */
	private List<ITabMenuModel> gridtabs = new ArrayList<ITabMenuModel>();
	private NoScrollGridView gridview;
	private View alphaView;
	private TabAdapter adapter;
	/**
	 * Tracks the requested state, not the real visibility: it turns false as soon as dismiss
	 * starts, while the slide-out is still playing.
	 */
	private boolean isNavShown = false;

	/**
	 * Field initializers run after the super constructor, so getContext() is already set here.
	 */
	Animation anim_alpha_in = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alaph_in);
	Animation anim_alpha_out = AnimationUtils.loadAnimation(getContext(), R.anim.anim_alaph_out);
	Animation anim_translate_topin = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_topin);
	Animation anim_translate_topout = AnimationUtils.loadAnimation(getContext(), R.anim.anim_translate_topout);

	/**
	 * Overrides the View meaning so callers get the menu's open or closed flag.
	 */
	@Override
	public boolean isShown() {
		return isNavShown;
	}

	public TabMenuContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mInflater.inflate(R.layout.layout_tabmenu, this);

		gridview = (NoScrollGridView) findViewById(R.id.tabmenu_gridview);

		alphaView = findViewById(R.id.tabmenu_alphaview);
		alphaView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TabMenuContainer.this.dismiss();
			}
		});
		adapter = new TabAdapter(context, gridtabs);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(itemClickListener);

		// hide the whole container once the slide-out animation has finished
		anim_translate_topout.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding is deferred to here so the slide-out stays visible while it runs; show
				// makes the container visible at once.
				TabMenuContainer.this.setVisibility(View.GONE);
			}
		});
	}

	public void show() {
		this.isNavShown = true;
		this.alphaView.startAnimation(anim_alpha_in);
		this.gridview.startAnimation(anim_translate_topin);
		TabMenuContainer.this.setVisibility(VISIBLE);
	}

	public void dismiss() {
		this.isNavShown = false;
		this.alphaView.startAnimation(anim_alpha_out);
		this.gridview.startAnimation(anim_translate_topout);
	}

	/**
	 * Ids come from getModelId. tempmap is built only from entries present before the call, so
	 * duplicates inside tabs itself are all added. Example: existing [A], tabs [A, B, B] gives [A,
	 * B, B].
	 */
	public void addTabsAndRefresh(List<ITabMenuModel> tabs) {
		if (tabs == null)
			return;
		Map<String, ITabMenuModel> tempmap = new HashMap<String, ITabMenuModel>();
		for (ITabMenuModel item : gridtabs) {
			tempmap.put(item.getModelId(), item);
		}
		for (ITabMenuModel item : tabs) {
			if (tempmap.containsKey(item.getModelId()))
				continue;
			gridtabs.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	public void clearTabs() {
		gridtabs.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each cell is a TabMenuItemView, and its Builder is kept as the view tag so recycled cells
	 * can be refilled.
	 */
	static class TabAdapter extends BaseAdapter {

		List<ITabMenuModel> gridtabs;
		Context context;

		public TabAdapter(Context context, List<ITabMenuModel> gridtabs) {
			this.gridtabs = gridtabs;
			this.context = context;
		}

		@Override
		public int getCount() {
			return gridtabs.size();
		}

		@Override
		public ITabMenuModel getItem(int position) {
			return gridtabs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are unused; clicks are resolved by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TabMenuItemView.Builder builder;
			View view = null;
			if (convertView == null) {
				builder = new TabMenuItemView.Builder(context);
				view = builder.create();
				view.setTag(builder);
			} else {
				view = convertView;
				// On reuse, the stored builder is overwritten with the current item's values
				// before they are applied.
				builder = (TabMenuItemView.Builder) view.getTag();
			}
			ITabMenuModel tabMenuModel = getItem(position);
			builder.setLabel(tabMenuModel.getLabel());
			builder.setResource(tabMenuModel.getResourceId());
			// setBuilder does not apply the event; selection is handled by itemClickListener
			// instead.
			builder.setEvent(tabMenuModel.getEvent());
			builder.setLogo(tabMenuModel.getLogo());
			((TabMenuItemView) view).setBuilder(builder);
			return view;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dismiss runs first, so the menu closes even when the item or its event is null.
			TabMenuContainer.this.dismiss();
			ITabMenuModel item = (ITabMenuModel) parent.getItemAtPosition(position);
			if (item == null)
				return;
			TabMenuEvent event = item.getEvent();
			if (event != null)
				event.onSelect();
		}
	};
}
