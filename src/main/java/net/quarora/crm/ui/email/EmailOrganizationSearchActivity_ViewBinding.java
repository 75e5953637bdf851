/*
 * Looks up EmailOrganizationSearchActivity's search view and result list by view id, stores them
 * in its fields, and sets them back to null on unbind.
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

public class EmailOrganizationSearchActivity_ViewBinding implements Unbinder {
  private EmailOrganizationSearchActivity target;

  @UiThread
  public EmailOrganizationSearchActivity_ViewBinding(EmailOrganizationSearchActivity target) {
    // With only the activity given, views are searched in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailOrganizationSearchActivity_ViewBinding(EmailOrganizationSearchActivity target, View source) {
    this.target = target;

    // Both lookups are required, so if either id is missing from the layout, construction throws
    // with the field name in the message.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    target.catalogList = Utils.findRequiredViewAsType(source, R.id.search_result_list_view, "field 'catalogList'", CustomizeXRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailOrganizationSearchActivity target = this.target;
    // The binding holds its activity until unbind; a second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields leaves the activity without references to its views after unbind.
    target.searchView = null;
    target.catalogList = null;
  }
}
