/*
 * Binds a TreeItemSingleSelectActivity's list and navigation bar fields to views found by id, and
 * clears those fields again on unbind. The one-argument constructor searches the window's whole
 * decor view. unbind nulls its own target reference first, so a second call throws.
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

public class TreeItemSingleSelectActivity_ViewBinding implements Unbinder {
  private TreeItemSingleSelectActivity target;

  @UiThread
  public TreeItemSingleSelectActivity_ViewBinding(TreeItemSingleSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TreeItemSingleSelectActivity_ViewBinding(TreeItemSingleSelectActivity target, View source) {
    this.target = target;

    // Butter Knife's required lookup throws if the id is absent or the view is not of the given
    // class, and the quoted field name appears in that error.
    target.listview = Utils.findRequiredViewAsType(source, R.id.treeselect_listview, "field 'listview'", XRecyclerView.class);
    target.navBar = Utils.findRequiredViewAsType(source, R.id.region_select_navigationbar, "field 'navBar'", NavigationBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TreeItemSingleSelectActivity target = this.target;
    // Reading the target into a local and clearing the field before the views makes a repeated
    // unbind fail here instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.navBar = null;
  }
}
