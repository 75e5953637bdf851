/*
 * Connects eleven view fields of EmailCatalogTreeActivity to views looked up by resource id under
 * a root view, and nulls them again when unbind is called. The one-argument constructor passes the
 * activity window's decor view as that root, and unbind can run only once per binding object.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.repository.NavigationBar;

public class EmailCatalogTreeActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; a null value marks the bindings as already cleared, which
     * unbind checks.
     */
    private EmailCatalogTreeActivity target;

    @UiThread
    public EmailCatalogTreeActivity_ViewBinding(EmailCatalogTreeActivity target) {
        // The decor view is the window's top view, so the lookups search all of the content; the
        // layout must already be set or the required views will not be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EmailCatalogTreeActivity_ViewBinding(EmailCatalogTreeActivity target, View source) {
        // Kept so that unbind can null the same fields on the same activity.
        this.target = target;

        // Each lookup is required and typed; the quoted text names the field so a missing or
        // mismatched view can be reported by field name.
        target.catalogNav = Utils.findRequiredViewAsType(source, R.id.email_catalog_navigation_bar, "field 'catalogNav'", NavigationBar.class);
        target.organNav = Utils.findRequiredViewAsType(source, R.id.email_organ_navigation_bar, "field 'organNav'", NavigationBar.class);
        target.catalogListView = Utils.findRequiredViewAsType(source, R.id.email_catalog_list, "field 'catalogListView'", CustomizeXRecyclerView.class);
        target.organizationListView = Utils.findRequiredViewAsType(source, R.id.email_organization_list, "field 'organizationListView'", CustomizeXRecyclerView.class);
        target.personListView = Utils.findRequiredViewAsType(source, R.id.email_person_list, "field 'personListView'", CustomizeXRecyclerView.class);
        target.catalogLayout = Utils.findRequiredViewAsType(source, R.id.layout_catalog, "field 'catalogLayout'", LinearLayout.class);
        target.organLayout = Utils.findRequiredViewAsType(source, R.id.layout_organization, "field 'organLayout'", LinearLayout.class);
        target.insideLayout = Utils.findRequiredViewAsType(source, R.id.layout_inside, "field 'insideLayout'", LinearLayout.class);
        target.catalogEmptyView = Utils.findRequiredViewAsType(source, R.id.catalog_empty_view, "field 'catalogEmptyView'", ListViewEmptyLayout.class);
        target.organEmptyView = Utils.findRequiredViewAsType(source, R.id.organ_empty_view, "field 'organEmptyView'", ListViewEmptyLayout.class);
        target.insideEmptyView = Utils.findRequiredViewAsType(source, R.id.inside_empty_view, "field 'insideEmptyView'", ListViewEmptyLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EmailCatalogTreeActivity target = this.target;
        // A second unbind throws instead of doing nothing, so each binding object is cleared once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are nulled, so any later call takes the
        // throwing branch above.
        this.target = null;

        // Nulling every bound field stops the activity from holding the views after unbind.
        target.catalogNav = null;
        target.organNav = null;
        target.catalogListView = null;
        target.organizationListView = null;
        target.personListView = null;
        target.catalogLayout = null;
        target.organLayout = null;
        target.insideLayout = null;
        target.catalogEmptyView = null;
        target.organEmptyView = null;
        target.insideEmptyView = null;
    }
}
