/*
 * Wires the views of a FormFieldContentLabelText from its inflated layout into that view's fields,
 * and clears them again. The constructor looks up each view by resource id. unbind() later nulls
 * the same eight fields. The binding holds the target only between these two calls, so unbind can
 * succeed once.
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

public class FormFieldContentLabelText_ViewBinding implements Unbinder {
  private FormFieldContentLabelText target;

  @UiThread
  public FormFieldContentLabelText_ViewBinding(FormFieldContentLabelText target) {
    // Uses the target itself as the root to search, so its layout must already be inflated into
    // it.
    this(target, target);
  }

  @UiThread
  public FormFieldContentLabelText_ViewBinding(FormFieldContentLabelText target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent from
    // source, so every listed id must exist in the inflated layout.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    target.button_label = Utils.findRequiredViewAsType(source, R.id.formfield_labelchoose, "field 'button_label'", TextView.class);
    target.view_labelcolordot = Utils.findRequiredViewAsType(source, R.id.formfield_label_dot, "field 'view_labelcolordot'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentLabelText target = this.target;
    // A second unbind call reaches this throw because target was nulled on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_content = null;
    target.tv_valid = null;
    target.iv_trangle = null;
    target.button_label = null;
    target.view_labelcolordot = null;
  }
}
