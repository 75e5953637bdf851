/*
 * Binds and clears the list field of EntityWorkflowStatusProgressActivity for ButterKnife.bind.
 * Binding looks up the workflow_progress view and fails if it is missing or has another type.
 * Unbind nulls the field and may run only once.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

public class EntityWorkflowStatusProgressActivity_ViewBinding implements Unbinder {
  private EntityWorkflowStatusProgressActivity target;

  @UiThread
  public EntityWorkflowStatusProgressActivity_ViewBinding(EntityWorkflowStatusProgressActivity target) {
    // Searches from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowStatusProgressActivity_ViewBinding(EntityWorkflowStatusProgressActivity target,
      View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.workflow_progress, "field 'listView'", CustomizeXRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowStatusProgressActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
