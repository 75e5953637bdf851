/*
 * Fills the form container and scroll view of EntityWorkflowCustomizeInfoActivity from its layout
 * and sets both back to null on unbind.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class EntityWorkflowCustomizeInfoActivity_ViewBinding implements Unbinder {
  private EntityWorkflowCustomizeInfoActivity target;

  /**
   * Searches the window's decor view, which only holds these views after the activity has set its
   * content view.
   */
  @UiThread
  public EntityWorkflowCustomizeInfoActivity_ViewBinding(
      EntityWorkflowCustomizeInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowCustomizeInfoActivity_ViewBinding(
      EntityWorkflowCustomizeInfoActivity target, View source) {
    this.target = target;

    // Fails fast if either id is missing or has a view of the wrong type, and names the field in
    // the error.
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_forminfo_container, "field 'formFieldContainer'", FormFieldContainer.class);
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowCustomizeInfoActivity target = this.target;
    // Guards against unbinding twice: the target is cleared on the first call, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
    target.scrollview = null;
  }
}
