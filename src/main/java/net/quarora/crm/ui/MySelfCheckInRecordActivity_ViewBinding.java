/*
 * Ties the fields of MySelfCheckInRecordActivity to its layout. A constructor finds the two
 * recycler views, their empty views, the search view and the two pane layouts by id and assigns
 * them, and unbind clears those fields. Binding must happen after the content view is set, because
 * each lookup throws when an id is missing or the view has another type.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class MySelfCheckInRecordActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private MySelfCheckInRecordActivity target;

  @UiThread
  public MySelfCheckInRecordActivity_ViewBinding(MySelfCheckInRecordActivity target) {
    // Searches from the window's decor view, which covers the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MySelfCheckInRecordActivity_ViewBinding(MySelfCheckInRecordActivity target, View source) {
    this.target = target;

    // The quoted text goes into the exception raised when the view is absent or of another class.
    target.listview_my = Utils.findRequiredViewAsType(source, R.id.listview_my, "field 'listview_my'", XRecyclerView.class);
    target.listview_sub = Utils.findRequiredViewAsType(source, R.id.listview_sub, "field 'listview_sub'", XRecyclerView.class);
    target.emptylayout_my = Utils.findRequiredViewAsType(source, R.id.emptyview_my, "field 'emptylayout_my'", ListViewEmptyLayout.class);
    target.emptylayout_sub = Utils.findRequiredViewAsType(source, R.id.emptyview_sub, "field 'emptylayout_sub'", ListViewEmptyLayout.class);
    target.searchView_sub = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView_sub'", SearchView.class);
    target.layout_sub = Utils.findRequiredViewAsType(source, R.id.layout_sub, "field 'layout_sub'", LinearLayout.class);
    target.layout_my = Utils.findRequiredViewAsType(source, R.id.layout_my, "field 'layout_my'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MySelfCheckInRecordActivity target = this.target;
    // Calling unbind a second time throws here, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from keeping references to the views once unbound.
    target.listview_my = null;
    target.listview_sub = null;
    target.emptylayout_my = null;
    target.emptylayout_sub = null;
    target.searchView_sub = null;
    target.layout_sub = null;
    target.layout_my = null;
  }
}
