/*
 * Looks up the activity's six bound view fields by id, checks their types and assigns them, then
 * clears them again on unbind.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.repository.NavigationBar;

public class EmailDistributeActivity_ViewBinding implements Unbinder {
  private EmailDistributeActivity target;

  @UiThread
  public EmailDistributeActivity_ViewBinding(EmailDistributeActivity target) {
    // Searches the activity's decor view, so ids anywhere in its content layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailDistributeActivity_ViewBinding(EmailDistributeActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted text names the field in
    // that message.
    target.tree_listview = Utils.findRequiredViewAsType(source, R.id.treeselect_listview, "field 'tree_listview'", XRecyclerView.class);
    target.navBar = Utils.findRequiredViewAsType(source, R.id.region_select_navigationbar, "field 'navBar'", NavigationBar.class);
    target.layout_search = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    target.searchlistview = Utils.findRequiredViewAsType(source, R.id.searchlistview, "field 'searchlistview'", CustomizeXRecyclerView.class);
    target.searchview = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchview'", SearchView.class);
    target.options_layout = Utils.findRequiredViewAsType(source, R.id.options_layout, "field 'options_layout'", OptionsConfirmLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailDistributeActivity target = this.target;
    // unbind works once; a second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from keeping references to the views.
    target.tree_listview = null;
    target.navBar = null;
    target.layout_search = null;
    target.searchlistview = null;
    target.searchview = null;
    target.options_layout = null;
  }
}
