/*
 * ButterKnife binding for EntityMultiDataSourceActivity. It looks up the list, the empty view and
 * the confirm bar by id in the source view and assigns them to the activity's fields, failing on
 * any view that is missing or of the wrong type. unbind nulls the three fields and clears the
 * target, so a second call throws.
 */
package net.quarora.crm.ui.expandfield;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EntityMultiDataSourceActivity_ViewBinding implements Unbinder {
  private EntityMultiDataSourceActivity target;

  @UiThread
  public EntityMultiDataSourceActivity_ViewBinding(EntityMultiDataSourceActivity target) {
    // The window's decor view is the search root, so the content layout must be set before
    // binding, as onCreate does by calling setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityMultiDataSourceActivity_ViewBinding(EntityMultiDataSourceActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.entitylist, "field 'recyclerView'", CustomizeXRecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyLayout'", ListViewEmptyLayout.class);
    target.options_layout = Utils.findRequiredViewAsType(source, R.id.options_layout, "field 'options_layout'", OptionsConfirmLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityMultiDataSourceActivity target = this.target;
    // Guards against a second unbind, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyLayout = null;
    target.options_layout = null;
  }
}
