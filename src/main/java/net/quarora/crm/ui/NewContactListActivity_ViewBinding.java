/*
 * Looks up the activity's contactListView by id and assigns it, then sets that field to null again
 * on unbind; each instance binds one activity.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;

public class NewContactListActivity_ViewBinding implements Unbinder {
  private NewContactListActivity target;

  @UiThread
  public NewContactListActivity_ViewBinding(NewContactListActivity target) {
    // When no root view is given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewContactListActivity_ViewBinding(NewContactListActivity target, View source) {
    this.target = target;

    target.contactListView = Utils.findRequiredViewAsType(source, R.id.contactListView, "field 'contactListView'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewContactListActivity target = this.target;
    // A second unbind fails because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactListView = null;
  }
}
