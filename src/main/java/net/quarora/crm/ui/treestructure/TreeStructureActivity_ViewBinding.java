/*
 * Binds five views of TreeStructureActivity's layout to its fields by resource id, and clears them
 * again on unbind. One constructor searches the activity window's decor view; the other searches
 * any given root. Unbind works only once, because a second call finds target already null and
 * throws.
 */
package net.quarora.crm.ui.treestructure;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.repository.NavigationBar;

public class TreeStructureActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private TreeStructureActivity target;

  @UiThread
  public TreeStructureActivity_ViewBinding(TreeStructureActivity target) {
    // Searches the window's decor view, so setContentView must have run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TreeStructureActivity_ViewBinding(TreeStructureActivity target, View source) {
    this.target = target;

    // Each lookup throws when its id is absent or the view has another type, so the layout must
    // contain all five ids.
    target.listview = Utils.findRequiredViewAsType(source, R.id.treeselect_listview, "field 'listview'", XRecyclerView.class);
    target.navBar = Utils.findRequiredViewAsType(source, R.id.region_select_navigationbar, "field 'navBar'", NavigationBar.class);
    target.options_layout = Utils.findRequiredViewAsType(source, R.id.options_layout, "field 'options_layout'", OptionsConfirmLayout.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
    target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TreeStructureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views, and any later use of them
    // fails with a NullPointerException.
    target.listview = null;
    target.navBar = null;
    target.options_layout = null;
    target.searchView = null;
    target.emptyview = null;
  }
}
