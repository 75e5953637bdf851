/*
 * ButterKnife binding for EmailAddressView. The constructors look up the label and name text views
 * by id in the source view and assign them to the target's fields, failing if either view is
 * missing or has the wrong type. unbind nulls both fields and drops the target.
 */
package net.quarora.crm.ui.email.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class EmailAddressView_ViewBinding implements Unbinder {
  private EmailAddressView target;

  @UiThread
  public EmailAddressView_ViewBinding(EmailAddressView target) {
    // The view itself is the search root, since it holds its own inflated children.
    this(target, target);
  }

  @UiThread
  public EmailAddressView_ViewBinding(EmailAddressView target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.email_getter_label, "field 'label'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.email_getter_name, "field 'name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailAddressView target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.name = null;
  }
}
