/*
 * Binds four views of an EntityListActivity by looking each one up by id under a root view and
 * storing it in the activity's fields, and clears those fields on unbind. The one-argument
 * constructor uses the window's decor view as the root. A lookup fails during construction if its
 * view is missing or has another type. unbind works once per binding; later calls throw.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EntityListActivity_ViewBinding implements Unbinder {
    private EntityListActivity target;

    @UiThread
    public EntityListActivity_ViewBinding(EntityListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EntityListActivity_ViewBinding(EntityListActivity target, View source) {
        this.target = target;

        // Each lookup takes a field label, which appears in the failure message when that view is
        // missing or has the wrong type.
        target.listView = Utils.findRequiredViewAsType(source, R.id.entity_list, "field 'listView'", CustomizeXRecyclerView.class);
        target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
        target.viewStub = Utils.findRequiredViewAsType(source, R.id.entitylist_container, "field 'viewStub'", ViewStub.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EntityListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding's own reference is cleared before the activity fields, so a repeated unbind
        // finds null and throws instead of clearing twice.
        this.target = null;

        target.listView = null;
        target.emptyview = null;
        target.searchView = null;
        target.viewStub = null;
    }
}
