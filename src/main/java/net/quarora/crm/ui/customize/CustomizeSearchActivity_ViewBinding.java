/*
 * Looks up CustomizeSearchActivity's three annotated view fields by id, assigns them to the
 * activity and clears them again on unbind.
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

public class CustomizeSearchActivity_ViewBinding implements Unbinder {
  private CustomizeSearchActivity target;

  @UiThread
  public CustomizeSearchActivity_ViewBinding(CustomizeSearchActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set,
    // as onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeSearchActivity_ViewBinding(CustomizeSearchActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given type; the
    // quoted field name goes into that error message.
    target.xRecyclerView = Utils.findRequiredViewAsType(source, R.id.customize_searchlist, "field 'xRecyclerView'", CustomizeXRecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.customize_searchview, "field 'searchView'", SearchView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.customize_searchemptyview, "field 'emptyLayout'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeSearchActivity target = this.target;
    // A second unbind throws, since the first one sets target to null before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xRecyclerView = null;
    target.searchView = null;
    target.emptyLayout = null;
  }
}
