/*
 * Binds formFieldContainer of an EntityWorkflowEditActivity. The one-argument constructor searches
 * the activity's window decor view, and the two-argument one searches any given root. unbind
 * clears that field and drops the held target, so the binder no longer refers to the activity.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

/**
 * Binds formFieldContainer. findRequiredViewAsType throws if the view is missing or of another
 * type.
 */
public class EntityWorkflowEditActivity_ViewBinding implements Unbinder {
  private EntityWorkflowEditActivity target;

  @UiThread
  public EntityWorkflowEditActivity_ViewBinding(EntityWorkflowEditActivity target) {
    // The decor view is the window's root, so the content view must already be set, or the
    // required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowEditActivity_ViewBinding(EntityWorkflowEditActivity target, View source) {
    this.target = target;

    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_formadd_container, "field 'formFieldContainer'", FormFieldContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowEditActivity target = this.target;
    // unbind works once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
  }
}
