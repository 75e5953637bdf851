/*
 * Binds formFieldEntityContainer of EntityWorkflowAuditActivity to the workflow_entity_container
 * view, found in the window's decor view unless another root view is given, and clears that
 * reference again in unbind.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class EntityWorkflowAuditActivity_ViewBinding implements Unbinder {
  private EntityWorkflowAuditActivity target;

  @UiThread
  public EntityWorkflowAuditActivity_ViewBinding(EntityWorkflowAuditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowAuditActivity_ViewBinding(EntityWorkflowAuditActivity target, View source) {
    this.target = target;

    target.formFieldEntityContainer = Utils.findRequiredViewAsType(source, R.id.workflow_entity_container, "field 'formFieldEntityContainer'", FormFieldContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowAuditActivity target = this.target;
    // The target is dropped on the first unbind, so a second call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldEntityContainer = null;
  }
}
