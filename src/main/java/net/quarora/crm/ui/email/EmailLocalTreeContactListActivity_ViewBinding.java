/*
 * Finds each view the contact picker needs in a root view by its id and stores it in the matching
 * activity field, then clears those fields again on unbind so the activity no longer holds its
 * views.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.repository.NavigationBar;

public class EmailLocalTreeContactListActivity_ViewBinding implements Unbinder {
    private EmailLocalTreeContactListActivity target;

    @UiThread
    public EmailLocalTreeContactListActivity_ViewBinding(EmailLocalTreeContactListActivity target) {
        // Uses the window's decor view as the root in which the views are searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EmailLocalTreeContactListActivity_ViewBinding(EmailLocalTreeContactListActivity target, View source) {
        this.target = target;

        // Each lookup names its field so that an error for a missing view or a view of the wrong
        // type says which field failed.
        target.tree_listview = Utils.findRequiredViewAsType(source, R.id.treeselect_listview, "field 'tree_listview'", XRecyclerView.class);
        target.navBar = Utils.findRequiredViewAsType(source, R.id.region_select_navigationbar, "field 'navBar'", NavigationBar.class);
        target.layout_search = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
        target.searchlistview = Utils.findRequiredViewAsType(source, R.id.searchlistview, "field 'searchlistview'", CustomizeXRecyclerView.class);
        target.searchview = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchview'", SearchView.class);
        target.scrollIconView = Utils.findRequiredViewAsType(source, R.id.contact_mutiple_scrollicon, "field 'scrollIconView'", LinearLayout.class);
        target.btn_submit = Utils.findRequiredViewAsType(source, R.id.contact_mutiplechoice_submit, "field 'btn_submit'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EmailLocalTreeContactListActivity target = this.target;
        // A second unbind throws, because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before the fields are nulled, so a later unbind call is caught by
        // the check above.
        this.target = null;

        target.tree_listview = null;
        target.navBar = null;
        target.layout_search = null;
        target.searchlistview = null;
        target.searchview = null;
        target.scrollIconView = null;
        target.btn_submit = null;
    }
}
