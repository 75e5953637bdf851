/*
 * Looks up the activity's list, search box, empty-state view and options bar by id inside a source
 * view and assigns them to its fields, failing if any view is missing or of the wrong type. The
 * one-argument constructor searches the window's decor view, so the activity's content view must
 * already be set. unbind nulls the same fields and drops the target.
 */
package net.quarora.crm.ui.expandfield;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;

import net.quarora.crm.R;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EntityMultiSelectActivity_ViewBinding implements Unbinder {
  private EntityMultiSelectActivity target;

  @UiThread
  public EntityMultiSelectActivity_ViewBinding(EntityMultiSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityMultiSelectActivity_ViewBinding(EntityMultiSelectActivity target, View source) {
    this.target = target;

    target.mXRecyclerView = Utils.findRequiredViewAsType(source, R.id.multiselect_list, "field 'mXRecyclerView'", CustomizeXRecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
    target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
    target.options_layout = Utils.findRequiredViewAsType(source, R.id.options_layout, "field 'options_layout'", OptionsConfirmLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityMultiSelectActivity target = this.target;
    // Because target is cleared on the next line, a second unbind finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXRecyclerView = null;
    target.searchView = null;
    target.emptyview = null;
    target.options_layout = null;
  }
}
