/*
 * Binds the search activity's list, search view and empty view by id, from the given view or by
 * default from the window's decor view. findRequiredViewAsType fails at construction if a view is
 * missing or has the wrong type. unbind nulls these fields and may run only once.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class TreeItemSingleSearchActivity_ViewBinding implements Unbinder {
    private TreeItemSingleSearchActivity target;

    @UiThread
    public TreeItemSingleSearchActivity_ViewBinding(TreeItemSingleSearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TreeItemSingleSearchActivity_ViewBinding(TreeItemSingleSearchActivity target, View source) {
        this.target = target;

        target.mXRecyclerView = Utils.findRequiredViewAsType(source, R.id.singleselect_list, "field 'mXRecyclerView'", CustomizeXRecyclerView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
        target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TreeItemSingleSearchActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mXRecyclerView = null;
        target.searchView = null;
        target.emptyview = null;
    }
}
