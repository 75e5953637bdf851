/*
 * Looks up the activity's list and empty view in a view tree and stores them in its fields, then
 * clears those fields again in unbind.
 */
package net.quarora.crm.ui.schedule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class ScheduleUnconfirmListActivity_ViewBinding implements Unbinder {
  private ScheduleUnconfirmListActivity target;

  @UiThread
  public ScheduleUnconfirmListActivity_ViewBinding(ScheduleUnconfirmListActivity target) {
    // With no view given, the window's decor view is searched, so setContentView must already have
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScheduleUnconfirmListActivity_ViewBinding(ScheduleUnconfirmListActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted text
    // names the field in that error.
    target.unconfirmListView = Utils.findRequiredViewAsType(source, R.id.unconfirmlist, "field 'unconfirmListView'", XRecyclerView.class);
    target.emptylayout = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptylayout'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleUnconfirmListActivity target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unconfirmListView = null;
    target.emptylayout = null;
  }
}
