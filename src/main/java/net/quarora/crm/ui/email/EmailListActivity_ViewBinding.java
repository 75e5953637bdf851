/*
 * Fills EmailListActivity's three bound view fields by id from a root view, and clears them again
 * on unbind.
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
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EmailListActivity_ViewBinding implements Unbinder {
  private EmailListActivity target;

  @UiThread
  public EmailListActivity_ViewBinding(EmailListActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailListActivity_ViewBinding(EmailListActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // is used in that error.
    target.emailListView = Utils.findRequiredViewAsType(source, R.id.email_list_view, "field 'emailListView'", CustomizeXRecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailListActivity target = this.target;
    // A second unbind throws, because the target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailListView = null;
    target.searchView = null;
    target.emptyView = null;
  }
}
