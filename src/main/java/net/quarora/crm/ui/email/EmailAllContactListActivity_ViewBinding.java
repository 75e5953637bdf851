/*
 * Binds the list view of EmailAllContactListActivity to its field and clears it again on unbind.
 * The one-argument constructor looks the view up under the activity window's decor view.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

public class EmailAllContactListActivity_ViewBinding implements Unbinder {
  private EmailAllContactListActivity target;

  @UiThread
  public EmailAllContactListActivity_ViewBinding(EmailAllContactListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailAllContactListActivity_ViewBinding(EmailAllContactListActivity target, View source) {
    this.target = target;

    target.contactListView = Utils.findRequiredViewAsType(source, R.id.contactListView, "field 'contactListView'", CustomizeXRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailAllContactListActivity target = this.target;
    // A second unbind throws, because target is nulled after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactListView = null;
  }
}
