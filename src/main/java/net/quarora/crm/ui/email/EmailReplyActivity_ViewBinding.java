/*
 * Looks up the form field container in EmailReplyActivity by view id, stores it in
 * formFieldContainer, and sets it back to null on unbind.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class EmailReplyActivity_ViewBinding implements Unbinder {
  private EmailReplyActivity target;

  @UiThread
  public EmailReplyActivity_ViewBinding(EmailReplyActivity target) {
    // With only the activity given, the container is searched in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailReplyActivity_ViewBinding(EmailReplyActivity target, View source) {
    this.target = target;

    // The container is required, so a layout without customize_formadd_container, or with a view
    // of another type under that id, fails here.
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_formadd_container, "field 'formFieldContainer'", FormFieldContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailReplyActivity target = this.target;
    // Throws if unbind is called again after the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
  }
}
