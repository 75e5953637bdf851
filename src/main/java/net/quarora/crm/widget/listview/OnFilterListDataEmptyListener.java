/*
 * Controls whether a list's empty-state layout is shown and which message it carries. A list with
 * data hides the layout. An empty list shows it with one of two messages, chosen by whether there
 * is no data at all or a filter matched nothing.
 */
package net.quarora.crm.widget.listview;

import android.view.View;

public class OnFilterListDataEmptyListener implements OnDataEmptyListener {

    ListViewEmptyLayout layout_empty;
    String str_filterEmpty;
    String str_normalEmpty;

    public OnFilterListDataEmptyListener(ListViewEmptyLayout vf_empty, String str_normalEmpty, String str_filterEmpty) {

        this.layout_empty = vf_empty;
        this.str_filterEmpty = str_filterEmpty;
        this.str_normalEmpty = str_normalEmpty;
    }

    @Override
    public void onNormal() {
        this.layout_empty.setVisibility(View.GONE);
    }

    @Override
    public void onEmpty() {
        this.layout_empty.setVisibility(View.VISIBLE);
        this.layout_empty.setNormalEmpty(str_normalEmpty);
    }

    @Override
    public void onFilterEmpty() {
        this.layout_empty.setVisibility(View.VISIBLE);
        // The filter message goes through setSearchEmpty, while the plain empty case at onEmpty
        // goes through setNormalEmpty.
        this.layout_empty.setSearchEmpty(str_filterEmpty);
    }
}
