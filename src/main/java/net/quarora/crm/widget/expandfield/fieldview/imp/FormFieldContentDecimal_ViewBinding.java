/*
 * Connects a FormFieldContentDecimal to its child views by looking each one up by id in a source
 * view and storing it in the matching field of the target. unbind() reverses this by nulling those
 * fields, and it may run only once per binding.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldContentDecimal_ViewBinding implements Unbinder {
  private FormFieldContentDecimal target;

  @UiThread
  public FormFieldContentDecimal_ViewBinding(FormFieldContentDecimal target) {
    // Uses the target itself as the view tree to search, so the target's layout must already be
    // inflated.
    this(target, target);
  }

  @UiThread
  public FormFieldContentDecimal_ViewBinding(FormFieldContentDecimal target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the message names
    // the field.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    target.img_clear = Utils.findRequiredViewAsType(source, R.id.formfield_clear, "field 'img_clear'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentDecimal target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind() call hit the check above and throw instead
    // of running twice.
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_content = null;
    target.tv_valid = null;
    target.iv_trangle = null;
    target.img_clear = null;
  }
}
