/*
 * Looks up the activity's four annotated views by id under a root view and stores them in its
 * fields, then nulls those fields again on unbind. findRequiredViewAsType throws if a view is
 * absent or of another type, naming the field in its message.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.SideBar;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;

public class ContactListActivity_ViewBinding implements Unbinder {
  private ContactListActivity target;

  @UiThread
  public ContactListActivity_ViewBinding(ContactListActivity target) {
    // Without an explicit root, the window's decor view is searched, so binding must follow
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactListActivity_ViewBinding(ContactListActivity target, View source) {
    this.target = target;

    target.contactListView = Utils.findRequiredViewAsType(source, R.id.contactListView, "field 'contactListView'", XRecyclerView.class);
    target.filter_letters = Utils.findRequiredViewAsType(source, R.id.filter_letters, "field 'filter_letters'", SideBar.class);
    target.searchView_contact = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView_contact'", SearchView.class);
    target.overlay = Utils.findRequiredViewAsType(source, R.id.tv_letter, "field 'overlay'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactListActivity target = this.target;
    // A second unbind throws; nulling target next marks the binding as cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactListView = null;
    target.filter_letters = null;
    target.searchView_contact = null;
    target.overlay = null;
  }
}
