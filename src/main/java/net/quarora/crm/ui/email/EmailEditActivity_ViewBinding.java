/*
 * Binds and releases the activity's form container view. The one-argument constructor looks views
 * up from the window's decor view; the two-argument one finds customize_formadd_container and
 * assigns it to the activity. unbind clears both references and throws if it is called a second
 * time.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class EmailEditActivity_ViewBinding implements Unbinder {
  private EmailEditActivity target;

  @UiThread
  public EmailEditActivity_ViewBinding(EmailEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailEditActivity_ViewBinding(EmailEditActivity target, View source) {
    this.target = target;

    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_formadd_container, "field 'formFieldContainer'", FormFieldContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
  }
}
