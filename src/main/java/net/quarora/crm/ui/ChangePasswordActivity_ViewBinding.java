/*
 * Connects the three password form fields of a ChangePasswordActivity to their layout views, and
 * clears them again on unbind.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // The window's decor view is the search root, so the activity's content view must already be
    // set before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to FormItemView. The quoted
    // string names the field in the error raised when the view is missing.
    target.let_oldpassword = Utils.findRequiredViewAsType(source, R.id.changepsw_let_oldpassword, "field 'let_oldpassword'", FormItemView.class);
    target.let_newpassword = Utils.findRequiredViewAsType(source, R.id.changepsw_let_newpassword, "field 'let_newpassword'", FormItemView.class);
    target.let_confirmpassword = Utils.findRequiredViewAsType(source, R.id.changepsw_let_confirmpassword, "field 'let_confirmpassword'", FormItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // A second unbind finds target null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.let_oldpassword = null;
    target.let_newpassword = null;
    target.let_confirmpassword = null;
  }
}
