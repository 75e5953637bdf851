package net.quarora.crm.widget.repository;

/**
 * An item that can stand in the navigation bar: a folder, department or tree node.
 */
public interface NavigateAble {
	String getNavigateLabel();
}
