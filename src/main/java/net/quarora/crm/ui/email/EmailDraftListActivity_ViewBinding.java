/*
 * Binds the activity's list and empty-view fields to views looked up by id under a root view, and
 * clears them again on unbind.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EmailDraftListActivity_ViewBinding implements Unbinder {

  private EmailDraftListActivity target;

  @UiThread
  public EmailDraftListActivity_ViewBinding(EmailDraftListActivity target) {
    // Uses the window's decor view as the root, so both ids must exist in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailDraftListActivity_ViewBinding(EmailDraftListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type, and the
    // quoted field name goes into the message.
    target.emailListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'emailListView'", CustomizeXRecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailDraftListActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailListView = null;
    target.emptyView = null;
  }
}
