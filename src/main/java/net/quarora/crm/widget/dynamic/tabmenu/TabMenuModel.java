/*
 * An immutable-id tab entry whose image comes from a drawable resource, a logo id or a preset
 * Drawable, chosen by constructor. Its model id is the label, so entries with equal labels count
 * as duplicates in the container.
 */
package net.quarora.crm.widget.dynamic.tabmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class TabMenuModel implements ITabMenuModel {
	private String label;
	private TabMenuEvent event;
	private Drawable drawable;
	private int resource;
	private String logo;

	public TabMenuModel(Context context, String label, int resource, TabMenuEvent event) {
		this.label = label;
		this.event = event;
		Drawable drawable = null;
		this.resource = resource;
		try {
			// If the resource is missing, drawable stays null and logo gets a marker text. The
			// non-zero resource id is still kept, so the item view still tries that id first.
			drawable = context.getResources().getDrawable(resource);
		} catch (Resources.NotFoundException e) {
			logo = "use default image from imageloader";
			Log.d("wty","use default image from imageloader");
			drawable = null;
		}
		if (drawable != null) {
			this.drawable = drawable;
		}
	}
	/**
	 * resource stays 0 here, so the item view falls back to this logo.
	 */
	public TabMenuModel(String label,String logo,TabMenuEvent event){
		this.label = label;
		this.event = event;
		this.logo = logo;
	}

	/**
	 * No event, resource 0 and a null logo, so the item view shows its default icon and selection
	 * does nothing.
	 */
	public TabMenuModel(String label, Drawable drawable) {
		this.label = label;
		this.drawable = drawable;
	}

	@Override
	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public TabMenuEvent getEvent() {
		return event;
	}

	@Override
	public int getResourceId() {
		return resource;
	}

	public void setEvent(TabMenuEvent event) {
		this.event = event;
	}

	/**
	 * Changing the label through setLabel also changes the id used for duplicate checks.
	 */
	@Override
	public String getModelId() {
		return label;
	}
	@Override
	public String getLogo() {
		return logo;
	}
	
}
