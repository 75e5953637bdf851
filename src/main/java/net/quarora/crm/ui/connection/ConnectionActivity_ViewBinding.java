/*
 * Binds ConnectionActivity's list and empty-view fields to the views with ids relation_list and
 * emptyview, throwing if either is missing or of the wrong type. unbind() nulls both fields again,
 * and a second call throws IllegalStateException.
 */
package net.quarora.crm.ui.connection;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class ConnectionActivity_ViewBinding implements Unbinder {
  private ConnectionActivity target;

  @UiThread
  public ConnectionActivity_ViewBinding(ConnectionActivity target) {
    // Looks the views up under the window's decor view, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectionActivity_ViewBinding(ConnectionActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.relation_list, "field 'listView'", CustomizeXRecyclerView.class);
    target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionActivity target = this.target;
    // The target is cleared on the next line, so a repeated unbind finds null here and fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyview = null;
  }
}
