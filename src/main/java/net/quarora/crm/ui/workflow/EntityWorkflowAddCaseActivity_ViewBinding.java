/*
 * Binds the two views that EntityWorkflowAddCaseActivity marks with BindView, and clears them
 * again on unbind. The one-argument constructor searches the activity's decor view.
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

public class EntityWorkflowAddCaseActivity_ViewBinding implements Unbinder {
  private EntityWorkflowAddCaseActivity target;

  @UiThread
  public EntityWorkflowAddCaseActivity_ViewBinding(EntityWorkflowAddCaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowAddCaseActivity_ViewBinding(EntityWorkflowAddCaseActivity target,
      View source) {
    this.target = target;

    // Throws if either id is missing or its view has another type, and names the field in the
    // message.
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.workflow_contact_container, "field 'formFieldContainer'", FormFieldLabelContainer.class);
    target.tv_stop = Utils.findRequiredViewAsType(source, R.id.tv_stop, "field 'tv_stop'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowAddCaseActivity target = this.target;
    // Because target is set to null first, a second unbind fails here instead of touching the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
    target.tv_stop = null;
  }
}
