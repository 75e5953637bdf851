/*
 * Binds the activity's form container from a view tree and clears it again on unbind.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class EmailAddActivity_ViewBinding implements Unbinder {
  private EmailAddActivity target;

  @UiThread
  public EmailAddActivity_ViewBinding(EmailAddActivity target) {
    // When no view is given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailAddActivity_ViewBinding(EmailAddActivity target, View source) {
    this.target = target;

    // Fails if the id is missing or is not a FormFieldContainer.
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_formadd_container, "field 'formFieldContainer'", FormFieldContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailAddActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
  }
}
