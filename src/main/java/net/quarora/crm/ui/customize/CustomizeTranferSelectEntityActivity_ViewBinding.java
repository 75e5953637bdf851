/*
 * Binds the entity-selection screen's list, search box and empty view by id into the activity's
 * fields, and clears them again on unbind. The one-argument constructor uses the window's decor
 * view as the search root.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class CustomizeTranferSelectEntityActivity_ViewBinding implements Unbinder {
  private CustomizeTranferSelectEntityActivity target;

  @UiThread
  public CustomizeTranferSelectEntityActivity_ViewBinding(CustomizeTranferSelectEntityActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeTranferSelectEntityActivity_ViewBinding(CustomizeTranferSelectEntityActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing from the layout or has another type, so
    // all three fields are set or construction fails.
    target.mXRecyclerView = Utils.findRequiredViewAsType(source, R.id.multiselect_list, "field 'mXRecyclerView'", CustomizeXRecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
    target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeTranferSelectEntityActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXRecyclerView = null;
    target.searchView = null;
    target.emptyview = null;
  }
}
