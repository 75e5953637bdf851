/*
 * Binds the form container view into EntityWorkflowAddInfoActivityNew for ButterKnife and clears
 * it again on unbind.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class EntityWorkflowAddInfoActivityNew_ViewBinding implements Unbinder {
  private EntityWorkflowAddInfoActivityNew target;

  @UiThread
  public EntityWorkflowAddInfoActivityNew_ViewBinding(EntityWorkflowAddInfoActivityNew target) {
    // Uses the window's decor view as the search root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowAddInfoActivityNew_ViewBinding(EntityWorkflowAddInfoActivityNew target,
      View source) {
    this.target = target;

    // Looks up customize_formadd_container and casts it. ButterKnife throws when the view is
    // missing or of another type, and the quoted text names the field in that message.
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_formadd_container, "field 'formFieldContainer'", FormFieldContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowAddInfoActivityNew target = this.target;
    // A second unbind throws, since the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the view reference, so the activity no longer points at the view after unbinding.
    target.formFieldContainer = null;
  }
}
