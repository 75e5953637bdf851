/*
 * Fills the activity's list, search and empty-view fields with views found by id, and clears those
 * fields again in unbind.
 */
package net.quarora.crm.ui.expandfield;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EntitySingleSelectActivity_ViewBinding implements Unbinder {
  private EntitySingleSelectActivity target;

  @UiThread
  public EntitySingleSelectActivity_ViewBinding(EntitySingleSelectActivity target) {
    // Uses the activity window's decor view as the root to search for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntitySingleSelectActivity_ViewBinding(EntitySingleSelectActivity target, View source) {
    this.target = target;

    // The description string names the field in the exception thrown when the view is missing or
    // has a different type.
    target.mXRecyclerView = Utils.findRequiredViewAsType(source, R.id.singleselect_list, "field 'mXRecyclerView'", CustomizeXRecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
    target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntitySingleSelectActivity target = this.target;
    // A second unbind throws; target is cleared first so this binding no longer holds the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXRecyclerView = null;
    target.searchView = null;
    target.emptyview = null;
  }
}
