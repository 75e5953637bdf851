/*
 * Looks up the five views of FormFieldContentCheckEditText by resource id and stores them in its
 * fields, then clears them again in unbind. The one-argument constructor searches the field view
 * itself, while the two-argument form searches any given root view. Each lookup throws when the id
 * is missing or the view has another type, naming the quoted field in the message.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldContentCheckEditText_ViewBinding implements Unbinder {
  private FormFieldContentCheckEditText target;

  @UiThread
  public FormFieldContentCheckEditText_ViewBinding(FormFieldContentCheckEditText target) {
    // Uses the field view as its own search root.
    this(target, target);
  }

  @UiThread
  public FormFieldContentCheckEditText_ViewBinding(FormFieldContentCheckEditText target,
      View source) {
    this.target = target;

    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.item_cb = Utils.findRequiredViewAsType(source, R.id.item_contact_cb, "field 'item_cb'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentCheckEditText target = this.target;
    // A second unbind fails fast instead of silently clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are nulled, so this binder holds no reference
    // afterwards.
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_valid = null;
    target.item_cb = null;
  }
}
