/*
 * Looks up EmailMoveActivity's navigation bar and catalog list by view id, stores them in its
 * fields, and sets them back to null on unbind.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.repository.NavigationBar;

public class EmailMoveActivity_ViewBinding implements Unbinder {
  private EmailMoveActivity target;

  @UiThread
  public EmailMoveActivity_ViewBinding(EmailMoveActivity target) {
    // With only the activity given, views are searched in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailMoveActivity_ViewBinding(EmailMoveActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has the wrong type, and the
    // field name in the message identifies which binding failed.
    target.mNavigation = Utils.findRequiredViewAsType(source, R.id.email_catalog_navigation_bar, "field 'mNavigation'", NavigationBar.class);
    target.mCatalogListView = Utils.findRequiredViewAsType(source, R.id.email_catalog_list, "field 'mCatalogListView'", CustomizeXRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailMoveActivity target = this.target;
    // target is cleared first, so calling unbind a second time throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavigation = null;
    target.mCatalogListView = null;
  }
}
