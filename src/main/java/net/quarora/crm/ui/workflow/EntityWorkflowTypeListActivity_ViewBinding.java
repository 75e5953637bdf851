/*
 * Binds the list and empty-state views of the workflow type list screen to the activity's fields,
 * and nulls them again on unbind.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EntityWorkflowTypeListActivity_ViewBinding implements Unbinder {
  private EntityWorkflowTypeListActivity target;

  @UiThread
  public EntityWorkflowTypeListActivity_ViewBinding(EntityWorkflowTypeListActivity target) {
    // Uses the window's decor view as the root, so both ids must be present somewhere in the
    // content that setContentView installed.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowTypeListActivity_ViewBinding(EntityWorkflowTypeListActivity target,
      View source) {
    this.target = target;

    target.listview = Utils.findRequiredViewAsType(source, R.id.list, "field 'listview'", CustomizeXRecyclerView.class);
    target.emptylayout = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptylayout'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowTypeListActivity target = this.target;
    // Unbind works only once; a repeated call throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.emptylayout = null;
  }
}
