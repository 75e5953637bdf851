/*
 * Binds the navigation bar, search view and result list of EmailCatalogSearchActivity to its
 * fields and clears all three on unbind. The one-argument constructor searches from the activity
 * window's decor view, while the two-argument one accepts any root view.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.repository.NavigationBar;

public class EmailCatalogSearchActivity_ViewBinding implements Unbinder {
  private EmailCatalogSearchActivity target;

  @UiThread
  public EmailCatalogSearchActivity_ViewBinding(EmailCatalogSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailCatalogSearchActivity_ViewBinding(EmailCatalogSearchActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a layout mismatch
    // shows up at bind time.
    target.mNavigation = Utils.findRequiredViewAsType(source, R.id.email_catalog_navigation_bar, "field 'mNavigation'", NavigationBar.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    target.catalogList = Utils.findRequiredViewAsType(source, R.id.search_result_list_view, "field 'catalogList'", CustomizeXRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailCatalogSearchActivity target = this.target;
    // Guards against unbinding twice; target is nulled before the fields, so a repeat call is
    // caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigation = null;
    target.searchView = null;
    target.catalogList = null;
  }
}
