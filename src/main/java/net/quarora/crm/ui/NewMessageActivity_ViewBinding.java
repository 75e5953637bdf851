/*
 * Finds the list view, empty layout and tab strip by id, stores them in the activity's bound
 * fields, and clears those fields again in unbind.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class NewMessageActivity_ViewBinding implements Unbinder {
  private NewMessageActivity target;

  @UiThread
  public NewMessageActivity_ViewBinding(NewMessageActivity target) {
    // This form searches the activity window's decor view for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewMessageActivity_ViewBinding(NewMessageActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type; the quoted field
    // name goes into that error.
    target.msgListView = Utils.findRequiredViewAsType(source, R.id.message_listview, "field 'msgListView'", CustomizeXRecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.message_empty, "field 'emptyLayout'", ListViewEmptyLayout.class);
    target.msgTab = Utils.findRequiredViewAsType(source, R.id.id_msg_tab, "field 'msgTab'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMessageActivity target = this.target;
    // A second unbind throws, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgListView = null;
    target.emptyLayout = null;
    target.msgTab = null;
  }
}
