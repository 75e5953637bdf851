/*
 * Connects the daily list activity to its layout. The constructor looks up the content layout,
 * filter scrollbar, filter label container and empty view by id and assigns them to the activity's
 * fields, and unbind sets those fields back to null.
 */
package net.quarora.crm.ui.office;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EntityDailyListActivity_ViewBinding implements Unbinder {
  private EntityDailyListActivity target;

  @UiThread
  public EntityDailyListActivity_ViewBinding(EntityDailyListActivity target) {
    // With no explicit root, views are found under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityDailyListActivity_ViewBinding(EntityDailyListActivity target, View source) {
    this.target = target;

    // Each lookup is required and typed, so a view that is missing or of the wrong type fails the
    // binding.
    target.content_layout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'content_layout'", LinearLayout.class);
    target.filter_scrollbar = Utils.findRequiredViewAsType(source, R.id.daily_list_scrollbar, "field 'filter_scrollbar'", FilterLabelScrollBar.class);
    target.filter_container = Utils.findRequiredViewAsType(source, R.id.daily_list_filtertabbar_container, "field 'filter_container'", FilterLabelContainerView.class);
    target.emptylayout = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptylayout'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityDailyListActivity target = this.target;
    // Unbinding twice throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content_layout = null;
    target.filter_scrollbar = null;
    target.filter_container = null;
    target.emptylayout = null;
  }
}
