/*
 * Finds the four views the activity needs in a root view, stores them in the activity's fields,
 * and clears those fields again when unbind is called.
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

public class MyDepartContactListActivity_ViewBinding implements Unbinder {
  private MyDepartContactListActivity target;

  @UiThread
  public MyDepartContactListActivity_ViewBinding(MyDepartContactListActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyDepartContactListActivity_ViewBinding(MyDepartContactListActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type; the quoted field
    // name goes into that error.
    target.contactListView = Utils.findRequiredViewAsType(source, R.id.contactListView, "field 'contactListView'", XRecyclerView.class);
    target.filter_letters = Utils.findRequiredViewAsType(source, R.id.filter_letters, "field 'filter_letters'", SideBar.class);
    target.searchView_contact = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView_contact'", SearchView.class);
    target.overlay = Utils.findRequiredViewAsType(source, R.id.tv_letter, "field 'overlay'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyDepartContactListActivity target = this.target;
    // unbind may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactListView = null;
    target.filter_letters = null;
    target.searchView_contact = null;
    target.overlay = null;
  }
}
