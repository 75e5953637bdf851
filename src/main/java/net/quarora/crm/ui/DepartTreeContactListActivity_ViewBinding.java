/*
 * Finds the tree list and the navigation bar by id in the activity's views, checks their types and
 * stores them in the activity's fields. unbind clears both fields and works only once, throwing if
 * the bindings were already cleared.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.widget.repository.NavigationBar;

public class DepartTreeContactListActivity_ViewBinding implements Unbinder {
  private DepartTreeContactListActivity target;

  @UiThread
  public DepartTreeContactListActivity_ViewBinding(DepartTreeContactListActivity target) {
    // Without an explicit root view, the lookups search under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DepartTreeContactListActivity_ViewBinding(DepartTreeContactListActivity target,
      View source) {
    this.target = target;

    target.tree_listview = Utils.findRequiredViewAsType(source, R.id.treeselect_listview, "field 'tree_listview'", XRecyclerView.class);
    target.navBar = Utils.findRequiredViewAsType(source, R.id.region_select_navigationbar, "field 'navBar'", NavigationBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DepartTreeContactListActivity target = this.target;
    // target is set to null right after this check, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tree_listview = null;
    target.navBar = null;
  }
}
