/*
 * Looks up TemporaryListActivity's list and empty views by id, assigns them to its fields, and
 * clears those fields on unbind.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class TemporaryListActivity_ViewBinding implements Unbinder {
  private TemporaryListActivity target;

  @UiThread
  public TemporaryListActivity_ViewBinding(TemporaryListActivity target) {
    // Without an explicit root view, lookups run under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TemporaryListActivity_ViewBinding(TemporaryListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so the
    // layout and the field types must match.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", CustomizeXRecyclerView.class);
    target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemporaryListActivity target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.emptyview = null;
  }
}
