/*
 * Attaches the six views that EntityWorkflowListActivity marks with @BindView by looking each one
 * up by id under a root view and storing it in the matching field, and clears them again. The
 * one-argument constructor uses the window's decor view as root, so it only finds the views after
 * setContentView. findRequiredViewAsType throws an exception naming the field if a view is missing
 * or of the wrong type.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.filterfield.base.FilterLabelTabBar;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EntityWorkflowListActivity_ViewBinding implements Unbinder {
  private EntityWorkflowListActivity target;

  @UiThread
  public EntityWorkflowListActivity_ViewBinding(EntityWorkflowListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowListActivity_ViewBinding(EntityWorkflowListActivity target, View source) {
    this.target = target;

    target.layout_content = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'layout_content'", LinearLayout.class);
    target.scrollbarlayout = Utils.findRequiredViewAsType(source, R.id.customize_list_scrollbarlayout, "field 'scrollbarlayout'", LinearLayout.class);
    target.filter_scrollbar = Utils.findRequiredViewAsType(source, R.id.customize_list_scrollbar, "field 'filter_scrollbar'", FilterLabelScrollBar.class);
    target.filter_tabbar = Utils.findRequiredViewAsType(source, R.id.customize_list_filtertabbar, "field 'filter_tabbar'", FilterLabelTabBar.class);
    target.filter_container = Utils.findRequiredViewAsType(source, R.id.customize_list_filtertabbar_container, "field 'filter_container'", FilterLabelContainerView.class);
    target.emptylayout = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptylayout'", ListViewEmptyLayout.class);
  }

  /**
   * Nulls every bound field and drops the target; a second call throws because the target is
   * already gone.
   */
  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_content = null;
    target.scrollbarlayout = null;
    target.filter_scrollbar = null;
    target.filter_tabbar = null;
    target.filter_container = null;
    target.emptylayout = null;
  }
}
