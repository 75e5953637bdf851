/*
 * Fills ConnectionRecSelectActivity's three view fields with views found by id, either under a
 * given root or under the window's decor view. unbind sets those fields back to null.
 */
package net.quarora.crm.ui.connection;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class ConnectionRecSelectActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that is how a second unbind is detected.
   */
  private ConnectionRecSelectActivity target;

  @UiThread
  public ConnectionRecSelectActivity_ViewBinding(ConnectionRecSelectActivity target) {
    // Uses the whole window's view tree as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectionRecSelectActivity_ViewBinding(ConnectionRecSelectActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when a view is absent or of another type, naming the field in
    // its message.
    target.mXRecyclerView = Utils.findRequiredViewAsType(source, R.id.recselect_list, "field 'mXRecyclerView'", CustomizeXRecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
    target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionRecSelectActivity target = this.target;
    // A second unbind throws IllegalStateException instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXRecyclerView = null;
    target.searchView = null;
    target.emptyview = null;
  }
}
