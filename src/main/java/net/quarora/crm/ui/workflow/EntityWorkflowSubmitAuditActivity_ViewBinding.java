/*
 * Binds the two views the audit screen declares. Each is looked up by id in the given view, or by
 * default in the window's decor view, and the lookup fails if a view is missing or of the wrong
 * type; unbind clears both.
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

public class EntityWorkflowSubmitAuditActivity_ViewBinding implements Unbinder {
  private EntityWorkflowSubmitAuditActivity target;

  @UiThread
  public EntityWorkflowSubmitAuditActivity_ViewBinding(EntityWorkflowSubmitAuditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowSubmitAuditActivity_ViewBinding(EntityWorkflowSubmitAuditActivity target,
      View source) {
    this.target = target;

    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.workflow_contact_container, "field 'formFieldContainer'", FormFieldLabelContainer.class);
    target.tv_stop = Utils.findRequiredViewAsType(source, R.id.tv_stop, "field 'tv_stop'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowSubmitAuditActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
    target.tv_stop = null;
  }
}
