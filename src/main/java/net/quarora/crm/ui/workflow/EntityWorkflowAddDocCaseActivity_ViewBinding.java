/*
 * Binds and releases the two annotated views of EntityWorkflowAddDocCaseActivity. The constructor
 * finds the form container and stop label by id in the given root, or in the window's decor view
 * by default. unbind() clears them.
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

public class EntityWorkflowAddDocCaseActivity_ViewBinding implements Unbinder {
  private EntityWorkflowAddDocCaseActivity target;

  @UiThread
  public EntityWorkflowAddDocCaseActivity_ViewBinding(
      EntityWorkflowAddDocCaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowAddDocCaseActivity_ViewBinding(EntityWorkflowAddDocCaseActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or has another type, so the layout must already be
    // set.
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.workflow_contact_container, "field 'formFieldContainer'", FormFieldLabelContainer.class);
    target.tv_stop = Utils.findRequiredViewAsType(source, R.id.tv_stop, "field 'tv_stop'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowAddDocCaseActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
    target.tv_stop = null;
  }
}
