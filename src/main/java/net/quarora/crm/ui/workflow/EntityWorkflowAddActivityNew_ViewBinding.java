/*
 * Binds the view with id customize_formadd_container to EntityWorkflowAddActivityNew's
 * formFieldContainer field, and clears it on unbind. The binding holds the activity only until
 * unbind, and a second unbind throws IllegalStateException.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class EntityWorkflowAddActivityNew_ViewBinding implements Unbinder {
  private EntityWorkflowAddActivityNew target;

  @UiThread
  public EntityWorkflowAddActivityNew_ViewBinding(EntityWorkflowAddActivityNew target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowAddActivityNew_ViewBinding(EntityWorkflowAddActivityNew target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or if the view is not a FormFieldContainer.
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_formadd_container, "field 'formFieldContainer'", FormFieldContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowAddActivityNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
  }
}
