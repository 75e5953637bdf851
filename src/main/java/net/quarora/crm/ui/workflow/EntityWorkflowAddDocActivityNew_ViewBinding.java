/*
 * Binds the activity's formFieldContainer field to the view with id customize_formadd_container,
 * and clears that field again on unbind.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class EntityWorkflowAddDocActivityNew_ViewBinding implements Unbinder {
  private EntityWorkflowAddDocActivityNew target;

  @UiThread
  public EntityWorkflowAddDocActivityNew_ViewBinding(EntityWorkflowAddDocActivityNew target) {
    // Uses the window's decor view as the root for the view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowAddDocActivityNew_ViewBinding(EntityWorkflowAddDocActivityNew target,
      View source) {
    this.target = target;

    // Throws if the view is missing or is not a FormFieldContainer.
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_formadd_container, "field 'formFieldContainer'", FormFieldContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowAddDocActivityNew target = this.target;
    // Calling unbind a second time throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
  }
}
