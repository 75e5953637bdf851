/*
 * Contract for list adapters that can reset their state and start their loading task. It also
 * exposes the listeners that a pull-to-refresh list and a scroll-to-footer list need.
 */
package net.quarora.crm.widget.listview;

import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.ScrollRefreshListView;

public interface FilterAdapterInterface {
    void reset();
    void startTask();
    CustomListView.OnRefreshListener getOnRefreshListener();
    ScrollRefreshListView.OnScrollFootListener getScrollFootListener();
}
