/*
 * Binds the activity's list, breadcrumb bar and confirm layout by view id, from either a given
 * root view or the activity's decor view; unbind nulls the three fields and throws if called a
 * second time.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.repository.NavigationBar;

public class TreeItemMultiSelectActivity_ViewBinding implements Unbinder {
  private TreeItemMultiSelectActivity target;

  @UiThread
  public TreeItemMultiSelectActivity_ViewBinding(TreeItemMultiSelectActivity target) {
    // Uses the window's decor view as the lookup root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TreeItemMultiSelectActivity_ViewBinding(TreeItemMultiSelectActivity target, View source) {
    this.target = target;

    target.listview = Utils.findRequiredViewAsType(source, R.id.treeselect_listview, "field 'listview'", XRecyclerView.class);
    target.navBar = Utils.findRequiredViewAsType(source, R.id.region_select_navigationbar, "field 'navBar'", NavigationBar.class);
    target.options_layout = Utils.findRequiredViewAsType(source, R.id.options_layout, "field 'options_layout'", OptionsConfirmLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TreeItemMultiSelectActivity target = this.target;
    // The target is cleared before the fields, so a repeated unbind throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.navBar = null;
    target.options_layout = null;
  }
}
