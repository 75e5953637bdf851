package net.quarora.crm.widget.dynamic.tabmenu;

/**
 * Action of one tab menu item; the container calls onSelect after it closes.
 */
public interface TabMenuEvent {
	void onSelect();
}
