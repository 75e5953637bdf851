/*
 * Binds the form container view into an EntityWorkflowEditActivityNew and clears it again on
 * unbind.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class EntityWorkflowEditActivityNew_ViewBinding implements Unbinder {
  private EntityWorkflowEditActivityNew target;

  @UiThread
  public EntityWorkflowEditActivityNew_ViewBinding(EntityWorkflowEditActivityNew target) {
    // Without a view, the window's decor view is the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowEditActivityNew_ViewBinding(EntityWorkflowEditActivityNew target, View source) {
    this.target = target;

    // Finds the view by id and casts it; the description names the field in the error raised when
    // it is missing or of another type.
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_formadd_container, "field 'formFieldContainer'", FormFieldContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowEditActivityNew target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
  }
}
