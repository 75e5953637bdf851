/*
 * Looks up the four views the activity uses in its layout and assigns them to its annotated
 * fields; each lookup fails if the view is missing or has the wrong type. unbind clears the same
 * four fields.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

/**
 * Keeps the activity from construction until unbind, and a second unbind throws
 * IllegalStateException.
 */
public class Email2AndFroListActivity_ViewBinding implements Unbinder {
  private Email2AndFroListActivity target;

  @UiThread
  public Email2AndFroListActivity_ViewBinding(Email2AndFroListActivity target) {
    // Searches the window's decor view, so the layout must already be set; onCreate calls
    // ButterKnife.bind right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Email2AndFroListActivity_ViewBinding(Email2AndFroListActivity target, View source) {
    this.target = target;

    // The quoted field name is used in the error message when the view cannot be found.
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", ListViewEmptyLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.email_2andfro_list_view, "field 'listView'", CustomizeXRecyclerView.class);
    target.filterContainer = Utils.findRequiredViewAsType(source, R.id.email_2andfro_filter_container, "field 'filterContainer'", FilterLabelContainerView.class);
    target.filterScrollbar = Utils.findRequiredViewAsType(source, R.id.email_2andfro_list_scrollbar, "field 'filterScrollbar'", FilterLabelScrollBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Email2AndFroListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the check above.
    this.target = null;

    target.emptyView = null;
    target.listView = null;
    target.filterContainer = null;
    target.filterScrollbar = null;
  }
}
