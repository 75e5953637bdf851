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

public class ConnectionEntitySelectActivity_ViewBinding implements Unbinder {
  private ConnectionEntitySelectActivity target;

  @UiThread
  public ConnectionEntitySelectActivity_ViewBinding(ConnectionEntitySelectActivity target) {
    // The single-argument constructor searches from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectionEntitySelectActivity_ViewBinding(ConnectionEntitySelectActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or has another view type, so all
    // three views must exist.
    target.mXRecyclerView = Utils.findRequiredViewAsType(source, R.id.singleselect_list, "field 'mXRecyclerView'", CustomizeXRecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
    target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionEntitySelectActivity target = this.target;
    // Guards against a second unbind, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the three view references so the activity no longer holds the views after unbind.
    target.mXRecyclerView = null;
    target.searchView = null;
    target.emptyview = null;
  }
}
