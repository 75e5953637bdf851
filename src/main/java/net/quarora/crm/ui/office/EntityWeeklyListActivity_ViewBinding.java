/*
 * Finds four views by id under a root view and assigns them to the activity's package-visible
 * fields; unbind later sets those fields back to null. These fields must be bound before initView
 * runs.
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

public class EntityWeeklyListActivity_ViewBinding implements Unbinder {
  private EntityWeeklyListActivity target;

  @UiThread
  public EntityWeeklyListActivity_ViewBinding(EntityWeeklyListActivity target) {
    // With no root given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWeeklyListActivity_ViewBinding(EntityWeeklyListActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has the wrong type, and uses the quoted field
    // name in the message.
    target.content_layout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'content_layout'", LinearLayout.class);
    target.filter_scrollbar = Utils.findRequiredViewAsType(source, R.id.weekly_list_scrollbar, "field 'filter_scrollbar'", FilterLabelScrollBar.class);
    target.filter_container = Utils.findRequiredViewAsType(source, R.id.weekly_list_filtertabbar_container, "field 'filter_container'", FilterLabelContainerView.class);
    target.emptylayout = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptylayout'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWeeklyListActivity target = this.target;
    // A second unbind throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so this binding can never be unbound twice.
    this.target = null;

    target.content_layout = null;
    target.filter_scrollbar = null;
    target.filter_container = null;
    target.emptylayout = null;
  }
}
