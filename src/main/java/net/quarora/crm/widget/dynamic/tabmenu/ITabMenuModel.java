/*
 * Contract for one tab menu entry: its label, selection event, image sources and an id used to
 * skip duplicates.
 */
package net.quarora.crm.widget.dynamic.tabmenu;

import android.graphics.drawable.Drawable;

public interface ITabMenuModel {
	String getLabel();

	TabMenuEvent getEvent();

	Drawable getDrawable();
	
	int getResourceId();
	
	String getModelId();
	
	String getLogo();
}
