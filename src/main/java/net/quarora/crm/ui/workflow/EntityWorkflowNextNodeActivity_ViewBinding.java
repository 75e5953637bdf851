/*
 * Connects EntityWorkflowNextNodeActivity's three @BindView fields to views found by id, and
 * clears them again on unbind. One bound instance serves one target, and unbind may be called only
 * once.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;

public class EntityWorkflowNextNodeActivity_ViewBinding implements Unbinder {
  private EntityWorkflowNextNodeActivity target;

  @UiThread
  public EntityWorkflowNextNodeActivity_ViewBinding(EntityWorkflowNextNodeActivity target) {
    // Searches the activity's whole window, using its decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowNextNodeActivity_ViewBinding(EntityWorkflowNextNodeActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, so a layout
    // missing any of these ids fails here.
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.workflow_nextnode_container, "field 'formFieldContainer'", FormFieldLabelContainer.class);
    target.formFieldEntityContainer = Utils.findRequiredViewAsType(source, R.id.workflow_entity_container, "field 'formFieldEntityContainer'", FormFieldLabelContainer.class);
    target.tv_stop = Utils.findRequiredViewAsType(source, R.id.tv_stop, "field 'tv_stop'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowNextNodeActivity target = this.target;
    // A second unbind throws, since target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
    target.formFieldEntityContainer = null;
    target.tv_stop = null;
  }
}
