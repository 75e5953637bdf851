/*
 * Connects the views of a CustomizeListActivity layout to the activity's fields, and later
 * releases them. The constructor looks up each view by id under a root view, which by default is
 * the window's decor view, and assigns it to the matching field. unbind clears the same seven
 * fields and works only once per binding.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.dynamic.customize.CustomizeListTabMenuContainer;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.filterfield.base.FilterLabelTabBar;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class CustomizeListActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private CustomizeListActivity target;

  @UiThread
  public CustomizeListActivity_ViewBinding(CustomizeListActivity target) {
    // Searches the whole window, so the activity's content view must already be inflated before
    // this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeListActivity_ViewBinding(CustomizeListActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the field name goes
    // into the message, so no field is left null silently.
    target.layout_content = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'layout_content'", LinearLayout.class);
    target.scrollbarlayout = Utils.findRequiredViewAsType(source, R.id.customize_list_scrollbarlayout, "field 'scrollbarlayout'", LinearLayout.class);
    target.filter_scrollbar = Utils.findRequiredViewAsType(source, R.id.customize_list_scrollbar, "field 'filter_scrollbar'", FilterLabelScrollBar.class);
    target.filter_tabbar = Utils.findRequiredViewAsType(source, R.id.customize_list_filtertabbar, "field 'filter_tabbar'", FilterLabelTabBar.class);
    target.filter_container = Utils.findRequiredViewAsType(source, R.id.customize_list_filtertabbar_container, "field 'filter_container'", FilterLabelContainerView.class);
    target.emptylayout = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptylayout'", ListViewEmptyLayout.class);
    target.tabcontainer = Utils.findRequiredViewAsType(source, R.id.customize_list_tabmenu, "field 'tabcontainer'", CustomizeListTabMenuContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeListActivity target = this.target;
    // A second call fails here because the reference was already cleared, rather than nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the activity reference first means a failure below still leaves the binding marked
    // as cleared.
    this.target = null;

    target.layout_content = null;
    target.scrollbarlayout = null;
    target.filter_scrollbar = null;
    target.filter_tabbar = null;
    target.filter_container = null;
    target.emptylayout = null;
    target.tabcontainer = null;
  }
}
