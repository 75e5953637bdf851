/*
 * Looks up the activity's four bound views by resource id, casts each to its field type and
 * assigns it, then clears them again on unbind. A view that cannot be found makes
 * findRequiredViewAsType fail, with the field name in the message.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;

import net.quarora.crm.R;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class TreeItemMultiSearchActivity_ViewBinding implements Unbinder {
  private TreeItemMultiSearchActivity target;

  @UiThread
  public TreeItemMultiSearchActivity_ViewBinding(TreeItemMultiSearchActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TreeItemMultiSearchActivity_ViewBinding(TreeItemMultiSearchActivity target, View source) {
    this.target = target;

    target.mXRecyclerView = Utils.findRequiredViewAsType(source, R.id.multiselect_list, "field 'mXRecyclerView'", CustomizeXRecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView'", SearchView.class);
    target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
    target.options_layout = Utils.findRequiredViewAsType(source, R.id.options_layout, "field 'options_layout'", OptionsConfirmLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TreeItemMultiSearchActivity target = this.target;
    // The target is set to null on the first unbind, so a second call throws instead of running
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mXRecyclerView = null;
    target.searchView = null;
    target.emptyview = null;
    target.options_layout = null;
  }
}
