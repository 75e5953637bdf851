/*
 * Binds the file-attachment list screen's three views (list, search box and empty layout) onto its
 * activity's fields, and clears them again. The one-argument constructor starts from the window's
 * decor view and hands off to the two-argument one, which looks up each id and checks its type.
 * unbind drops the target and nulls the fields, and it may run only once per binding.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class CustomizeFileAttachListActivity_ViewBinding implements Unbinder {
  private CustomizeFileAttachListActivity target;

  @UiThread
  public CustomizeFileAttachListActivity_ViewBinding(CustomizeFileAttachListActivity target) {
    // The decor view is the root of the whole window, so every id in the activity's layout can be
    // found beneath it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeFileAttachListActivity_ViewBinding(CustomizeFileAttachListActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails at once if the id is absent or the view has another class, so a
    // layout mismatch shows up at bind time.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", CustomizeXRecyclerView.class);
    target.searchview = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchview'", SearchView.class);
    target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeFileAttachListActivity target = this.target;
    // A second unbind throws because the target reference was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.searchview = null;
    target.emptyview = null;
  }
}
