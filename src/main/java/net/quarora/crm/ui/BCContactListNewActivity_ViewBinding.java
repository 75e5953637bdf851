/*
 * Butter Knife binding that finds six views of the contact list screen under a root view and
 * assigns them to the activity's fields, then clears them again on unbind. The one-argument
 * constructor uses the window's decor view as the root. Each lookup is required, so a missing id
 * or a view of the wrong type throws an exception naming the field. unbind may be called only once
 * per binding.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SideBar;

import net.quarora.crm.R;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

public class BCContactListNewActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the binding as cleared.
     */
    private BCContactListNewActivity target;

    @UiThread
    public BCContactListNewActivity_ViewBinding(BCContactListNewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BCContactListNewActivity_ViewBinding(BCContactListNewActivity target, View source) {
        this.target = target;

        target.filter_scrollbar = Utils.findRequiredViewAsType(source, R.id.contact_list_scrollbar, "field 'filter_scrollbar'", FilterLabelScrollBar.class);
        target.filter_container = Utils.findRequiredViewAsType(source, R.id.contact_list_filtertabbar_container, "field 'filter_container'", FilterLabelContainerView.class);
        target.layout_empty = Utils.findRequiredViewAsType(source, R.id.customer_bizcustcontact_layoutempty, "field 'layout_empty'", LinearLayout.class);
        target.overlay = Utils.findRequiredViewAsType(source, R.id.tv_letter, "field 'overlay'", TextView.class);
        target.filter_letters = Utils.findRequiredViewAsType(source, R.id.filter_letters, "field 'filter_letters'", SideBar.class);
        target.contactListView = Utils.findRequiredViewAsType(source, R.id.customer_bizcustcontact_listview, "field 'contactListView'", CustomizeXRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BCContactListNewActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views once the binding is
        // released.
        target.filter_scrollbar = null;
        target.filter_container = null;
        target.layout_empty = null;
        target.overlay = null;
        target.filter_letters = null;
        target.contactListView = null;
    }
}
