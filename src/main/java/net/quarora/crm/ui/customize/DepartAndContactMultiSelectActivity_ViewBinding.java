/*
 * Looks up the list view, navigation bar and confirm-options layout of a
 * DepartAndContactMultiSelectActivity inside a view tree and stores them in the activity's fields.
 * unbind later sets those fields to null so the activity no longer holds the views. The
 * constructor that takes a view does the lookup, and unbind may run only once per binding.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.repository.NavigationBar;

public class DepartAndContactMultiSelectActivity_ViewBinding implements Unbinder {
  private DepartAndContactMultiSelectActivity target;

  @UiThread
  public DepartAndContactMultiSelectActivity_ViewBinding(DepartAndContactMultiSelectActivity target) {
    // Uses the window's decor view as the search root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DepartAndContactMultiSelectActivity_ViewBinding(DepartAndContactMultiSelectActivity target,
      View source) {
    this.target = target;

    target.listview = Utils.findRequiredViewAsType(source, R.id.treeselect_listview, "field 'listview'", XRecyclerView.class);
    target.navBar = Utils.findRequiredViewAsType(source, R.id.region_select_navigationbar, "field 'navBar'", NavigationBar.class);
    target.options_layout = Utils.findRequiredViewAsType(source, R.id.options_layout, "field 'options_layout'", OptionsConfirmLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DepartAndContactMultiSelectActivity target = this.target;
    // A second unbind finds the target already null and throws, rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.navBar = null;
    target.options_layout = null;
  }
}
