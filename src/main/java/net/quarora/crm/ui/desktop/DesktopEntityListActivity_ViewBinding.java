/*
 * Connects the list, search bar and empty view fields of DesktopEntityListActivity to the views in
 * its layout, and nulls them on unbind. The activity calls ButterKnife.bind(this) after
 * setContentView(activity_singleselect_list), so these ids must be present in that layout or
 * construction throws. Each binding can be unbound only once.
 */
package net.quarora.crm.ui.desktop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class DesktopEntityListActivity_ViewBinding implements Unbinder {
  private DesktopEntityListActivity target;

  @UiThread
  public DesktopEntityListActivity_ViewBinding(DesktopEntityListActivity target) {
    // An activity's views are searched from its window's decor view, which holds the content set
    // by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DesktopEntityListActivity_ViewBinding(DesktopEntityListActivity target, View source) {
    this.target = target;

    // Fails with an error naming the quoted field if the id is missing or the view is not of the
    // given type.
    target.mXRecyclerView = Utils.findRequiredViewAsType(source, R.id.singleselect_list, "field 'mXRecyclerView'", CustomizeXRecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
    target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DesktopEntityListActivity target = this.target;
    // The first unbind clears target, so calling it again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXRecyclerView = null;
    target.searchView = null;
    target.emptyview = null;
  }
}
