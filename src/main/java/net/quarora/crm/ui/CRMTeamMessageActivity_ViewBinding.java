/*
 * Finds the activity's message list and empty layout by id in a view tree and writes them into its
 * fields; unbind clears both fields and may run only once.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.listview.basic.BasicListView;

public class CRMTeamMessageActivity_ViewBinding implements Unbinder {
  private CRMTeamMessageActivity target;

  @UiThread
  public CRMTeamMessageActivity_ViewBinding(CRMTeamMessageActivity target) {
    // With no source view given, the window's decor view is searched, which holds the whole
    // content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CRMTeamMessageActivity_ViewBinding(CRMTeamMessageActivity target, View source) {
    this.target = target;

    target.messageListview = Utils.findRequiredViewAsType(source, R.id.message_listview, "field 'messageListview'", BasicListView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.message_empty, "field 'emptyLayout'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CRMTeamMessageActivity target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageListview = null;
    target.emptyLayout = null;
  }
}
